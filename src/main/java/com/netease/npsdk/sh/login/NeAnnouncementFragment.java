/*
 * Loads the announcement URL in a WebView with JavaScript and DOM storage turned on. Outside
 * touches and the back key are blocked, so the close button is the only way out. Closing writes
 * four per-user SharedPreferences entries and dismisses the dialog. It then opens
 * NeLoginPromptFragment when LoginCommon.isPopVisitorBindTip says the prompt is due, or otherwise
 * calls the static finishLogin.
 */
package com.netease.npsdk.sh.login;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.netease.npsdk.sh.customview.BaseFragment;
import com.netease.npsdk.sh.login.bean.LoginInfo;
import com.netease.npsdk.sh.tool.ToastUtils;
import com.netease.npsdk.usercenter.NPUserCenter;
import com.netease.npsdk.usercenter.NPUserInfo;
import com.netease.npsdk.usercenter.info.UserInfo;
import com.netease.npsdk.utils.IUtils;
import com.netease.npsdk.utils.LogHelper;
import com.netease.npsdk.utils.ResourceUtils;

/**
 * The announcement page (LoginInfo.mAnnouncementUrl) shown after a login. Closing it records, per
 * user id, what LoginCommon.processShowAnnouncement reads next time (seen flag, version, time,
 * closed), then the login goes on: the guest bind prompt when it is due, else the login completes.
 */
public class NeAnnouncementFragment extends BaseFragment {

    private WebView mWebView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(ResourceUtils.getLayoutId(getActivity(), "ne_announcement_fragment"), container);
        // Outside touches are ignored so the dialog cannot close without the close handler's
        // bookkeeping and the next login step.
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true consumes the back key; any other key returns false and gets the
                // dialog's normal handling.
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
        initView(rootView);
        return rootView;
    }

    private void initView(View rootView) {
        View close = rootView.findViewById(ResourceUtils.getResourceId(getActivity(), "img_btn_close"));
        close.setOnClickListener(this);
        mWebView = rootView.findViewById(ResourceUtils.getResourceId(getActivity(), "web_view"));
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        // Links open inside the announcement instead of leaving the game for a browser.
        mWebView.setWebViewClient(new WebViewClient());
        LogHelper.log("announcement url: " + LoginInfo.mAnnouncementUrl);
        mWebView.loadUrl(LoginInfo.mAnnouncementUrl);
    }

    @Override
    public void onNoDoubleClick(View view) {
        if (view.getId() == ResourceUtils.getResourceId(getActivity(), "img_btn_close")) {
            // Taken before dismissing, because getActivity returns null once the fragment has been
            // detached.
            Activity activity = getActivity();
            // Recorded before anything else, so the announcement counts as seen even if the
            // following step fails.
            recordClosed(activity);
            dismissAllowingStateLoss();
            if (LoginCommon.isPopVisitorBindTip(activity)) {
                NeLoginPromptFragment loginPromptFragment = new NeLoginPromptFragment();
                loginPromptFragment.show(activity.getFragmentManager(), "NeLoginPromptFragment");
            } else {
                finishLogin(activity);
            }
        }
    }

    private void recordClosed(Context context) {
        // Each file is keyed by the user id as text, so every user on the device has separate
        // entries; closing again overwrites them.
        String userId = String.valueOf(UserInfo.getUserId());
        context.getSharedPreferences("Announcement", Context.MODE_PRIVATE)
                .edit().putBoolean(userId, true).apply();
        context.getSharedPreferences("AnnouncementVersion", Context.MODE_PRIVATE)
                .edit().putLong(userId, LoginInfo.mAnnouncementVersion).apply();
        context.getSharedPreferences("AnnouncementTime", Context.MODE_PRIVATE)
                .edit().putLong(userId, System.currentTimeMillis()).apply();
        context.getSharedPreferences("closeAnnount", Context.MODE_PRIVATE)
                .edit().putBoolean(userId, true).apply();
    }

    /**
     * Completes the login of the current UserInfo: sets the login flag, hands the user to the
     * login listener and shows the welcome toast (which also closes the login windows).
     */
    public static void finishLogin(Activity activity) {
        // The flag is set before the listener runs, so any code the listener calls already sees
        // the user as logged in.
        IUtils.setLoginFlag(true);
        NPUserInfo userInfo = new NPUserInfo(UserInfo.getUserId(), UserInfo.getUserName(),
                UserInfo.getSessionId(), UserInfo.getExtend());
        // getLoginListener's result is used without a null check, so a login listener must have
        // been set before any login completes.
        NPUserCenter.instance().getLoginListener().loginSuccess(userInfo);
        ToastUtils.getInstance(activity).show();
    }

    @Override
    public void onDestroyView() {
        // Detached first: a WebView must not be destroyed while it is still in a window.
        ((ViewGroup) mWebView.getParent()).removeView(mWebView);
        // Releases the WebView's internal resources; it must not be used after this call.
        mWebView.destroy();
        // Called last, after the WebView has been removed and destroyed.
        super.onDestroyView();
    }
}
