/*
 * Holds one repository from a GitHub search together with the download state of its list row. The
 * search fields are set once by the constructor and only read afterwards. The downloading flag,
 * the progress value and the message change through setters. getFormattedSize turns the stored KB
 * count into a short label.
 */
package com.renritia.coderead.model;

/**
 * One row of the GitHub search results, with the download state its list row shows.
 */
public class GitHubItem {
    private String id, url, text, stars, language, fullname, name, pic;
    /** Repository size as the search API gives it, in KB. */
    private long size;
    private boolean downloading;
    private int downloadProgress;
    /**
     * downloading starts false and downloadProgress starts at 0. The message starts as an empty
     * string rather than null, so getDownloadMessage returns null only after a setter passes null.
     */
    private String downloadMessage = "";

    public GitHubItem(String id, String url, String text, String stars, String language,
                      String fullname, String name, String pic, long size) {
        this.id = id;
        this.url = url;
        this.text = text;
        this.stars = stars;
        this.language = language;
        this.fullname = fullname;
        this.name = name;
        this.pic = pic;
        this.size = size;
    }

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getText() {
        return text;
    }

    public String getStars() {
        return stars;
    }

    public String getLanguage() {
        return language;
    }

    public String getFullname() {
        return fullname;
    }

    public String getName() {
        return name;
    }

    public String getPic() {
        return pic;
    }

    /**
     * Below 1024 the size stays in whole KB, so 512 gives "512KB". From 1024 up it is divided by
     * 1024.0 and printed with one decimal: 1536 gives "1.5MB" and 1024 gives "1.0MB".
     * String.format uses the default locale, so the separator may be a comma.
     */
    public String getFormattedSize() {
        if (size < 1024) {
            return size + "KB";
        }
        return String.format("%.1fMB", size / 1024.0);
    }

    public boolean isDownloading() {
        return downloading;
    }

    public void setDownloading(boolean downloading) {
        this.downloading = downloading;
    }

    public int getDownloadProgress() {
        return downloadProgress;
    }

    public void setDownloadProgress(int downloadProgress) {
        this.downloadProgress = downloadProgress;
    }

    public String getDownloadMessage() {
        return downloadMessage;
    }

    public void setDownloadMessage(String downloadMessage) {
        this.downloadMessage = downloadMessage;
    }
}
