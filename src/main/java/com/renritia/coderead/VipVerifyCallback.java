/*
 * Applies a VIP verification result. Either way "vipveri" is set to 1 for 3600 * 7 = 25,200
 * seconds. An invalid or null result also resets "vip" to "00" and "chunjing" to 0.
 */
package com.renritia.coderead;

import com.renritia.coderead.network.ApiCallback;
import com.renritia.coderead.utils.SpUtils;

/**
 * VIP验证回调
 */
public final class VipVerifyCallback extends ApiCallback<Boolean> {
    public final MainActivity activity;

    public VipVerifyCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Boolean valid) {
        if (valid != null && valid) {
            // VIP有效
            SpUtils.getInstance(activity.activity).setInt("vipveri", 1, 3600 * 7);
        } else {
            // VIP无效
            SpUtils.getInstance(activity.activity).setString("vip", "00");
            SpUtils.getInstance(activity.activity).setInt("vipveri", 1, 3600 * 7);
            // This write and the "vip" reset above pass no lifetime argument, unlike the vipveri
            // writes.
            SpUtils.getInstance(activity.activity).setInt("chunjing", 0);
        }
    }

    /**
     * Nothing is written on error, so the cached vip and vipveri values stay as they were.
     */
    @Override
    public void onError(int code, String message) {
        // 验证失败，保留缓存状态
    }
}
