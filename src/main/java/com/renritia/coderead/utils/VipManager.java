/*
 * Keeps the VIP flag, level, expiry string and activation code in the private SharedPreferences
 * file "vip_info", behind a lazily created process-wide instance. updateVipStatus writes all four
 * keys in one apply. clearVipStatus resets them to the same defaults the getters return, so a
 * cleared store reads the same as one never written.
 */
package com.renritia.coderead.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class VipManager {
    private static final String PREF_NAME = "vip_info";
    private static final String KEY_IS_VIP = "is_vip";
    private static final String KEY_VIP_LEVEL = "vip_level";
    private static final String KEY_VIP_EXPIRE_TIME = "vip_expire_time";
    private static final String KEY_ACTIVATION_CODE = "activation_code";

    private SharedPreferences prefs;
    private static VipManager instance;

    // 单例模式
    private VipManager(Context context) {
        // The application context is used, so the singleton does not keep the Activity that first
        // requested it.
        prefs = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so two threads cannot create two instances; the context passed on later calls
     * is ignored.
     */
    public static synchronized VipManager getInstance(Context context) {
        if (instance == null) {
            instance = new VipManager(context);
        }
        return instance;
    }

    /**
     * 更新VIP状态
     */
    public void updateVipStatus(boolean isVip, String vipLevel, String expireTime, String activationCode) {
        // apply updates the in-memory values at once and writes to disk asynchronously, so getters
        // called right afterwards already see the new values.
        prefs.edit()
                .putBoolean(KEY_IS_VIP, isVip)
                .putString(KEY_VIP_LEVEL, vipLevel)
                .putString(KEY_VIP_EXPIRE_TIME, expireTime)
                .putString(KEY_ACTIVATION_CODE, activationCode)
                .apply();
    }

    /**
     * 检查是否是VIP用户
     */
    public boolean isVip() {
        return prefs.getBoolean(KEY_IS_VIP, false);
    }

    /**
     * 获取VIP等级
     */
    public String getVipLevel() {
        return prefs.getString(KEY_VIP_LEVEL, "00");
    }

    /**
     * 获取VIP过期时间
     */
    public String getVipExpireTime() {
        return prefs.getString(KEY_VIP_EXPIRE_TIME, "");
    }

    /**
     * 获取激活码
     */
    public String getActivationCode() {
        return prefs.getString(KEY_ACTIVATION_CODE, "");
    }

    /**
     * 清除VIP状态
     */
    public void clearVipStatus() {
        prefs.edit()
                .putBoolean(KEY_IS_VIP, false)
                .putString(KEY_VIP_LEVEL, "00")
                .putString(KEY_VIP_EXPIRE_TIME, "")
                .putString(KEY_ACTIVATION_CODE, "")
                .apply();
    }
}
