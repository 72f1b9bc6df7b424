package com.renritia.coderead;

import android.content.DialogInterface;

import com.renritia.coderead.utils.PermissionHelper;

// 对话框按钮点击监听器
public final class PermissionDialogListener implements DialogInterface.OnClickListener {
    /**
     * A which value of 0 opens the app settings. Any other value closes ZipActivity.
     */
    public final int which;
    public final ZipActivity activity;

    public PermissionDialogListener(ZipActivity activity, int i) {
        this.which = i;
        this.activity = activity;
    }

    /**
     * paramInt is ignored. The action was fixed when the listener was constructed.
     */
    public final void onClick(DialogInterface paramDialogInterface, int paramInt) {
        switch (this.which) {
            case 0:
                PermissionHelper.openAppSettings(activity);
                break;
            default:
                activity.finish();
                break;
        }
    }
}
