/*
 * Starts a WeChat sign-in through the WeChat open SDK: each call builds an API client for
 * WXfg.APPID, registers the app, and either shows a "not installed" toast or sends an
 * authorization request tagged with a state string. The state of the last request actually sent is
 * kept in the shared static currentReqState.
 */
package com.netease.npsdk.usercenter.thirdlogin;

import android.content.Context;
import android.widget.Toast;

import com.netease.npsdk.pay.channel.WXfg;
import com.netease.npsdk.utils.ResourceUtils;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WeiXinLogin {

    /**
     * State string of the most recent request sent; it is set just before sendReq and left
     * unchanged when WeChat is not installed.
     */
    public static String currentReqState;

    public static final String STATE_LOGIN = "boltrend_sdk";

    public static final String STATE_BIND = "boltrend_sdk_bind";

    /**
     * Same steps as authLogin with the state fixed to STATE_LOGIN.
     */
    public void onLogin(Context activity) {

        IWXAPI msgApi = WXAPIFactory.createWXAPI(activity, WXfg.APPID, false);
        msgApi.registerApp(WXfg.APPID);
        if (!msgApi.isWXAppInstalled()) {
            Toast.makeText(activity, ResourceUtils.getString(activity, "toastmsg_wechatlogin_notinstalled"), Toast.LENGTH_LONG).show();
        } else {
            SendAuth.Req req = new SendAuth.Req();
            // The snsapi_userinfo scope asks WeChat for permission to read the user's profile, not
            // just an identity.
            req.scope = "snsapi_userinfo";
            req.state = STATE_LOGIN;
            currentReqState = STATE_LOGIN;

            msgApi.sendReq(req);
        }
    }

    public void authLogin(Context activity, String state) {
        IWXAPI msgApi = WXAPIFactory.createWXAPI(activity, WXfg.APPID, false);
        msgApi.registerApp(WXfg.APPID);
        if (!msgApi.isWXAppInstalled()) {
            Toast.makeText(activity, ResourceUtils.getString(activity, "toastmsg_wechatlogin_notinstalled"), Toast.LENGTH_LONG).show();
        } else {
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = state;
            currentReqState = state;

            msgApi.sendReq(req);
        }
    }
}
