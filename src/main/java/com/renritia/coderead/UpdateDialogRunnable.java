/*
 * Builds and shows the update dialog. It fills in the installed version name, the new version and
 * the release notes from the VersionInfo, then sets up the buttons according to whether the update
 * is forced. Any exception along the way ends the method with no dialog shown, including a failed
 * package lookup.
 */
package com.renritia.coderead;

import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.renritia.coderead.network.model.VersionInfo;

// 更新对话框
public final class UpdateDialogRunnable implements Runnable {
    public final VersionInfo info;
    public final MainActivity activity;

    public UpdateDialogRunnable(MainActivity activity, VersionInfo info) {
        this.activity = activity;
        this.info = info;
    }

    public void run() {
        try {
            // 获取当前应用版本
            PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            String currentVersion = packageInfo.versionName;

            // 创建对话框
            Dialog updateDialog = new Dialog(activity);
            updateDialog.setContentView(R.layout.dialog_update);
            updateDialog.getWindow().setBackgroundDrawableResource(android.R.drawable.dialog_holo_light_frame);
            // Makes the dialog full screen width, with its height sized to the content.
            updateDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT);

            if (updateDialog.getWindow() != null) {
                updateDialog.getWindow().setGravity(android.view.Gravity.CENTER);
            }

            // 设置内容
            TextView tvCurrentVersion = updateDialog.findViewById(R.id.tv_current_version);
            TextView tvNewVersion = updateDialog.findViewById(R.id.tv_new_version);
            TextView tvForceTag = updateDialog.findViewById(R.id.tv_force_update_tag);
            TextView tvUpdateContent = updateDialog.findViewById(R.id.tv_update_content);
            Button btnCancel = updateDialog.findViewById(R.id.btn_cancel);
            Button btnUpdate = updateDialog.findViewById(R.id.btn_update);

            tvCurrentVersion.setText(currentVersion);
            tvNewVersion.setText(info.getVersionName());

            // 设置更新内容
            String updateContent = info.getUpdateContent();
            // A null or empty update text is replaced by a fixed two-line default, so the content
            // area is never blank.
            if (updateContent == null || updateContent.isEmpty()) {
                updateContent = "• 性能优化\n• 修复已知问题";
            }
            tvUpdateContent.setText(updateContent);

            // 判断是否强制更新
            if (info.isForceUpdate()) {
                tvForceTag.setVisibility(View.VISIBLE);
                btnCancel.setVisibility(View.GONE);
                updateDialog.setCancelable(false);
            } else {
                tvForceTag.setVisibility(View.GONE);
                btnCancel.setVisibility(View.VISIBLE);
                updateDialog.setCancelable(true);

                // 关闭按钮
                btnCancel.setOnClickListener(new DismissClickListener(updateDialog));
            }

            // 立即更新按钮
            btnUpdate.setOnClickListener(new DownloadClickListener(this, updateDialog));

            // The download button is wired in both modes. It receives this runnable so it can read
            // info and start the browser from activity.
            updateDialog.show();
        } catch (Exception e) {
            // 显示失败，静默处理
        }
    }
}
