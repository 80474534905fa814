/*
 * Receives the intent WeChat opens with its answer, passes it to the WeChat API and acts on the
 * answer in onResp. The match against WeiXinLogin.currentReqState decides the path. No match
 * closes the screen, the bind state goes to bind, and any other matching state is a login handed
 * to BoltrendLoginUtils. The close receiver lives from onCreate to onDestroy, and bind's outcome
 * leaves through sendAndFinish as a broadcast kept inside this app.
 */
package com.jalrerex.sumikkofarm.wxapi;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.netease.npsdk.base.LoginConst;
import com.netease.npsdk.base.NPConst;
import com.netease.npsdk.pay.channel.WXfg;
import com.netease.npsdk.sh.tool.HttpCallback;
import com.netease.npsdk.sh.tool.HttpUtils;
import com.netease.npsdk.usercenter.thirdlogin.WeiXinLogin;
import com.netease.npsdk.utils.BoltrendLoginUtils;
import com.netease.npsdk.utils.LogHelper;
import com.netease.npsdk.utils.ResourceUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Where WeChat answers an auth request (WeiXinLogin). An answer whose state is the request's
 * (WeiXinLogin.currentReqState) is a login, which this screen runs and stays open for until
 * CLOSE_WX, or a bind, whose code goes to the account agent's "/user/bindWechat" before the bind
 * screen hears WX_BIND_SUCCESS or WX_BIND_FAILED.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the intent is handled and unregistered in onDestroy, so a close
        // broadcast reaches the screen for as long as it exists.
        registerReceiver(closeReceiver, new IntentFilter(NPConst.WX_CLOSE));
        api = WXAPIFactory.createWXAPI(this, WXfg.APPID, false);
        // An intent that is not WeChat's answer closes the screen.
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stored as the current intent so getIntent returns the latest answer; the api object from
        // onCreate handles it.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        // WeChat's own requests are not served; the screen just closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        LogHelper.log("WXEntryActivity onResp type=" + resp.getType() + " errCode=" + resp.errCode);
        // Only an auth answer carries a state. Any other answer, or a null currentReqState, fails
        // the match and closes the screen.
        String state = resp instanceof SendAuth.Resp ? ((SendAuth.Resp) resp).state : null;
        if (state == null || !state.equals(WeiXinLogin.currentReqState)) {
            finish();
        } else if (WeiXinLogin.STATE_BIND.equals(state)) {
            bind((SendAuth.Resp) resp);
        } else if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            BoltrendLoginUtils.getInstance().onLogin(this, "", ((SendAuth.Resp) resp).code,
                    LoginConst.LOGIN_TYPE_WX, NPConst.Scene.NO_AUTO_LOGIN);
        } else {
            // Refused or cancelled: ended as a failed login.
            BoltrendLoginUtils.getInstance().loginFail(this, ResourceUtils.getString(this, "toastmsg_wechatlogin_fail"));
        }
    }

    /**
     * Binds the WeChat account of the code to the logged-in user: {"code"} to "/user/bindWechat".
     */
    private void bind(SendAuth.Resp resp) {
        // A refused or cancelled bind fails at once, without calling the server.
        if (resp.errCode != BaseResp.ErrCode.ERR_OK) {
            sendAndFinish(NPConst.WX_BIND_FAILED);
            return;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("code", resp.code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpUtils.acAgentHttpPost("/user/bindWechat", json.toString(), new HttpCallback() {
            @Override
            public void onNetworkSuccess(String body) {
                JSONObject reply;
                try {
                    reply = new JSONObject(body);
                } catch (JSONException e) {
                    // An unreadable body becomes an empty object whose status reads 0, so it
                    // reports failure; only status 200 counts as bound.
                    reply = new JSONObject();
                }
                LogHelper.log("bindWechat: " + reply.optInt("status") + " " + reply.optString("message"));
                sendAndFinish(reply.optInt("status") == 200 ? NPConst.WX_BIND_SUCCESS : NPConst.WX_BIND_FAILED);
            }

            @Override
            public void onNetworkFailure(String info) {
                sendAndFinish(NPConst.WX_BIND_FAILED);
            }
        });
    }

    private void sendAndFinish(String action) {
        Intent intent = new Intent(action);
        // setPackage limits delivery to this app's receivers, and the screen closes after every
        // bind outcome.
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
        finish();
    }

    private final BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onDestroy() {
        unregisterReceiver(closeReceiver);
        super.onDestroy();
    }
}
