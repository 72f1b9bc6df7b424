/*
 * Handles a version check result. A non-null result always goes to the announcement check first.
 * Only when hasUpdate is true is the update dialog also scheduled, and errors do nothing.
 */
package com.renritia.coderead;

import android.os.Handler;

import com.renritia.coderead.network.ApiCallback;
import com.renritia.coderead.network.model.VersionInfo;

/**
 * 版本检测回调
 */
public final class VersionCheckCallback extends ApiCallback<VersionInfo> {
    public final MainActivity activity;

    public VersionCheckCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(VersionInfo versionInfo) {
        // The Handler created below binds to the calling thread's Looper, so this callback has to
        // run on a thread that has one. The null check on getHasUpdate avoids unboxing a null
        // Boolean.
        if (versionInfo != null) {
            // 优先显示公告（无论是否有更新）
            activity.checkAndShowAnnouncement(versionInfo);

            // 如果有更新，在公告显示后再显示更新对话框
            if (versionInfo.getHasUpdate() != null && versionInfo.getHasUpdate()) {
                // 延迟显示更新对话框
                new Handler().postDelayed(new ShowUpdateDialogRunnable(this, versionInfo), 100);
            }
        }
    }

    @Override
    public void onError(int code, String message) {
        // 版本检测失败，静默处理
    }
}
