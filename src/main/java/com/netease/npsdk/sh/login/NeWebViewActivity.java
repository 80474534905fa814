package com.netease.npsdk.sh.login;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.netease.npsdk.base.NPConst;
import com.netease.npsdk.sh.customview.BaseActivity;
import com.netease.npsdk.tracking.CommonParams;
import com.netease.npsdk.utils.LogHelper;
import com.netease.npsdk.utils.ResourceUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's own web pages (account management, binding, help, customer service) with
 * BoltrendJSAPI attached as window.BoltrendJSAPI.
 *
 * <p>Extras: "url" is the page. Every other extra except "hasBindCallback" (a boolean that
 * BoltrendJSAPI gets: true makes a completed bind end the page with result code 30 instead of
 * RESULT_OK) is passed to the page as a query parameter, e.g. "type", "scene", "template",
 * "bind", "customerService".
 */
public class NeWebViewActivity extends BaseActivity {

    public static final String JS_INTERFACE_NAME = "BoltrendJSAPI";
    public static final String EXTRA_HAS_BIND_CALLBACK = "hasBindCallback";

    /**
     * Cleared by the page once stepping back through it makes no sense (a password was set or an
     * account bound); Back then closes the screen. Written on the page's JavaScript thread.
     */
    public volatile boolean mCanWebGoBack = true;
    /**
     * Set by the page when it finished binding an account.
     */
    public volatile boolean finishAccountBind = false;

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
        boolean hasBindCallback = getIntent().getBooleanExtra(EXTRA_HAS_BIND_CALLBACK, false);
        mWebView.addJavascriptInterface(new BoltrendJSAPI(this, hasBindCallback), JS_INTERFACE_NAME);

        String url = pageUrl();
        LogHelper.log("NeWebViewActivity url=======>" + url);
        mWebView.loadUrl(url);
    }

    /**
     * The "url" extra with the other extras appended as query parameters.
     */
    private String pageUrl() {
        Bundle extras = getIntent().getExtras();
        Uri.Builder builder = Uri.parse(extras.getString("url")).buildUpon();
        for (String key : extras.keySet()) {
            if (!"url".equals(key) && !EXTRA_HAS_BIND_CALLBACK.equals(key)) {
                builder.appendQueryParameter(key, String.valueOf(extras.get(key)));
            }
        }
        return builder.build().toString();
    }

    /**
     * What the page attaches to the events it tracks: the common tracking parameters plus the
     * "scene" extra when one was given. Called on the page's JavaScript thread.
     */
    public String getEventInfo() {
        JSONObject json = CommonParams.INSTANCE.getJson();
        String scene = getIntent().getStringExtra(NPConst.ExtraName.SCENE);
        if (scene != null) {
            try {
                json.put(NPConst.ExtraName.SCENE, scene);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return json.toString();
    }

    @Override
    public void onNoDoubleClick(View v) {
        if (v.getId() == ResourceUtils.getResourceId(this, "back")) {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        if (!finishAccountBind && mCanWebGoBack && mWebView.canGoBack()) {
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
