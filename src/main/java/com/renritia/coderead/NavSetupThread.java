/*
 * Holds the bottom navigation views and, when run, attaches one click listener to each of the four
 * tab layouts and to the central add button. Each listener keeps a reference back to this object
 * to reach the shared icons, labels and MainActivity. The activity's fragmentManager is assigned
 * here before any listener is installed, so a tab click always finds it set.
 */
package com.renritia.coderead;

import android.os.Build;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

public final class NavSetupThread extends Thread {
    public final LinearLayout homeLayout;
    public final ImageView homeIcon;
    public final TextView homeText;
    public final ImageView codeIcon;
    public final ImageView handBookIcon;
    public final ImageView settingsIcon;
    public final LinearLayout codeLayout;
    public final LinearLayout handBookLayout;
    public final LinearLayout settingsLayout;
    /**
     * Every listener reaches the activity's fragment manager, nav labels and add button through
     * this field.
     */
    public final MainActivity activity;

    public NavSetupThread(MainActivity activity, LinearLayout homeLayout, ImageView homeIcon, TextView homeText,
                   ImageView codeIcon, ImageView handBookIcon, ImageView settingsIcon,
                   LinearLayout codeLayout, LinearLayout handBookLayout, LinearLayout settingsLayout) {
        this.activity = activity;
        this.homeLayout = homeLayout;
        this.homeIcon = homeIcon;
        this.homeText = homeText;
        this.codeIcon = codeIcon;
        this.handBookIcon = handBookIcon;
        this.settingsIcon = settingsIcon;
        this.codeLayout = codeLayout;
        this.handBookLayout = handBookLayout;
        this.settingsLayout = settingsLayout;
    }

    /**
     * The annotation marks run as needing API level 29 (Q), so callers have to ensure that level.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.Q)
    public void run() {
        super.run();
        // Must come before the setOnClickListener calls below, because each tab listener begins a
        // transaction on this field.
        activity.fragmentManager = activity.activity.getFragmentManager();

        // 首页
        HomeNavClickListener homeListener = new HomeNavClickListener(this);
        homeLayout.setOnClickListener(homeListener);

        // 代码浏览
        CodeNavClickListener codeListener = new CodeNavClickListener(this);
        codeLayout.setOnClickListener(codeListener);

        // 学习手册
        HandBookNavClickListener handBookListener = new HandBookNavClickListener(this);
        handBookLayout.setOnClickListener(handBookListener);

        // 设置
        SettingsNavClickListener settingListener = new SettingsNavClickListener(this);
        settingsLayout.setOnClickListener(settingListener);

        // 中间添加按钮
        activity.addFab.setOnClickListener(new AddProjectClickListener(this));
    }
}
