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
    public String[] list;
    public EditText ed;
    public WebView wb;
    public TextView go;
    public String listitem;

    public void loading() {
        list = getResources().getStringArray(R.array.ht);
        final Spinner sp = ((Spinner) findViewById(R.id.ht));
        sp.setOnItemSelectedListener(new LinkSpinnerSelectListener(LinkActivity.this));
        // The spinner's first entry is the default before any selection is made.
        listitem = list[0];
        wb = (WebView) findViewById(R.id.wb);
        WebSettings set = wb.getSettings();
        set.setJavaScriptEnabled(true);
        set.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        set.setUseWideViewPort(true);
        set.setLoadsImagesAutomatically(true);
        // A plain WebViewClient keeps link navigation inside this WebView.
        wb.setWebViewClient(new WebViewClient());
        ed = (EditText) findViewById(R.id.ed);
        go = (TextView) findViewById(R.id.go);
        wb.loadUrl("https://github.com/kbiakov/CodeView-Android");
        go.setOnClickListener(new LinkLoadClickListener(this));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.linkzip);
        loading();
    }
}
