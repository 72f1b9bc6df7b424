/*
 * Opens the update download URL through an ACTION_VIEW intent. A null or empty URL makes the click
 * do nothing at all.
 */
package com.renritia.coderead;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

// 立即更新（打开下载链接）
public final class DownloadClickListener implements View.OnClickListener {
    public final UpdateDialogRunnable owner;
    public final Dialog dialog;

    public DownloadClickListener(UpdateDialogRunnable owner, Dialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        String downloadUrl = owner.info.getDownloadUrl();
        if (downloadUrl != null && !downloadUrl.isEmpty()) {
            try {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                browserIntent.setData(Uri.parse(downloadUrl));
                // For a forced update the dialog stays open after the link is launched.
                owner.activity.startActivity(browserIntent);

                // 如果不是强制更新，打开链接后关闭对话框
                if (!owner.info.isForceUpdate()) {
                    dialog.dismiss();
                }
            } catch (Exception e) {
                // Any exception shows a short toast and leaves the dialog as it was, for example
                // when no installed app can handle the URL.
                Toast.makeText(owner.activity, "无法打开下载链接", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
