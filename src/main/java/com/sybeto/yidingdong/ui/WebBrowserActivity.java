/*
 * Takes a title and a URL as intent extras from newInstance, shows the title in the header, and
 * loads the URL into a WebView with JavaScript enabled. A plain WebViewClient keeps navigation
 * inside the view, and onBackPressed steps back through the page history before leaving the
 * screen.
 */
package com.sybeto.yidingdong.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.sybeto.common.base.BaseActivity;
import com.sybeto.yidingdong.R;

/**
 * Shows a web page in the app; links open in the same view and back goes back in its history.
 */
public class WebBrowserActivity extends BaseActivity {
    private static final String EXTRA_TITLE = "EXTRA_TITLE";
    private static final String EXTRA_URL = "EXTRA_URL";
    /**
     * Kept as a field so onBackPressed can check its history.
     */
    private WebView webView;

    public static void newInstance(Context context, String title, String url) {
        Intent intent = new Intent(context, WebBrowserActivity.class);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_URL, url);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_browser);
        ((TextView) findViewById(R.id.title)).setText(getIntent().getStringExtra(EXTRA_TITLE));
        findViewById(R.id.nav).setOnClickListener(v -> finish());
        webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // Without a WebViewClient, link taps would be handed to an outside browser; the default
        // client loads them in this view instead.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }

    @Override
    public void onBackPressed() {
        // The activity finishes only when the page history has nothing left to go back to.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
