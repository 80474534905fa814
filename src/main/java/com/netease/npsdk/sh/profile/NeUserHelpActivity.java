package com.netease.npsdk.sh.profile;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.netease.npsdk.sh.customview.BaseActivity;
import com.netease.npsdk.sh.login.bean.LoginInfo;
import com.netease.npsdk.utils.LogHelper;
import com.netease.npsdk.utils.ResourceUtils;

/**
 * Shows one of the documents from the init config. The boolean extra "protocol" picks the user
 * agreement, "private" the privacy policy; otherwise ("underage") the children's privacy policy.
 */
public class NeUserHelpActivity extends BaseActivity {

    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getLayoutId(this, "ne_sh_user_help"));

        findViewById(ResourceUtils.getResourceId(this, "back")).setOnClickListener(this);
        TextView title = (TextView) findViewById(ResourceUtils.getResourceId(this, "title"));
        mWebView = (WebView) findViewById(ResourceUtils.getResourceId(this, "help_web"));

        String url;
        if (getIntent().getBooleanExtra("protocol", false)) {
            url = LoginInfo.mAgreeMentUrl;
            title.setText(ResourceUtils.getString(this, "user_protocol_title"));
        } else if (getIntent().getBooleanExtra("private", false)) {
            url = LoginInfo.mPrivacyUrl;
            title.setText(ResourceUtils.getString(this, "user_policy_title"));
        } else {
            url = LoginInfo.mUnderAgeUrl;
            title.setText(ResourceUtils.getString(this, "user_under_title"));
        }

        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        mWebView.setWebViewClient(new WebViewClient());
        LogHelper.log("NeUserHelpActivity url=======>" + url);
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
