/*
 * Dialog button listener that dispatches on actionType. Values 0 and 1 forward the dialog and the
 * button to MainActivity's storage-request and app-settings handlers. Any other value opens the
 * VIP purchase screen from the activity reached through the target listener's owner.
 */
package com.renritia.coderead;

import android.content.DialogInterface;
import android.content.Intent;

import com.renritia.coderead.ui.vip.VipPurchaseActivity;

public final class SwitchDialogClickListener implements DialogInterface.OnClickListener {
    public final int actionType;
    /**
     * Its runtime type must match actionType: a MainActivity for 0 and 1, and an
     * AddProjectClickListener otherwise, or the cast in onClick throws ClassCastException.
     */
    public final Object target;

    public SwitchDialogClickListener(int actionType, Object target) {
        this.actionType = actionType;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.actionType) {
            case 0:
                MainActivity.requestStorageClick((MainActivity) this.target, dialog, which);
                return;
            case 1:
                MainActivity.openAppSettingsClick((MainActivity) this.target, dialog, which);
                return;
            default:
                AddProjectClickListener listener = (AddProjectClickListener) this.target;
                NavSetupThread navSetupThread = listener.owner;
                Intent intent = new Intent(navSetupThread.activity.activity, VipPurchaseActivity.class);
                navSetupThread.activity.activity.startActivity(intent);
                return;
        }
    }
}
