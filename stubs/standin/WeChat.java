/*
 * Stand-in for WeChat, the app (package com.tencent.mm), and its open platform's auth codes. The
 * real WeChat open SDK starts WeChat with a request (IWXAPI.sendReq); answer() takes that intent,
 * plays the player and answers through the SDK's own channel (MMessageActV2, as WeChat) at the
 * calling app's entry activity, which hands it to IWXAPI.handleIntent:
 * - an auth request (SendAuth): the player signed in as signedIn approves (a new code for that
 *   account, which redeem() gives back once, as WeChat's server does to the game's server) or,
 *   when userApproves is false, refuses it (ERR_AUTH_DENIED);
 * - a payment (PayReq): answered with payErrCode, cancelled by default; only a test sets another
 *   answer (ERR_COMM failed, ERR_OK paid).
 * What only the device can do (installing the package, handing over the started intents) is the
 * host's.
 */
package standin;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class WeChat {
    public static final String PACKAGE = "com.tencent.mm";
    /** The application meta-data where the SDK reads the class that takes a payment. */
    public static final String PAY_ENTRY_KEY = "com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME";
    public static final String PAY_ENTRY = "com.tencent.mm.plugin.base.stub.WXPayEntryActivity";

    public static volatile String signedIn = "wxid_player";
    public static volatile boolean userApproves = true;
    public static volatile int payErrCode = BaseResp.ErrCode.ERR_USER_CANCEL;

    /** The auth codes handed out and not redeemed yet, to their WeChat account. */
    private static final Map<String, String> codes = Collections.synchronizedMap(new HashMap<String, String>());

    /** The WeChat account of an auth code it handed out, once; null for any other code. */
    public static String redeem(String code) {
        // Codes here never expire and stay until redeemed, unlike WeChat's server, where an auth
        // code lapses a few minutes after it is handed out.
        return code == null ? null : codes.remove(code);
    }

    /** Answers the request the SDK started (on device, the intent that opened WeChat). */
    public static void answer(Context device, Intent request) {
        Bundle extras = request.getExtras();
        String caller = extras.getString("_mmessage_appPackage");
        BaseResp resp;
        String entry;
        // Every request whose command type is not an auth is answered here as a payment, unlike
        // WeChat, which also takes other requests such as sharing a message (SendMessageToWX).
        if (extras.getInt("_wxapi_command_type") == ConstantsAPI.COMMAND_SENDAUTH) {
            SendAuth.Req req = new SendAuth.Req(extras);
            SendAuth.Resp auth = new SendAuth.Resp();
            auth.state = req.state;
            auth.transaction = req.transaction;
            if (userApproves) {
                auth.code = UUID.randomUUID().toString();
                codes.put(auth.code, signedIn);
            } else {
                auth.errCode = BaseResp.ErrCode.ERR_AUTH_DENIED;
            }
            Log.i("WeChat", signedIn + (userApproves ? " approves " : " refuses ") + caller + ", state " + req.state);
            resp = auth;
            entry = ".wxapi.WXEntryActivity";
        } else {
            PayReq req = new PayReq();
            req.fromBundle(extras);
            PayResp pay = new PayResp();
            pay.prepayId = req.prepayId;
            pay.extData = req.extData;
            pay.transaction = req.transaction;
            pay.errCode = payErrCode;
            Log.i("WeChat", "payment " + req.prepayId + " of " + caller + " answered " + payErrCode);
            resp = pay;
            entry = ".wxapi.WXPayEntryActivity";
        }
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = caller;
        args.targetClassName = caller + entry;
        args.content = "weixin://sendresp";
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        args.bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        MMessageActV2.send(new ContextWrapper(device) {
            @Override
            public String getPackageName() {
                return PACKAGE;
            }
        }, args);
    }
}
