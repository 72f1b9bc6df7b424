/*
 * Passes a dialog button click, with the dialog and the button index, unchanged to
 * AgreementActivity.onDialogDismiss.
 */
package com.renritia.coderead.ui.settings;

import android.content.DialogInterface;

/* 将弹窗按钮点击转交给 AgreementActivity 处理 */
public final class AgreementConfirmListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        AgreementActivity.onDialogDismiss(dialog, which);
    }
}
