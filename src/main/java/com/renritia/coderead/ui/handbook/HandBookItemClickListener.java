/*
 * Opens one of two screens for a handbook row: mode 1 loads the row's url in WebViewActivity, and
 * any other mode opens GitHubActivity with the row's name.
 */
package com.renritia.coderead.ui.handbook;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.renritia.coderead.ui.github.GitHubActivity;
import com.renritia.coderead.utils.StorageUtil;
import com.renritia.coderead.widget.WebViewActivity;

public class HandBookItemClickListener implements View.OnClickListener {
    private static String PACKAGE_NAME = "com.renritia.coderead";
    private static String HANDBOOKS_DIR = StorageUtil.getHandbooksDir();

    String name;
    Activity activity;
    int mode;
    String url;

    public HandBookItemClickListener(String name, Activity activity, int mode, String url) {
        this.name = name;
        this.activity = activity;
        this.mode = mode;
        this.url = url;
    }

    @Override
    public void onClick(View view) {
        // The adapter passes mode 1 for the basic image, so that image opens the tutorial page.
        if (mode == 1) {
            Intent intent = new Intent(activity, WebViewActivity.class);
            intent.putExtra("road", url);
            intent.putExtra("handbook", 1);
            activity.startActivity(intent);
        } else {
            // This branch runs for every mode except 1, which in the adapter means the code image
            // (mode 2), and only the name is passed on, not the url.
            Intent intent = new Intent(activity, GitHubActivity.class);
            intent.putExtra("name", name);
            activity.startActivity(intent);
        }
    }
}
