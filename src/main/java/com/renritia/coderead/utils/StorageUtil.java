/*
 * Builds the app's folder paths under one root on external storage. Each getter except
 * getAppRootDir creates its folder on demand, so callers can write into the returned path straight
 * away. Alongside the paths, the class sums folder sizes recursively, wipes and recreates the temp
 * folder, reports free space and formats byte counts for display. All paths are static strings
 * ending in "/", so callers append file names by plain concatenation.
 */
package com.renritia.coderead.utils;

import android.os.Environment;

import java.io.File;

// 存储工具类
public class StorageUtil {
    /**
     * Evaluated once at class load, and every other path is concatenated from it, so changing it
     * moves all folders; the trailing slash is what lets children be built by concatenation.
     */
    private static final String APP_ROOT_DIR = Environment.getExternalStorageDirectory() + "/cccoderead/";
    private static final String TEMP_DIR = APP_ROOT_DIR + "temp/";
    /**
     * The projects (PROJECTS_DIR, ZIP_DIR, LOCAL_ZIP_DIR) lie outside TEMP_DIR, so cleanTempFiles
     * leaves them.
     */
    private static final String PROJECTS_DIR = APP_ROOT_DIR + "databases/project/";    private static final String ZIP_DIR = APP_ROOT_DIR + "databases/zip/";
    private static final String HANDBOOKS_DIR = APP_ROOT_DIR + "handbooks/";
    private static final String FILES_DIR = APP_ROOT_DIR + "files/";
    private static final String COLLECTION_DIR = FILES_DIR + "collection/";
    private static final String LOCAL_ZIP_DIR = APP_ROOT_DIR + "databases/localzip/";


    /**
     * Unlike the other getters, this returns the root without creating it.
     */
    public static String getAppRootDir() {
        return APP_ROOT_DIR;
    }

    // 获取临时目录路径
    public static String getTempDir() {
        ensureDirectoryExists(TEMP_DIR);
        return TEMP_DIR;
    }

    // 获取项目根目录
    public static String getProjectsDir() {
        ensureDirectoryExists(PROJECTS_DIR);
        return PROJECTS_DIR;
    }

    // 获取项目目录路径
    public static String getProjectDir(String projectName) {
        // projectName is concatenated unchecked: a name containing "/" produces nested folders,
        // and an empty name yields the projects folder with an extra slash.
        String projectDir = PROJECTS_DIR + projectName + "/";
        ensureDirectoryExists(projectDir);
        return projectDir;
    }

    // 获取ZIP文件目录
    public static String getZipDir() {
        ensureDirectoryExists(ZIP_DIR);
        return ZIP_DIR;
    }

    // 获取手册目录
    public static String getHandbooksDir() {
        ensureDirectoryExists(HANDBOOKS_DIR);
        return HANDBOOKS_DIR;
    }

    // 获取文件目录
    public static String getFilesDir() {
        ensureDirectoryExists(FILES_DIR);
        return FILES_DIR;
    }

    // 获取收藏目录
    public static String getCollectionDir() {
        ensureDirectoryExists(COLLECTION_DIR);
        return COLLECTION_DIR;
    }

    // 获取本地ZIP文件目录
    public static String getLocalZipDir() {
        ensureDirectoryExists(LOCAL_ZIP_DIR);
        return LOCAL_ZIP_DIR;
    }

    // 获取所有项目总大小
    public static long getProjectsTotalSize() {
        // Does not create the folder; if it is missing, getDirectorySize falls to File.length,
        // which gives 0 for a nonexistent path.
        return getDirectorySize(new File(PROJECTS_DIR));
    }

    // 获取目录大小
    public static long getDirectorySize(File dir) {
        long size = 0;
        // A plain file is measured directly, while a folder is walked depth-first and only file
        // lengths are summed; e.g. a.txt (100 bytes) plus sub/b.txt (50 bytes) gives 150.
        if (dir.isDirectory()) {
            File[] files = dir.listFiles();
            // listFiles returns null on an I/O error or missing permission, and such a folder then
            // counts as 0.
            if (files != null) {
                for (File file : files) {
                    if (file.isDirectory()) {
                        size += getDirectorySize(file);
                    } else {
                        size += file.length();
                    }
                }
            }
        } else {
            size += dir.length();
        }
        return size;
    }

    // 清理临时文件
    public static void cleanTempFiles() {
        File tempDir = new File(TEMP_DIR);
        // The wipe and recreate only happen when the folder already exists, so no temp folder is
        // created if there was none.
        if (tempDir.exists() && tempDir.isDirectory()) {
            deleteDirectory(tempDir);
            ensureDirectoryExists(TEMP_DIR); // 重新创建
        }
    }

    // 递归删除目录
    private static void deleteDirectory(File dir) {
        // Children are deleted first because File.delete fails on a non-empty directory; delete
        // results are not checked, so an undeletable file leaves its parent folders in place.
        if (dir.isDirectory()) {
            File[] children = dir.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteDirectory(child);
                }
            }
        }
        dir.delete();
    }

    // 确保目录存在
    private static void ensureDirectoryExists(String path) {
        File dir = new File(path);
        // mkdirs also creates missing parents; its result is not checked, and the caller gets the
        // path either way.
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    // 检查外部存储是否可用
    public static boolean isExternalStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static long getAvailableSpace() {

        // Returns 0 when storage is not mounted, the same value as a full disk.
        if (!isExternalStorageAvailable()) return 0;
        return Environment.getExternalStorageDirectory().getUsableSpace();
    }

    // 格式化文件大小显示
    public static String formatFileSize(long size) {
        // Thresholds are powers of 1024, shown with one decimal: 1023 gives "1023B" and 1536 gives
        // "1.5KB". String.format uses the default locale, so some locales print a comma as the
        // decimal mark.
        if (size < 1024) return size + "B";
        if (size < 1024 * 1024) return String.format("%.1fKB", size / 1024.0);
        if (size < 1024 * 1024 * 1024) return String.format("%.1fMB", size / (1024.0 * 1024));
        return String.format("%.1fGB", size / (1024.0 * 1024 * 1024));
    }
}
