/*
 * Shows a WebView with a back control that finishes the activity. It loads the URL from the
 * intent_adwebview_url extra once, in onCreate.
 */
package com.smart.jjadsdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.smart.jjadsdk.R;
import com.smart.jjadsdk.debug.AppLogger;

/**
 * 广告落地页：在 WebView 中打开 intent_adwebview_url
 */
public class SmartInfoDetailActivity extends Activity {

    private static final String TAG = "SmartInfoDetailActivity";

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.smart_jjad_activity_detail);
        webView = findViewById(R.id.ad_web_view);
        // JavaScript is enabled so the landing page's scripts can run.
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing URLs
        // to another app.
        webView.setWebViewClient(new WebViewClient());
        findViewById(R.id.ad_web_view_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        String url = getIntent().getStringExtra("intent_adwebview_url");
        AppLogger.logDebug(TAG, "loadUrl " + url);
        webView.loadUrl(url);
    }
}
