/*
 * Stores the results of a device login. The device ID, token, VIP expiry and activation code go
 * into local storage, and the VIP state is pushed to VipManager. A null response or an error
 * leaves stored values untouched.
 */
package com.renritia.coderead;

import com.renritia.coderead.network.ApiCallback;
import com.renritia.coderead.network.TokenManager;
import com.renritia.coderead.network.model.DeviceLoginResponse;
import com.renritia.coderead.utils.SpUtils;
import com.renritia.coderead.utils.VipManager;

/**
 * 设备登录回调
 */
public final class DeviceLoginCallback extends ApiCallback<DeviceLoginResponse> {
    public final MainActivity activity;
    public final String deviceId;

    public DeviceLoginCallback(MainActivity activity, String deviceId) {
        this.activity = activity;
        this.deviceId = deviceId;
    }

    @Override
    public void onSuccess(DeviceLoginResponse response) {
        if (response != null) {
            // 保存设备ID（365天有效期）
            SpUtils.getInstance(activity.activity).setString("device_id", deviceId, 86400 * 365);

            // 保存Token
            if (response.getToken() != null && !response.getToken().isEmpty()) {
                // An empty or missing token keeps whatever token was saved before.
                TokenManager.getInstance().saveToken(response.getToken());
            }

            // 更新VIP状态
            boolean isVip = false;
            String vipExpire = "";

            if (response.getVipExpireTime() != null && !response.getVipExpireTime().isEmpty()) {
                isVip = true;
                vipExpire = response.getVipExpireTime();
                // 86400 * 90 = 7,776,000 seconds. Both branches write "vip", so a response without
                // an expiry time overwrites an earlier VIP value with "00", which other code reads
                // as non-VIP.
                SpUtils.getInstance(activity.activity).setString("vip", vipExpire, 86400 * 90); // 90天
            } else {
                SpUtils.getInstance(activity.activity).setString("vip", "00", 86400 * 90);
            }

            // 保存激活码
            String activationCode = "";
            // Unlike "vip", the activation code is written only when present, so an earlier code
            // survives a response without one. VipManager then receives an empty string.
            if (response.getActivationCode() != null && !response.getActivationCode().isEmpty()) {
                activationCode = response.getActivationCode();
                SpUtils.getInstance(activity.activity).setString("activation_code", activationCode, 86400 * 365);
            }

            // 更新VipManager
            VipManager.getInstance(activity).updateVipStatus(isVip, "01", vipExpire, activationCode);
        }
    }

    /**
     * Failures are ignored, and nothing is stored or reset.
     */
    @Override
    public void onError(int code, String message) {
    }
}
