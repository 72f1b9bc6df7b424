/*
 * Enforces a daily cap on full code views for non-VIP users, keeping the day and the count in
 * SharedPreferences. The day is a formatted date string, and the count belongs to that day only.
 * canViewCode only reads the count, or resets it on a new day. The count rises only when
 * recordView is called. VIP status, as reported by VipManager, bypasses the cap in canViewCode and
 * getRemainingCount.
 */
package com.renritia.coderead.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 代码查看限制管理器
 * 免费用户每天可查看10次完整代码
 */
public class CodeViewLimitManager {

    private static final String PREF_NAME = "code_view_limit";
    private static final String KEY_VIEW_COUNT = "view_count";
    private static final String KEY_LAST_DATE = "last_date";
    /**
     * Daily cap: a count from 0 to 9 still allows a view, and 10 or more blocks it.
     */
    private static final int MAX_VIEW_COUNT = 10;

    private static CodeViewLimitManager instance;
    private SharedPreferences prefs;

    private CodeViewLimitManager(Context context) {
        // The application context is used, so the singleton never holds on to the Activity it was
        // first given.
        prefs = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Only the first caller's context builds the preferences; contexts passed later are ignored
     * here.
     */
    public static synchronized CodeViewLimitManager getInstance(Context context) {
        if (instance == null) {
            instance = new CodeViewLimitManager(context);
        }
        return instance;
    }

    /**
     * 获取今天的日期字符串
     */
    private String getTodayDate() {
        // A new formatter is built on each call because SimpleDateFormat is not thread-safe; the
        // date uses the default time zone, so the day rolls over at local midnight.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        return sdf.format(new Date());
    }

    /**
     * 检查是否可以查看代码
     * @return true: 可以查看, false: 已达上限
     */
    public boolean canViewCode(Context context) {
        // VIP用户无限制
        if (VipManager.getInstance(context).isVip()) {
            return true;
        }

        String today = getTodayDate();
        // With no stored date, the comparison below treats the call as the start of a new day.
        String lastDate = prefs.getString(KEY_LAST_DATE, "");
        int count = prefs.getInt(KEY_VIEW_COUNT, 0);

        // 新的一天，重置计数
        if (!today.equals(lastDate)) {
            // A call on a new day writes count 0 with today's date and allows the view. If
            // yesterday ended at 10, today starts again at 0.
            resetCount(today);
            return true;
        }

        // For example, a stored count of 9 returns true and 10 returns false.
        return count < MAX_VIEW_COUNT;
    }

    /**
     * 获取剩余可查看次数
     */
    public int getRemainingCount(Context context) {
        // VIP用户返回-1表示无限制
        if (VipManager.getInstance(context).isVip()) {
            // -1 is a sentinel meaning unlimited, not a count.
            return -1;
        }

        int todayCount = getTodayViewCount();
        // The clamp keeps the result non-negative if recordView pushed the count past the cap, for
        // example 12 gives 0.
        return Math.max(0, MAX_VIEW_COUNT - todayCount);
    }

    /**
     * 获取今日已查看次数
     */
    public int getTodayViewCount() {
        String today = getTodayDate();
        String lastDate = prefs.getString(KEY_LAST_DATE, "");

        // This is read-only: a stale day reports 0 but, unlike canViewCode, does not rewrite the
        // stored values.
        if (!today.equals(lastDate)) {
            return 0;
        }
        return prefs.getInt(KEY_VIEW_COUNT, 0);
    }

    /**
     * 记录一次代码查看
     */
    public void recordView() {
        String today = getTodayDate();
        String lastDate = prefs.getString(KEY_LAST_DATE, "");
        int count = prefs.getInt(KEY_VIEW_COUNT, 0);

        // On a new day the date and a count of 1 are written in one edit, so this view is counted
        // even if canViewCode never reset the day.
        if (!today.equals(lastDate)) {
            // 新的一天，重置并记录
            prefs.edit()
                    .putString(KEY_LAST_DATE, today)
                    .putInt(KEY_VIEW_COUNT, 1)
                    .apply();
        } else {
            // 同一天，增加计数
            prefs.edit()
                    .putInt(KEY_VIEW_COUNT, count + 1)
                    .apply();
        }
    }

    /**
     * 重置计数（新的一天）
     */
    private void resetCount(String today) {
        // apply() writes to disk asynchronously, but the in-memory preferences show the new values
        // to the next read at once.
        prefs.edit()
                .putString(KEY_LAST_DATE, today)
                .putInt(KEY_VIEW_COUNT, 0)
                .apply();
    }

    /**
     * 获取每日最大查看次数
     */
    public int getMaxViewCount() {
        return MAX_VIEW_COUNT;
    }
}
