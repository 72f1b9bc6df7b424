/*
 * Handles the positive button of the project-name dialog. When currentPath ends in "zip" and the
 * typed name is non-empty, it stores the name as projectName, shows a toast and posts message 1 so
 * the handler starts extraction. A path not ending in "zip" shows the not-zip dialog instead, and
 * an empty name only shows a toast.
 */
package com.renritia.coderead;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

/**
 * 项目名称确认监听器
 * 处理用户输入项目名称后的确认操作，启动异步任务解压ZIP文件
 *
 */
    public final class ZipNameConfirmListener implements DialogInterface.OnClickListener {

        public final ZipActivity zipActivity;
        public final EditText nameEditText;

        public ZipNameConfirmListener(ZipActivity zipActivity, EditText nameEditText) {
            this.zipActivity = zipActivity;
            this.nameEditText = nameEditText;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // 检查选择的文件是否为ZIP格式
            String currentPath = zipActivity.currentPath;
            // Takes the last three characters of the path, so "/sdcard/a.zip" yields "zip".
            String extension = currentPath.substring(currentPath.length() - 3, zipActivity.currentPath.length());
            if (!extension.equals("zip")) {
                zipActivity.notZipDialog.show();
            } else {
                // 验证输入的项目名称
                String inputName = nameEditText.getText().toString();
                if (inputName.length() > 0) {
                    // projectName becomes the folder name under zipDir, so it must be set before
                    // message 1 is sent, because the worker thread reads it.
                    zipActivity.projectName = nameEditText.getText().toString();
                    Toast.makeText(zipActivity.getApplicationContext(), "\u6b63\u5728\u89e3\u538b", Toast.LENGTH_SHORT).show();

                    // 发送消息，启动解压线程
                    zipActivity.handler.sendEmptyMessage(1);
                } else {
                    Toast.makeText(zipActivity.getApplicationContext(), "\u8bf7\u8f93\u5165\u540d\u79f0", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
