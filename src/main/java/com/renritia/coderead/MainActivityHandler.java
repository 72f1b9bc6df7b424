/*
 * Reacts to status codes posted for the main activity; any code other than 3, 4 and 9 is ignored.
 * Code 3 signs the user out, shows a toast and opens the agreement screen. Code 4 only shows a
 * toast. Code 9 compares the locally stored device id with the one held on the activity and signs
 * out on a mismatch. Signing out sets the state preference to 1, starts the agreement activity,
 * then finishes the main activity.
 */
package com.renritia.coderead;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.renritia.coderead.ui.settings.AgreementActivity;
import com.renritia.coderead.utils.SpUtils;

    public final class MainActivityHandler extends Handler {

        public final MainActivity mainActivity;

        public MainActivityHandler(MainActivity mainActivity) {
            this.mainActivity = mainActivity;
        }

        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 3:
                    // 清除登录状态并提示异常
                    SpUtils.getInstance(mainActivity.activity).setInt("state", 1);
                    Toast.makeText(mainActivity.activity, "\u8d26\u53f7\u5f02\u5e38,\u8bf7\u91cd\u65b0\u767b\u5f55", Toast.LENGTH_LONG).show();
                    Intent i = new Intent(mainActivity.activity, AgreementActivity.class);
                    mainActivity.activity.startActivity(i);
                    mainActivity.finish();
                    break;
                case 4:
                    // 网络异常提示
                    Toast.makeText(mainActivity.activity, "\u7f51\u7edc\u5f02\u5e38", Toast.LENGTH_LONG).show();
                    break;
                case 9:
                    // 检查设备ID一致性
                    String localImei = SpUtils.getInstance(mainActivity.activity).getString("imei", "00");
                    String remoteImei = mainActivity.vimei;

                    // 如果设备ID不一致，执行登出
                    if (remoteImei == null || !remoteImei.equals(localImei)) {
                        SpUtils.getInstance(mainActivity.activity).setInt("state", 1);
                        SpUtils.getInstance(mainActivity.activity).setInt("chunjing", 0);
                        Toast.makeText(mainActivity.activity, "\u8d26\u53f7\u5f02\u5730\u767b\u9646,\u8bf7\u91cd\u65b0\u767b\u5f55", Toast.LENGTH_LONG).show();
                        Intent intent = new Intent(mainActivity.activity, AgreementActivity.class);
                        intent.putExtra("n", 1);
                        mainActivity.activity.startActivity(intent);
                        mainActivity.finish();
                    }
                    // 缓存异地检查结果
                    SpUtils.getInstance(mainActivity.activity).setInt("vimei", 1, 1 * 60 * 6);
                    break;
            }
        }
    }
