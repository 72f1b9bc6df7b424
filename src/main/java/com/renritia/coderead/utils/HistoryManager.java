/*
 * Keeps two recently-used lists, one for projects and one for files, each stored as a Gson JSON
 * array under its own SharedPreferences key. Each add does a read-modify-write. It loads the list,
 * drops entries older than 30 days, removes any entry with the same path, puts the new item first
 * and trims the list to its cap before saving. The lists therefore stay newest first. Reads prune
 * expired entries only in the returned copy. The pruning is written back only by the next add for
 * that list.
 */
package com.renritia.coderead.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.renritia.coderead.model.HistoryItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;
import java.util.UUID;

/**
 * 项目与文件的历史记录管理器
 */
public class HistoryManager {

    private static final String PREF_NAME = "history";
    private static final String KEY_PROJECT_HISTORY = "project_history";
    private static final String KEY_FILE_HISTORY = "file_history";
    private static final int MAX_PROJECT_HISTORY = 20;
    private static final int MAX_FILE_HISTORY = 50;
    /**
     * 30 × 24 × 60 × 60 × 1000 = 2,592,000,000 ms. This is above the int maximum, so the 30L
     * literal makes the product a long and keeps it from overflowing.
     */
    private static final long EXPIRE_TIME = 30L * 24 * 60 * 60 * 1000; // 30天

    private SharedPreferences prefs;
    private Gson gson;
    private static HistoryManager instance;

    private HistoryManager(Context context) {
        // The context is already the application context, converted in getInstance.
        prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        gson = new Gson();
    }

    public static synchronized HistoryManager getInstance(Context context) {
        if (instance == null) {
            instance = new HistoryManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * 清理过期数据
     */
    private void cleanExpiredItems(List<HistoryItem> items) {
        long now = System.currentTimeMillis();
        // The loop walks backwards, so removing index i never shifts the entries still to be
        // checked.
        for (int i = items.size() - 1; i >= 0; i--) {
            // An entry exactly 30 days old is kept; it is dropped only when strictly older.
            if (now - items.get(i).getTimestamp() > EXPIRE_TIME) {
                items.remove(i);
            }
        }
    }

    /**
     * ========== 项目历史 ==========
     */

    /**
     * 添加项目历史
     */
    public void addProjectHistory(String projectName, String projectPath) {
        // A null name or path adds nothing and leaves the stored history unchanged.
        if (projectName == null || projectPath == null) return;
        
        List<HistoryItem> history = getProjectHistory();
        
        // 移除重复项
        for (int i = history.size() - 1; i >= 0; i--) {
            // Duplicates are matched by path, so re-adding a project moves it to the front with a
            // fresh id and timestamp.
            if (history.get(i).getPath().equals(projectPath)) {
                history.remove(i);
            }
        }

        // 添加到开头
        HistoryItem item = new HistoryItem();
        item.setId(UUID.randomUUID().toString());
        item.setType("project");
        item.setName(projectName);
        item.setPath(projectPath);
        item.setTimestamp(System.currentTimeMillis());
        history.add(0, item);

        // 限制数量
        if (history.size() > MAX_PROJECT_HISTORY) {
            // With 21 entries, the 20 newest are kept and the oldest one at the end is dropped.
            history = history.subList(0, MAX_PROJECT_HISTORY);
        }

        saveProjectHistory(history);
    }

    /**
     * 获取项目历史
     */
    public List<HistoryItem> getProjectHistory() {
        // When nothing is stored, the "[]" default yields an empty list.
        String json = prefs.getString(KEY_PROJECT_HISTORY, "[]");
        Type type = new TypeToken<List<HistoryItem>>(){}.getType();
        List<HistoryItem> list = gson.fromJson(json, type);
        // Expired entries are removed only from this returned list; the stored JSON still holds
        // them.
        cleanExpiredItems(list);
        return list;
    }

    /**
     * 获取最近使用的项目
     */
    public List<HistoryItem> getRecentProjects(int limit) {
        List<HistoryItem> history = getProjectHistory();
        if (history.size() > limit) {
            // A negative limit makes subList throw.
            return history.subList(0, limit);
        }
        return history;
    }

    /**
     * 保存项目历史
     */
    private void saveProjectHistory(List<HistoryItem> history) {
        String json = gson.toJson(history);
        // apply() saves asynchronously; later reads through prefs see the new JSON at once.
        prefs.edit().putString(KEY_PROJECT_HISTORY, json).apply();
    }

    /**
     * 清空项目历史
     */
    public void clearProjectHistory() {
        // After removal the key is absent, so the next read falls back to the empty "[]" list.
        prefs.edit().remove(KEY_PROJECT_HISTORY).apply();
    }

    /**
     * ========== 文件历史 ==========
     */

    /**
     * 添加文件历史
     */
    public void addFileHistory(String fileName, String filePath, String projectName) {
        // Only the name and path are required; a null projectName is stored as is.
        if (fileName == null || filePath == null) return;
        
        List<HistoryItem> history = getFileHistory();
        
        // 移除重复项
        for (int i = history.size() - 1; i >= 0; i--) {
            // Files are matched by path, the same way as projects.
            if (history.get(i).getPath().equals(filePath)) {
                history.remove(i);
            }
        }

        // 添加到开头
        HistoryItem item = new HistoryItem();
        item.setId(UUID.randomUUID().toString());
        item.setType("file");
        item.setName(fileName);
        item.setPath(filePath);
        item.setTimestamp(System.currentTimeMillis());
        item.setProjectName(projectName);
        history.add(0, item);

        // 限制数量
        if (history.size() > MAX_FILE_HISTORY) {
            // The file list keeps the 50 newest entries.
            history = history.subList(0, MAX_FILE_HISTORY);
        }

        saveFileHistory(history);
    }

    /**
     * 获取文件历史
     */
    public List<HistoryItem> getFileHistory() {
        String json = prefs.getString(KEY_FILE_HISTORY, "[]");
        Type type = new TypeToken<List<HistoryItem>>(){}.getType();
        List<HistoryItem> list = gson.fromJson(json, type);
        // As with projects, pruning affects only the returned copy.
        cleanExpiredItems(list);
        return list;
    }

    /**
     * 保存文件历史
     */
    private void saveFileHistory(List<HistoryItem> history) {
        String json = gson.toJson(history);
        prefs.edit().putString(KEY_FILE_HISTORY, json).apply();
    }

    /**
     * 清空文件历史
     */
    public void clearFileHistory() {
        prefs.edit().remove(KEY_FILE_HISTORY).apply();
    }

    /**
     * 清空所有历史
     */
    public void clearAllHistory() {
        // Both keys are removed in a single edit, so the two lists are cleared together.
        prefs.edit()
                .remove(KEY_PROJECT_HISTORY)
                .remove(KEY_FILE_HISTORY)
                .apply();
    }
}
