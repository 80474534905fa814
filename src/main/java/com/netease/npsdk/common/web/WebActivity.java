/*
 * onCreate calls the hooks in a fixed order: layoutName, webViewName, setUpPage, then pageUrl. A
 * subclass's setUpPage therefore always finds the views and settings in place and runs before the
 * first load. JavaScript and DOM storage are on for every page.
 */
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
 *
 * <p>The SDK's other web screens extend it and override the hooks: the layout and the WebView's id
 * in it, {@link #setUpPage()}, {@link #pageUrl()} and {@link #canGoBack()}.
 */
public class WebActivity extends BaseActivity {

    protected WebView mWebView;
    protected TextView mTitle;
    private ProgressBar mProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must hold views named "back", "title" and the webViewName id; a missing one
        // comes back null and fails on first use.
        setContentView(ResourceUtils.getLayoutId(this, layoutName()));

        findViewById(ResourceUtils.getResourceId(this, "back")).setOnClickListener(this);
        mTitle = (TextView) findViewById(ResourceUtils.getResourceId(this, "title"));
        mWebView = (WebView) findViewById(ResourceUtils.getResourceId(this, webViewName()));

        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // A WebViewClient that overrides nothing makes the WebView load clicked links itself
        // instead of handing them to a browser.
        mWebView.setWebViewClient(new WebViewClient());
        setUpPage();

        String url = pageUrl();
        LogHelper.log(getClass().getSimpleName() + " url=======>" + url);
        mWebView.loadUrl(url);
    }

    protected String layoutName() {
        return "ne_sh_webview_layout";
    }

    protected String webViewName() {
        return "ne_sh_webview";
    }

    /**
     * Runs before the page loads. Here the "progressbar" follows the loading and the title bar
     * shows the page's title.
     */
    protected void setUpPage() {
        // mProgressBar is set only here and read only by this client, so a subclass that overrides
        // setUpPage without calling it drops both together.
        mProgressBar = (ProgressBar) findViewById(ResourceUtils.getResourceId(this, "progressbar"));
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                mProgressBar.setProgress(newProgress);
                // Shown while the page loads and hidden when it is done: 40 leaves it visible, 100
                // hides it.
                mProgressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                mTitle.setText(title);
            }
        });
    }

    protected String pageUrl() {
        return getIntent().getStringExtra("url");
    }

    /**
     * Whether Back steps back in the page rather than closing the screen.
     */
    protected boolean canGoBack() {
        return mWebView.canGoBack();
    }

    @Override
    public void onNoDoubleClick(View v) {
        // The on-screen back button takes the same path as the system Back key.
        if (v.getId() == ResourceUtils.getResourceId(this, "back")) {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        // Subclasses change where Back stops by overriding canGoBack.
        if (canGoBack()) {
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
