/*
 * Defers the update dialog by handing the version info to the activity's showUpdateDialog.
 * VersionCheckCallback posts it with a 100 ms delay.
 */
package com.renritia.coderead;

import com.renritia.coderead.network.model.VersionInfo;

// 显示更新对话框
public final class ShowUpdateDialogRunnable implements Runnable {
    public final VersionCheckCallback callback;
    public final VersionInfo info;

    public ShowUpdateDialogRunnable(VersionCheckCallback callback, VersionInfo info) {
        this.callback = callback;
        this.info = info;
    }

    public void run() {
        callback.activity.showUpdateDialog(info);
    }
}
