/*
 * Routes a click on the device-management screen to one of two static copy methods on
 * DeviceManageActivity. An integer fixed at construction picks the method, so one listener class
 * can serve several views.
 */
package com.renritia.coderead.ui.vip;

import android.view.View;

public final class DeviceManageClickListener implements View.OnClickListener {
    public final int branch;
    public final DeviceManageActivity activity;

    public DeviceManageClickListener(DeviceManageActivity deviceManageActivity, int i) {
        this.branch = i;
        this.activity = deviceManageActivity;
    }

    // Branch 0 copies the device ID, any other value copies the activation code
    @Override
    public final void onClick(View view) {
        switch (this.branch) {
            case 0:
                // The clicked view is handed over with the activity, so the static method has both
                // the screen and the source view.
                DeviceManageActivity.copyDeviceId(this.activity, view);
                return;
            default:
                DeviceManageActivity.copyActivationCode(this.activity, view);
                return;
        }
    }
}
