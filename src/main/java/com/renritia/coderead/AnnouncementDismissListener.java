/*
 * Handles the OK tap on an announcement dialog. It records that announcement's version in
 * preferences and then closes the dialog it was created for.
 */
package com.renritia.coderead;

import android.app.Dialog;
import android.view.View;

import com.renritia.coderead.utils.SpUtils;

public final class AnnouncementDismissListener implements View.OnClickListener {

        public final AnnouncementRunnable announcementRunnable;
        public final Dialog announcementDialog;

        public AnnouncementDismissListener(AnnouncementRunnable announcementRunnable, Dialog announcementDialog) {
            this.announcementRunnable = announcementRunnable;
            this.announcementDialog = announcementDialog;
        }

        /**
         * Writes the version under announcement_version through the runnable's activity before
         * dismissing. Closing the dialog any other way skips this listener, so nothing is stored
         * in that case.
         */
        @Override
        public void onClick(View v) {
            // 记录已查看的公告版本
            SpUtils.getInstance(announcementRunnable.mainActivity).setInt("announcement_version", announcementRunnable.announcementVersion);
            // 关闭公告对话框
            announcementDialog.dismiss();
        }
    }
