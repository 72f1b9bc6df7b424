/*
 * Loads the URL from the "road" extra into a full-screen WebView, with JavaScript enabled and
 * links kept inside the view. When the "handbook" extra is 1 and the "ts" flag in the "code"
 * preferences is still true, it shows a tip about the table-of-contents button, whose "不再提示"
 * button is handled by PromptClickListener(0, this). The Back key walks the page history before
 * leaving the screen.
 */
package com.renritia.coderead.widget;

import dialog.AlertDialogHelper;
import common.PromptClickListener;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.renritia.coderead.R;

public class WebViewActivity extends AppCompatActivity {
    public WebView webView;
    public SharedPreferences prefs;
    /**
     * Stays 0 when the extra is absent, and 0 never triggers the tip.
     */
    public int handbookType = 0;

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.webview);

        Intent intent = getIntent();
        String road = intent.getStringExtra("road");
        handbookType = intent.getIntExtra("handbook", 0); // 获取手册类型

        webView = findViewById(R.id.webview);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadsImagesAutomatically(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of passing it to
        // a browser app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(road);

        // "ts" defaults to true, so the tip keeps appearing until something stores false under
        // that key.
        prefs = getSharedPreferences("code", MODE_PRIVATE);

        // 未关闭提示且手册类型为 1 时显示使用提示
        if (prefs.getBoolean("ts", true) && handbookType == 1) {
            AlertDialogHelper.builder(this)
                    .setTitle("📖 使用提示")
                    .setMessage("点击右上角的目录按钮可以快速浏览章节\n\n方便您快速定位到想要查看的内容")
                    .setIcon(R.mipmap.mulu)
                    .setPositiveButton("知道了", null)
                    .setNegativeButton("不再提示", new PromptClickListener(0, this))
                    .show();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Back steps through the page history first and closes the
        // activity only when there is none.
        if (keyCode == KeyEvent.KEYCODE_BACK && this.webView.canGoBack()) {
            this.webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, keyEvent);
    }


}
