/*
 * Receives the result of an unbind request for one device and applies it on the host screen's UI
 * thread. If the device unbound is this one, it clears the local activation and VIP state and
 * shows a non-cancelable dialog that closes the screen. Otherwise it reloads the host's list.
 * Errors become a long toast carrying the server message.
 */
package com.renritia.coderead.ui.vip;

import android.app.AlertDialog;
import android.widget.Toast;

import com.renritia.coderead.network.ApiCallback;
import com.renritia.coderead.utils.SpUtils;
import com.renritia.coderead.utils.VipManager;

class UnbindDeviceCallback extends ApiCallback<Void> {
    /**
     * The host supplies the Context through its activity field and supplies the current device ID
     * for comparison.
     */
    final DeviceManageActivity host;
    final String deviceId;

    public UnbindDeviceCallback(DeviceManageActivity deviceManageActivity, String str) {
        this.host = deviceManageActivity;
        this.deviceId = str;
    }

    @Override // com.renritia.coderead.network.ApiCallback
    public void onSuccess(Void v) {
        final String str = this.deviceId;
        // The result is posted to the UI thread because the handlers show toasts and dialogs.
        this.host.runOnUiThread(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                UnbindDeviceCallback.handleUnbindSuccess(UnbindDeviceCallback.this, str);
            }
        });
    }

    public static void handleUnbindSuccess(UnbindDeviceCallback callback, String str) {
        callback.onUnbindSucceeded(str);
    }

    public static void showUnbindError(UnbindDeviceCallback callback, String str) {
        callback.toastUnbindError(str);
    }

    private void onUnbindSucceeded(String str) {
        Toast.makeText(this.host.activity, "解绑成功", Toast.LENGTH_SHORT).show();
        // The ID captured when the request was made is compared with the host's current device ID.
        if (str.equals(this.host.currentDeviceId)) {
            // The stored code is removed, "vip" is overwritten with "00" for 31,536,000 seconds,
            // and VipManager is told false with no expiry or code.
            SpUtils.getInstance(this.host.activity).remove("activation_code");
            SpUtils.getInstance(this.host.activity).setString("vip", "00", 365 * 24 * 60 * 60);
            VipManager.getInstance(this.host.activity).updateVipStatus(false, "00", null, null);
            new AlertDialog.Builder(this.host.activity)
                    .setTitle("提示")
                    .setMessage("当前设备已解绑，VIP功能已失效。\n请重新购买或输入激活码。")
                    .setPositiveButton("知道了", (dialog, which) -> {
                        this.host.finish();
                    })
                    .setCancelable(false)
                    .show();
        } else {
            // After another device is unbound, the list is rebuilt without any server round trip.
            this.host.loadDeviceList();
        }
    }

    private void toastUnbindError(String str) {
        Toast.makeText(this.host.activity, "解绑失败: " + str, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onError(int i, final String str) {
        this.host.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UnbindDeviceCallback.showUnbindError(UnbindDeviceCallback.this, str);
            }
        });
    }
}
