/*
 * Shows a renewal dialog at most once per calendar day, based on an expiry date (yyyy-MM-dd) that
 * SpUtils stores under "vip", where "00" means there is no membership. checkAndRemindVipExpiration
 * works out whole days left and returns if today is already recorded as reminded. Otherwise it
 * shows the expired dialog at 0 or fewer days, or the expiring dialog at exactly 1, 3 or 7 days,
 * and then records today. getVipDaysLeft repeats the same day calculation for getVipStatusText.
 * The renew buttons pass code 1 or 2 to DialogActionListener, and onExpiredClick and
 * onExpirationClick both open VipPurchaseActivity.
 */
package com.renritia.coderead.utils;

import dialog.AlertDialogHelper;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.renritia.coderead.R;
import com.renritia.coderead.ui.github.DialogActionListener;
import com.renritia.coderead.ui.vip.VipPurchaseActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class VipExpirationHelper {

    private static final String TAG = "VipExpirationHelper";
    private static final String LAST_REMIND_DATE_KEY = "last_vip_remind_date";

    /**
     * 检查VIP是否即将过期或已过期，并显示提醒
     */
    public static void checkAndRemindVipExpiration(Activity activity) {
        // The "00" default doubles as the no-VIP marker, so a missing key and a stored "00" behave
        // the same.
        String expireDate = SpUtils.getInstance(activity).getString("vip", "00");

        if (expireDate.equals("00")) {
            // 没有VIP，不提醒
            return;
        }

        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
            // The date is parsed as midnight at the start of that day in the device time zone.
            Date expire = sdf.parse(expireDate);
            Date today = new Date();

            long diffInMillis = expire.getTime() - today.getTime();
            // Integer division truncates toward zero; e.g. a stored date two days ahead, checked
            // at 18:00, is 30 hours away and counts as 1 day, so the "tomorrow" dialog shows.
            long daysUntilExpire = diffInMillis / (24 * 60 * 60 * 1000);

            // 获取上次提醒日期
            String lastRemindDate = SpUtils.getInstance(activity).getString(LAST_REMIND_DATE_KEY, "");
            // Uses the same pattern as the stored reminder date, so the string comparison below
            // matches within the same day.
            String todayDate = sdf.format(today);

            // 如果今天已经提醒过,不重复提醒
            if (todayDate.equals(lastRemindDate)) {
                return;
            }

            // VIP已过期
            if (daysUntilExpire <= 0) {
                showVipExpiredDialog(activity);
                // Recorded after the dialog, which limits each dialog to once per calendar day.
                recordRemindDate(activity, todayDate);
            }
            // VIP剩余1天(明天到期)
            else if (daysUntilExpire == 1) {
                showVipExpirationDialog(activity, daysUntilExpire, "您的VIP明天到期", "⏰");
                recordRemindDate(activity, todayDate);
            }
            // VIP剩余3天
            else if (daysUntilExpire == 3) {
                showVipExpirationDialog(activity, daysUntilExpire, "您的VIP即将到期", "⚠️");
                recordRemindDate(activity, todayDate);
            }
            // VIP剩余7天
            else if (daysUntilExpire == 7) {
                showVipExpirationDialog(activity, daysUntilExpire, "您的VIP还有7天到期", "📅");
                recordRemindDate(activity, todayDate);
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * 记录提醒日期
     */
    private static void recordRemindDate(Activity activity, String date) {
        SpUtils.getInstance(activity).setString(LAST_REMIND_DATE_KEY, date, 86400);
    }

    /**
     * 显示VIP即将到期对话框
     */
    private static void showVipExpirationDialog(Activity activity, long daysLeft, String title, String emoji) {
        // The title is repeated in the body after the emoji, followed by the day count and the
        // renewal benefits.
        String message = emoji + " " + title + "\n\n" +
                "剩余天数：" + daysLeft + " 天\n\n" +
                "续费VIP可继续享受：\n" +
                "• 无限次查看代码文件\n" +
                "• 无限制下载GitHub项目\n" +
                "• 无限收藏代码和项目\n" +
                "• 完全免除广告\n\n" +
                "立即续费享受优惠！";

        AlertDialogHelper.builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setIcon(R.mipmap.coderead)
                .setPositiveButton("立即续费", new DialogActionListener(activity, 2))
                .setNegativeButton("稍后再说", null)
                .show();
    }

    /**
     * 显示VIP已过期对话框
     */
    private static void showVipExpiredDialog(Activity activity) {
        String message = "❌ 您的VIP已过期\n\n" +
                "VIP权益已失效：\n" +
                "• 每天只能查看10次代码文件\n" +
                "• 无法使用收藏功能\n" +
                "• 将显示广告\n\n" +
                "立即续费恢复所有VIP权益！";

        AlertDialogHelper.builder(activity)
                .setTitle("VIP已过期")
                .setMessage(message)
                .setIcon(R.mipmap.coderead)
                .setPositiveButton("立即续费", new DialogActionListener(activity, 1))
                .setNegativeButton("稍后再说", null)
                .show();
    }

    /**
     * 点击过期提醒的处理
     */
    public static void onExpiredClick(Activity activity, DialogInterface dialog, int which) {
        // The dialog and which arguments are not used, and both click handlers open the same
        // purchase screen.
        Intent intent = new Intent(activity, VipPurchaseActivity.class);
        activity.startActivity(intent);
    }

    /**
     * 点击即将过期提醒的处理
     */
    public static void onExpirationClick(Activity activity, DialogInterface dialog, int which) {
        Intent intent = new Intent(activity, VipPurchaseActivity.class);
        activity.startActivity(intent);
    }

    /**
     * 获取VIP剩余天数
     */
    public static long getVipDaysLeft(Activity activity) {
        // Uses the same parse and truncating division as checkAndRemindVipExpiration, without the
        // once-a-day check.
        String expireDate = SpUtils.getInstance(activity).getString("vip", "00");

        if (expireDate.equals("00")) {
            return -1; // 没有VIP
        }

        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
            Date expire = sdf.parse(expireDate);
            Date today = new Date();

            long diffInMillis = expire.getTime() - today.getTime();
            return diffInMillis / (24 * 60 * 60 * 1000);

        } catch (ParseException e) {
            e.printStackTrace();
            // Returns -1, the same as the no-VIP case, so an unreadable date shows as not
            // subscribed in getVipStatusText.
            return -1;
        }
    }

    /**
     * 获取VIP状态文本（用于UI显示）
     */
    public static String getVipStatusText(Activity activity) {
        long days = getVipDaysLeft(activity);

        // Expired by more than a day gives a negative count and "未开通VIP", while expired by under a
        // day truncates to 0 and shows "今天到期".
        if (days < 0) {
            return "未开通VIP";
        } else if (days == 0) {
            return "今天到期";
        } else if (days <= 7) {
            return "剩余 " + days + " 天（即将到期）";
        } else if (days <= 30) {
            return "剩余 " + days + " 天";
        } else {
            return "剩余 " + days + " 天";
        }
    }
}
