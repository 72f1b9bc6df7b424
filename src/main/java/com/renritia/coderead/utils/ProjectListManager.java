/*
 * Persists the list of Github projects in two copies. One is a JSON file under StorageUtil's app
 * root directory, and the other is a JSON string in the "code" preferences under "listStr".
 * saveProjectList always writes both copies. getProjectList reads the preference copy first and
 * falls back to the file, copying a non-empty file list back into preferences. addProject,
 * removeProject and clearProjectList each read the whole list, change it and save it again. Read
 * failures behave like missing data and yield an empty list. File write failures are swallowed,
 * and the preference copy is still written.
 */
package com.renritia.coderead.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.renritia.coderead.model.Github;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 项目列表管理器
 * 使用外部存储文件持久化项目列表，并同时备份到 SharedPreferences
 */
public class ProjectListManager {

    private static final String TAG = "ProjectListManager";
    private static final String PROJECT_LIST_FILE = "project_list.json";
    private static final String PREFS_NAME = "code";
    private static final String KEY_LIST_STR = "listStr";

    private static ProjectListManager instance;
    private Context context;
    private Gson gson;

    private ProjectListManager(Context context) {
        // The application context is kept, so the singleton does not hold on to an Activity.
        this.context = context.getApplicationContext();
        this.gson = new Gson();
    }

    public static synchronized ProjectListManager getInstance(Context context) {
        if (instance == null) {
            instance = new ProjectListManager(context);
        }
        return instance;
    }

    /**
     * 获取项目列表文件路径
     */
    private String getProjectListFilePath() {
        // The file name is appended with no separator, so the path lies inside the root only if
        // getAppRootDir returns a path ending in one.
        return StorageUtil.getAppRootDir() + PROJECT_LIST_FILE;
    }

    /**
     * 从外部存储读取项目列表
     */
    private List<Github> readFromExternalStorage() {
        String filePath = getProjectListFilePath();
        File file = new File(filePath);

        if (!file.exists()) {
            // null means no saved file, which the caller distinguishes from an empty list.
            return null;
        }

        try (Reader reader = new FileReader(file)) {
            Type type = new TypeToken<List<Github>>(){}.getType();
            // An empty file makes Gson return null and a broken one throws; the caller treats both
            // the same as a missing file.
            return gson.fromJson(reader, type);
        } catch (Exception e) {
            // Any failure, whether I/O or malformed JSON, is reported as null, the same as a
            // missing file.
            return null;
        }
    }

    /**
     * 从 SharedPreferences 读取项目列表（兼容旧数据）
     */
    private List<Github> readFromSharedPreferences() {
        SharedPreferences pref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String str = pref.getString(KEY_LIST_STR, "");

        // The empty default marks that nothing was ever stored under "listStr".
        if (str.isEmpty()) {
            return null;
        }

        try {
            Type type = new TypeToken<List<Github>>(){}.getType();
            return gson.fromJson(str, type);
        } catch (Exception e) {
            // Malformed JSON is reported as null, so getProjectList goes on to try the file.
            return null;
        }
    }

    /**
     * 保存项目列表到外部存储
     */
    private void saveToExternalStorage(List<Github> list) {
        String filePath = getProjectListFilePath();
        File file = new File(filePath);

        // 确保父目录存在
        File parentDir = file.getParentFile();
        if (parentDir != null && !parentDir.exists()) {
            // The result of mkdirs is not checked. If the directory cannot be created, FileWriter
            // throws and the catch below leaves the file unwritten.
            parentDir.mkdirs();
        }

        // FileWriter truncates any existing file and writes in the platform default charset.
        try (Writer writer = new FileWriter(file)) {
            String json = gson.toJson(list);
            writer.write(json);
            writer.flush();
        } catch (IOException e) {
        }
    }

    /**
     * 保存项目列表到 SharedPreferences（兼容备份）
     */
    private void saveToSharedPreferences(List<Github> list) {
        SharedPreferences pref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(KEY_LIST_STR, gson.toJson(list));
        // apply() saves asynchronously, and the in-memory value is visible to the next read at
        // once.
        editor.apply();
    }

    /**
     * 获取项目列表
     * 优先从 SharedPreferences 读取，如果不存在则从外部存储恢复
     */
    public List<Github> getProjectList() {
        // The preference copy comes first: the imports write only "listStr", so it is never older
        // than the file, which is read only when no list is stored there (e.g. after a reinstall).
        List<Github> list = readFromSharedPreferences();

        if (list == null) {
            // The file is read only when the preference copy is missing or unreadable.
            list = readFromExternalStorage();

            // An empty list from the file is not copied back, so the preferences stay empty and
            // the file is read again next time.
            if (list != null && !list.isEmpty()) {
                saveToSharedPreferences(list);
            }
        }

        // Callers never receive null, only the loaded list or a new empty ArrayList.
        return list != null ? list : new ArrayList<>();
    }

    /**
     * 保存项目列表
     */
    public void saveProjectList(List<Github> list) {
        if (list == null) {
            // A null list is saved as an empty JSON array in both places.
            list = new ArrayList<>();
        }

        // 保存到外部存储
        saveToExternalStorage(list);

        // 同时保存到 SharedPreferences 作为备份
        saveToSharedPreferences(list);
    }

    /**
     * 添加项目到列表
     */
    public void addProject(Github project) {
        List<Github> list = getProjectList();

        // 检查是否已存在相同ID的项目
        for (Github item : list) {
            // Uniqueness is by id: adding a project whose id is already present keeps the stored
            // entry and ignores the new data.
            if (item.getId().equals(project.getId())) {
                return;
            }
        }

        // New projects are appended at the end, so the list keeps insertion order.
        list.add(project);
        saveProjectList(list);
    }

    /**
     * 从列表中移除项目
     */
    public void removeProject(String id) {
        List<Github> list = getProjectList();
        List<Github> newList = new ArrayList<>();

        for (Github item : list) {
            // Every entry with a matching id is dropped. An unknown id still rewrites both copies
            // with the list unchanged.
            if (!item.getId().equals(id)) {
                newList.add(item);
            }
        }

        saveProjectList(newList);
    }

    /**
     * 清空项目列表
     */
    public void clearProjectList() {
        // Clearing writes an empty array to both copies rather than deleting the file or the key.
        saveProjectList(new ArrayList<>());
    }
}
