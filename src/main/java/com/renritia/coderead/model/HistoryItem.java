/*
 * A Gson bean for one history entry. It has only the implicit no-argument constructor, so callers
 * fill it through setters. Of its fields, only name, path and timestamp can be read back, and the
 * timestamp also as a formatted local time.
 */
package com.renritia.coderead.model;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One entry of HistoryManager's project or file history, kept as Gson JSON.
 */
public class HistoryItem {
    private String id, type, name, path, projectName;
    private long timestamp;

    public void setId(String id) {
        this.id = id;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    /**
     * 最后打开时间，例如 2024-03-05 09:07
     */
    public String getFormattedTime() {
        // new Date reads timestamp as epoch milliseconds and formats it in the default time zone.
        // A fresh SimpleDateFormat is built on each call, so no instance of that non-thread-safe
        // class is shared.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(timestamp));
    }
}
