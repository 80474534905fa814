/*
 * Builds a tip dialog whose text is fixed in newInstance and whose two buttons share endLogin. The
 * raw message and the scene travel in the arguments and are copied into fields by initArguments.
 * endLogin chooses by scene how much UI to take down, sends the close broadcast, then reports the
 * failure.
 */
package com.netease.npsdk.sh.login;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.netease.npsdk.base.NPConst;
import com.netease.npsdk.sh.customview.TipDialogFragment;
import com.netease.npsdk.usercenter.NPUserCenter;
import com.netease.npsdk.utils.BoltrendLoginUtils;
import com.netease.npsdk.utils.LogHelper;
import com.netease.npsdk.utils.ResourceUtils;

/**
 * Tip showing the server's ban message for a refused login (result 3113). Its confirm and close
 * buttons end that login attempt: the login listener gets loginFail with the message. In the
 * login-window scene ("auto_login", used for both automatic and manual logins) only this tip is
 * dismissed, so the login window under it stays for another account; in any other scene every
 * SDK dialog is closed.
 */
public class NeUserBannedTipFragment extends TipDialogFragment {

    private static final String ARG_MSG = "msg";
    private static final String ARG_SCENE = "scene";
    private static final String ARG_TEXT = "text";

    private String mMsg;
    private String mScene;

    /**
     * An empty server message is shown as the generic banned text.
     */
    public static NeUserBannedTipFragment newInstance(Context context, String msg, String scene) {
        NeUserBannedTipFragment fragment = new NeUserBannedTipFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARG_MSG, msg);
        bundle.putString(ARG_SCENE, scene);
        // The raw message is stored as well, so the listener gets exactly what the server sent,
        // even when it is empty and the tip shows the generic text.
        bundle.putString(ARG_TEXT, TextUtils.isEmpty(msg)
                ? ResourceUtils.getString(context, "ne_sh_current_account_is_banned") : msg);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initArguments(Bundle arguments) {
        // Missing arguments read as empty strings, so mScene is never null and a missing scene
        // never matches in endLogin.
        mMsg = arguments.getString(ARG_MSG, "");
        mScene = arguments.getString(ARG_SCENE, "");
        getConfig().setTextContent(arguments.getString(ARG_TEXT));
    }

    @Override
    protected void onConfirmClick() {
        endLogin();
    }

    @Override
    protected void onCloseClick() {
        endLogin();
    }

    private void endLogin() {
        LogHelper.log("user banned, scene: " + mScene);
        if (NPConst.Scene.AUTO_LOGIN.equals(mScene)) {
            dismissAllowingStateLoss();
        } else {
            close();
        }
        BoltrendLoginUtils.sendWXCloseBroadcast(getActivity());
        // loginFail comes last, after the windows and the broadcast, with the raw and possibly
        // empty message.
        NPUserCenter.instance().getLoginListener().loginFail(mMsg);
    }
}
