/*
 * Opens a web page whose address is built from the intent's extras and gives it a JavaScript
 * bridge bound to this activity. The page sets the two flags, which canGoBack reads so that Back
 * leaves the screen instead of stepping back through history. The page can also fetch
 * getEventInfo.
 */
package com.netease.npsdk.sh.login;

import android.net.Uri;
import android.os.Bundle;

import com.netease.npsdk.base.NPConst;
import com.netease.npsdk.common.web.WebActivity;
import com.netease.npsdk.tracking.CommonParams;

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
public class NeWebViewActivity extends WebActivity {

    private static final String JS_INTERFACE_NAME = "BoltrendJSAPI";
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

    @Override
    protected void setUpPage() {
        super.setUpPage();
        // Read here for the bridge; pageUrl leaves this key out of the query.
        boolean hasBindCallback = getIntent().getBooleanExtra(EXTRA_HAS_BIND_CALLBACK, false);
        mWebView.addJavascriptInterface(new BoltrendJSAPI(this, hasBindCallback), JS_INTERFACE_NAME);
    }

    /**
     * The "url" extra with the other extras appended as query parameters.
     */
    @Override
    protected String pageUrl() {
        Bundle extras = getIntent().getExtras();
        Uri.Builder builder = Uri.parse(extras.getString("url")).buildUpon();
        for (String key : extras.keySet()) {
            if (!"url".equals(key) && !EXTRA_HAS_BIND_CALLBACK.equals(key)) {
                // Values go through String.valueOf, so a boolean true becomes "true" and a null
                // value becomes "null". For example, extras url, type "x" and hasBindCallback true
                // give the url with "?type=x" added.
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
        // Without the extra the common parameters go out unchanged.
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
    protected boolean canGoBack() {
        // A finished bind or a cleared mCanWebGoBack makes this false whatever the history holds.
        return !finishAccountBind && mCanWebGoBack && super.canGoBack();
    }
}
