/*
 * When run, builds an announcement dialog on the given activity and shows it. The dialog is filled
 * with the stored text, and its OK button gets a dismiss listener that records the stored version.
 * Any exception thrown while the dialog is built or shown is caught and dropped, so a failure
 * leaves no dialog on screen and no version saved.
 */
package com.renritia.coderead;

import android.app.Dialog;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

public final class AnnouncementRunnable implements Runnable {

        public final MainActivity mainActivity;
        public final String announcementText;
        public final int announcementVersion;

        public AnnouncementRunnable(MainActivity mainActivity, String announcementText, int announcementVersion) {
            this.mainActivity = mainActivity;
            this.announcementText = announcementText;
            this.announcementVersion = announcementVersion;
        }

        @Override
        public void run() {
            try {
                // 创建公告对话框
                Dialog announcementDialog = new Dialog(mainActivity);
                announcementDialog.setContentView(R.layout.dialog_announcement);

                // 设置对话框背景和大小
                Window window = announcementDialog.getWindow();
                window.setBackgroundDrawableResource(android.R.drawable.dialog_holo_light_frame);
                // MATCH_PARENT width with WRAP_CONTENT height makes the dialog span the window's
                // width while its height fits the content.
                announcementDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                // Cancelable means the back key can also close the dialog; that path bypasses the
                // OK listener, so the announcement version is not recorded.
                announcementDialog.setCancelable(true);

                if (announcementDialog.getWindow() != null) {
                    announcementDialog.getWindow().setGravity(android.view.Gravity.CENTER);
                }

                // 初始化对话框控件
                TextView contentTextView = announcementDialog.findViewById(R.id.tv_announcement_content);
                Button okButton = announcementDialog.findViewById(R.id.btn_announcement_ok);

                // 设置公告内容
                contentTextView.setText(announcementText);

                // 设置确认按钮点击事件
                okButton.setOnClickListener(new AnnouncementDismissListener(this, announcementDialog));

                // 显示对话框
                announcementDialog.show();
            } catch (Exception e) {
            }
        }

    }
