/*
 * Dialog button listener that does nothing, so the button only closes the dialog through
 * AlertDialog's default handling.
 */
package com.renritia.coderead;

import android.content.DialogInterface;

/**
 * 对话框点击监听器
 * 空操作，仅用于关闭对话框
 */
    public final class NoOpDialogClickListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // 空操作，仅关闭对话框
        }
    }
