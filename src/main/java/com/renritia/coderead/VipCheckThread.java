/*
 * Runs a throttled VIP check. If the "vimei" flag is not 1, it sets the flag for 60 * 6 = 360
 * seconds and then branches on the stored phone value.
 */
package com.renritia.coderead;

import com.renritia.coderead.utils.SpUtils;

public final class VipCheckThread extends Thread {
    public final MainActivity activity;

    public VipCheckThread(MainActivity activity) {
        this.activity = activity;
    }

    public void run() {
        if (SpUtils.getInstance(activity.activity).getInt("vimei",0) != 1) {
            // 6分钟内只验证一次
            SpUtils.getInstance(activity.activity).setInt("vimei", 1, 60 * 6);

            // The flag above is written before this read, so every branch uses up the six-minute
            // window, including the early returns.
            String phone = SpUtils.getInstance(activity.activity).getString("phone", "00");

            // "yk" skips verification. "00", which is also the default when nothing is stored,
            // takes the guest path. Any other value is passed to loginVerify.
            if (phone.equals("yk")) {
                return;
            } else if (phone.equals("00")) {
                // 游客用户：如果没有设备ID，执行设备登录
                if (SpUtils.getInstance(activity.activity).getString("device_id", "").isEmpty()) {
                    // 发送初始化消息，后续由MainActivity处理
                    activity.handler.sendEmptyMessage(3);
                }
                return;
            } else {
                activity.loginVerify(phone);
            }
        }
    }
}
