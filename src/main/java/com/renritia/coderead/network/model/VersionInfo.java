/*
 * Result of a version check, holding the new version's code, name, notes, download links and size,
 * a force flag, an announcement and its version. Two nullable flags are merged into a single
 * update answer.
 */
package com.renritia.coderead.network.model;

/**
 * 版本检测 DTO
 */
public class VersionInfo {
    private Integer versionCode;
    private String versionName;
    private String updateContent;
    private String downloadUrl;
    private Long fileSize;
    private Integer forceUpdate; // 0=否, 1=是
    private Boolean hasUpdate;
    private Boolean needUpdate;
    private String announcement; // 公告内容
    private Integer announcementVersion; // 公告版本号
    private String iosDownloadUrl; // iOS 下载链接

    public String getAnnouncement() {
        return announcement;
    }

    public Integer getAnnouncementVersion() {
        return announcementVersion;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public Long getFileSize() {
        return fileSize;
    }

    public Integer getForceUpdate() {
        return forceUpdate;
    }

    /**
     * For example, needUpdate false with hasUpdate true yields false; the result is null only when
     * both flags are null.
     */
    public Boolean getHasUpdate() {
        // 优先返回 needUpdate，为空时返回 hasUpdate
        return needUpdate != null ? needUpdate : hasUpdate;
    }

    public String getIosDownloadUrl() {
        return iosDownloadUrl;
    }

    public Boolean getNeedUpdate() {
        return needUpdate;
    }

    public String getUpdateContent() {
        return updateContent;
    }

    public Integer getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public boolean isForceUpdate() {
        // Only the value 1 means forced; null and every other value mean optional.
        return forceUpdate != null && forceUpdate == 1;
    }
}
