/*
 * Shows web pages inside the app. loading() reads the R.array.ht strings into urlPrefixes,
 * defaults urlPrefix to the first one, sets up the WebView and opens a fixed start page. The
 * spinner and go button get listener objects built with this activity, which can reach the public
 * fields. onCreate sets the linkzip layout first, since loading() looks its views up there.
 */
package com.renritia.coderead;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * 配置WebView，加载页面
 */
public class LinkActivity extends AppCompatActivity {
    public String[] urlPrefixes;
    public EditText urlInput;
    public WebView webView;
    public TextView go;
    public String urlPrefix;

    public void loading() {
        urlPrefixes = getResources().getStringArray(R.array.ht);
        final Spinner sp = findViewById(R.id.ht);
        sp.setOnItemSelectedListener(new LinkSpinnerSelectListener(LinkActivity.this));
        urlPrefix = urlPrefixes[0];
        webView = findViewById(R.id.wb);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setUseWideViewPort(true);
        settings.setLoadsImagesAutomatically(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        urlInput = findViewById(R.id.ed);
        go = findViewById(R.id.go);
        webView.loadUrl("https://github.com/kbiakov/CodeView-Android");
        go.setOnClickListener(new LinkLoadClickListener(this));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.linkzip);
        loading();
    }
}
