/*
 * Runs the base Application setup on process start, then initializes the TokenManager singleton
 * with this application.
 */
package com.renritia.coderead;

import android.app.Application;

import com.renritia.coderead.network.TokenManager;

public class CodereadApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        // 初始化 Token 管理器
        TokenManager.getInstance().init(this);
    }
}
