/*
 * Shows one article page in a full-screen WebView built in code, loading the URL passed in the
 * intent's "url" extra.
 */
package com.valmelia.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** 新闻详情：在 WebView 中打开 intent 的 url */
public class WebActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        // Keeps followed links inside this WebView.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
