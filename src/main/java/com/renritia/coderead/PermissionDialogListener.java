package com.renritia.coderead;

import android.content.DialogInterface;

import com.renritia.coderead.utils.PermissionHelper;

// 对话框按钮点击监听器
public final class PermissionDialogListener implements DialogInterface.OnClickListener {
    /**
     * An action value of 0 opens the app settings. Any other value closes ZipActivity.
     */
    public final int action;
    public final ZipActivity activity;

    public PermissionDialogListener(ZipActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    /**
     * which is ignored. The action was fixed when the listener was constructed.
     */
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.action) {
            case 0:
                PermissionHelper.openAppSettings(activity);
                break;
            default:
                activity.finish();
                break;
        }
    }
}
