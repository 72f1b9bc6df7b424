/*
 * Closes the given dialog on click. UpdateDialogRunnable attaches it to the cancel button only for
 * optional updates.
 */
package com.renritia.coderead;

import android.app.Dialog;
import android.view.View;

// 关闭对话框
public final class DismissClickListener implements View.OnClickListener {
    public final Dialog dialog;

    public DismissClickListener(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
