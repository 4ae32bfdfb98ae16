/*
 * Shows the page named by the "web_url" intent extra in a WebView with JavaScript and file and
 * content access enabled. A progress bar is visible while each page loads, and back presses walk
 * the WebView's history before leaving the activity.
 */
package com.hd.fashion;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.hd.fashion.ah.Logger;
import com.hd.fashion.nameart.dpandstatus.R;

public class WebViewActivity extends LocalBaseActivity {

    private ProgressBar progressBar;
    private WebView webView;
    private String webUrl;
    private String TAG = "WebViewActivity";

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_url);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        // Without a "web_url" extra the activity is finished.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("web_url")) {
            webUrl = getIntent().getExtras().getString("web_url");
        } else {
            finish();
        }

        ImageView ivClose = findViewById(R.id.img_cancel);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        progressBar = findViewById(R.id.progressBar);
        webView = findViewById(R.id.webview);

        webView.getSettings().setJavaScriptEnabled(true);
        // Setting a WebViewClient keeps link navigation inside this WebView rather than handing it
        // to another app.
        webView.setWebViewClient(new PageWebViewClient());
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        Logger.debug(TAG, "web_url:" + webUrl);
        webView.loadUrl(webUrl);
    }

    @Override
    public void onBackPressed() {
        // Back steps through the page history first and closes the activity only from the first
        // page.
        if (webView.canGoBack()) {
            webView.goBack();
        } else
            super.onBackPressed();
    }

    private class PageWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, final String url, Bitmap favicon) {
            progressBar.setVisibility(View.VISIBLE);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            progressBar.setVisibility(View.GONE);
            super.onPageFinished(view, url);
            Logger.debug(TAG, "onPageFinished url:" + url);
        }
    }

}
