/*
 * Copies the IMEI from the user info into activity.vimei, or "00" when the info or its IMEI is
 * null. It then signals the activity's handler with message 9 in either case. Errors change
 * nothing.
 */
package com.renritia.coderead;

import com.renritia.coderead.network.ApiCallback;
import com.renritia.coderead.network.model.UserInfo;

/**
 * 用户信息查询回调
 */
public final class UserInfoCallback extends ApiCallback<UserInfo> {
    public final MainActivity activity;

    public UserInfoCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(UserInfo userInfo) {
        if (userInfo != null && userInfo.getImei() != null) {
            activity.vimei = userInfo.getImei();
        } else {
            activity.vimei = "00";
        }
        activity.handler.sendEmptyMessage(9);
    }

    @Override
    public void onError(int code, String message) {
    }
}
