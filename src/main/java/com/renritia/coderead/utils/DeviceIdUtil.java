/*
 * Reads the device's ANDROID_ID from secure settings through the caller's content resolver.
 */
package com.renritia.coderead.utils;

import android.content.Context;
import android.provider.Settings;

// 设备ID工具类
public class DeviceIdUtil {

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
