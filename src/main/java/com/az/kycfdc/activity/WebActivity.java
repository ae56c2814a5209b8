/*
 * Opens a web page inside the app. onCreate sets the optional title, turns on JavaScript and loads
 * the URL extra. The on-screen back arrow closes the screen at once, while the system back key
 * first steps back through the pages visited.
 */
package com.az.kycfdc.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.az.kycfdc.R;

/**
 * Shows the page of extra "activity_url" (a String, or a CharSequence from BickActivityAdapter)
 * with the title of extra "activity_title" when one is given, and a back button.
 */
public class WebActivity extends BaseActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        // The activity itself is the click listener, and onClick below finishes it.
        findViewById(R.id.image_back).setOnClickListener(this);
        String title = getIntent().getStringExtra("activity_title");
        if (title != null) {
            ((TextView) findViewById(R.id.text_title)).setText(title);
        }
        webView = (WebView) findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // Without a WebViewClient, links would be handed to an outside browser; with it they load
        // in this view.
        webView.setWebViewClient(new WebViewClient());
        // Reading the extra as a CharSequence accepts both a String and any other CharSequence.
        // With no URL, the view stays blank.
        CharSequence url = getIntent().getCharSequenceExtra("activity_url");
        if (url != null) {
            webView.loadUrl(url.toString());
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.image_back) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
