package com.netease.npsdk.common.web;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.netease.npsdk.sh.customview.BaseActivity;
import com.netease.npsdk.utils.LogHelper;
import com.netease.npsdk.utils.ResourceUtils;

/**
 * Shows the page named by the "url" extra, such as an agreement or the third-party list, with no
 * bridge to the SDK. Links open inside the page; Back steps back through the page's history and
 * closes the screen at its start.
 */
public class WebActivity extends BaseActivity {

    private WebView mWebView;
    private ProgressBar mProgressBar;
    private TextView mTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getLayoutId(this, "ne_sh_webview_layout"));

        findViewById(ResourceUtils.getResourceId(this, "back")).setOnClickListener(this);
        mTitle = (TextView) findViewById(ResourceUtils.getResourceId(this, "title"));
        mProgressBar = (ProgressBar) findViewById(ResourceUtils.getResourceId(this, "progressbar"));
        mWebView = (WebView) findViewById(ResourceUtils.getResourceId(this, "ne_sh_webview"));

        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                mProgressBar.setProgress(newProgress);
                mProgressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                mTitle.setText(title);
            }
        });

        String url = getIntent().getStringExtra("url");
        LogHelper.log("WebActivity url=======>" + url);
        mWebView.loadUrl(url);
    }

    @Override
    public void onNoDoubleClick(View v) {
        if (v.getId() == ResourceUtils.getResourceId(this, "back")) {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public void onDestroy() {
        // Detached first: a WebView destroyed while still in the window keeps its window alive.
        ((ViewGroup) mWebView.getParent()).removeView(mWebView);
        mWebView.destroy();
        super.onDestroy();
    }
}
