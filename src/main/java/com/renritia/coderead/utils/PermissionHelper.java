/*
 * Checks for and requests storage access, branching on the Android version. On Android 11 (R) and
 * later it needs all-files access. That is granted on a system settings screen whose result
 * returns through onActivityResult with REQUEST_CODE_MANAGE_STORAGE. On older versions it requests
 * the read and write permissions at runtime with REQUEST_CODE_STORAGE, and handlePermissionResult
 * reads the outcome. The rationale dialog runs the caller's callback when the user accepts.
 */
package com.renritia.coderead.utils;

import dialog.AlertDialogHelper;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.renritia.coderead.R;

/**
 * 权限帮助类 - 简化权限处理流程
 */
public class PermissionHelper {

    /**
     * Passed to requestPermissions, so the result arrives in onRequestPermissionsResult.
     */
    public static final int REQUEST_CODE_STORAGE = 1001;
    /**
     * Passed to startActivityForResult, so the result arrives in onActivityResult, not as a
     * permission result.
     */
    public static final int REQUEST_CODE_MANAGE_STORAGE = 1002;  // Android 11+ 全部文件访问权限

    /**
     * 检查是否有存储权限
     * Android 11+ 需要检查 MANAGE_EXTERNAL_STORAGE
     */
    public static boolean hasStoragePermission(Activity activity) {
        // Android 11+ 检查管理外部存储权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // On R and later the legacy read and write permissions are not checked at all; only
            // the all-files access state counts.
            return Environment.isExternalStorageManager();
        }
        // Android 10及以下检查读写权限
        int readPermission = ContextCompat.checkSelfPermission(
                activity, Manifest.permission.READ_EXTERNAL_STORAGE);
        int writePermission = ContextCompat.checkSelfPermission(
                activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Both permissions must be granted; read alone returns false.
        return readPermission == PackageManager.PERMISSION_GRANTED &&
                writePermission == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 请求存储权限
     * Android 11+ 跳转到特殊权限设置页
     */
    public static void requestStoragePermission(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Android 11+ 需要跳转到设置页申请 MANAGE_EXTERNAL_STORAGE
            try {
                Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                // The package URI opens the toggle for this app directly.
                intent.setData(Uri.parse("package:" + activity.getPackageName()));
                activity.startActivityForResult(intent, REQUEST_CODE_MANAGE_STORAGE);
            } catch (Exception e) {
                // 如果上面的Intent不可用，尝试通用方式
                Intent intent = new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                // The fallback opens the general all-files access list without a package URI. It
                // is used when the app-specific intent throws any exception, for example when no
                // activity handles it.
                activity.startActivityForResult(intent, REQUEST_CODE_MANAGE_STORAGE);
            }
        } else {
            // Android 10及以下使用普通权限请求
            ActivityCompat.requestPermissions(activity,
                    new String[]{
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    },
                    REQUEST_CODE_STORAGE);
        }
    }

    /**
     * 检查权限未授予后是否应该显示说明
     */
    public static boolean shouldShowRationale(Activity activity) {
        // Returning false on R and later means no rationale is offered there, whatever the user
        // did before.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Android 11+ 不显示说明
            return false;
        }
        // Only the write permission is checked for a rationale.
        return ActivityCompat.shouldShowRequestPermissionRationale(
                activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * 显示权限说明对话框
     */
    public static void showPermissionRationale(Activity activity, Runnable onAllow) {
        AlertDialogHelper.builder(activity)
                .setTitle("📁 需要存储权限")
                .setMessage("此应用需要访问您的存储空间以：\n\n" +
                        "• 读取和管理本地代码项目\n" +
                        "• 导入ZIP压缩包\n" +
                        "• 保存代码文件\n\n" +
                        "请授予存储权限以继续使用。")
                .setIcon(R.mipmap.coderead)
                .setPositiveButton("授予权限", (dialog, which) -> {
                    // onAllow runs only from the positive button and may be null; the negative
                    // button has no listener.
                    if (onAllow != null) {
                        onAllow.run();
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * 打开应用设置页面
     */
    public static void openAppSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.parse("package:" + activity.getPackageName());
        intent.setData(uri);
        // This reuses REQUEST_CODE_MANAGE_STORAGE, so returning from app details arrives under the
        // same code as returning from the all-files screen.
        activity.startActivityForResult(intent, REQUEST_CODE_MANAGE_STORAGE);
    }

    /**
     * 处理权限请求结果
     * @return true if permission granted
     */
    public static boolean handlePermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CODE_STORAGE) {
            // Only the first result is read, which is READ_EXTERNAL_STORAGE given the request
            // order. An empty array, as when the request is interrupted, gives false.
            return grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        }
        // Any other code, including REQUEST_CODE_MANAGE_STORAGE, returns false.
        return false;
    }
}
