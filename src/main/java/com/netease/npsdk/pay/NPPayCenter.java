/*
 * Keeps one current order in a singleton. payInfo, orderKind and payListener are set by pay,
 * setPayInfo or the recharges and read later by payWith and the callbacks, so one payment is in
 * flight at a time. A goods payment runs pay, the server's pay check when anti-addiction is on,
 * payNoCheck, payWith with its POST to "/pay/order", and finally payWeChat. init must run first,
 * because payWeChat uses the WeChat API object it creates. Failures found here go through fail;
 * WeChat's cancel and failure come back as broadcasts to wxPayReceiver.
 */
package com.netease.npsdk.pay;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.widget.Toast;

import com.netease.npsdk.base.NPConst;
import com.netease.npsdk.helper.NPInfoListener;
import com.netease.npsdk.helper.NPPayInfo;
import com.netease.npsdk.pay.channel.WXfg;
import com.netease.npsdk.sh.heartbeat.AntiAddictionCallback;
import com.netease.npsdk.sh.heartbeat.AntiAddictionCenter;
import com.netease.npsdk.sh.heartbeat.NePayTipsFragment;
import com.netease.npsdk.sh.heartbeat.bean.PayCheckResponse;
import com.netease.npsdk.sh.login.bean.LoginInfo;
import com.netease.npsdk.sh.login.bean.PayType;
import com.netease.npsdk.sh.tool.HttpCallback;
import com.netease.npsdk.sh.tool.HttpUtils;
import com.netease.npsdk.utils.LogHelper;
import com.netease.npsdk.utils.ResourceUtils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Payments: the anti-addiction pay check, the order at the pay server, then the pay type's SDK
 * (WeChat, the one this client ships). A payment the SDK cannot start ends in payFail; the pay
 * SDK itself reports how a started payment ends.
 */
public class NPPayCenter {

    /**
     * Volatile, together with the double check in instance(), so the object is built once and
     * every thread sees it fully built.
     */
    private static volatile NPPayCenter instance;

    /**
     * Replaced by every pay and recharge. wxPayReceiver and fail both call it, so it must be set
     * before a payment can end.
     */
    private NPPayListener payListener;
    private NPPayInfo payInfo;
    /**
     * What the current order buys: "goods" (NPSDKHelper.pay), "currency" or "wallet" (the
     * recharges).
     */
    private String orderKind = "goods";
    /**
     * Null until init; payWeChat needs it.
     */
    private IWXAPI wxApi;
    /** The application context the WeChat pay answers are heard on. */
    private Context wxPayContext;

    private NPPayCenter() {
    }

    public static NPPayCenter instance() {
        if (instance == null) {
            synchronized (NPPayCenter.class) {
                if (instance == null) {
                    instance = new NPPayCenter();
                }
            }
        }
        return instance;
    }

    /**
     * Creates the WeChat API object; its app id comes with the init config and is registered when
     * paying. WeChat's pay answers (WXPayEntryActivity's WX_PAY_CANCEL and WX_PAY_FAILED) are
     * heard once per application.
     */
    public void init(Context context) {
        wxApi = WXAPIFactory.createWXAPI(context.getApplicationContext(), null, false);
        // Comparing application contexts keeps the receiver registered once; a second init with
        // the same application only replaces wxApi.
        if (wxPayContext != context.getApplicationContext()) {
            wxPayContext = context.getApplicationContext();
            IntentFilter filter = new IntentFilter(NPConst.WX_PAY_CANCEL);
            filter.addAction(NPConst.WX_PAY_FAILED);
            // From TIRAMISU on, the flag form is used. RECEIVER_NOT_EXPORTED keeps other apps out,
            // while WXPayEntryActivity's broadcasts name this package and still arrive.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                wxPayContext.registerReceiver(wxPayReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                wxPayContext.registerReceiver(wxPayReceiver, filter);
            }
        }
    }

    /** A cancelled WeChat payment ends as a closed pay choice does, a failed one as a refused pay. */
    private final BroadcastReceiver wxPayReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both outcomes use code 3; only the message, "pay_cancel" or "pay_fail", tells them
            // apart, and no toast is shown.
            payListener.payFail(3, NPConst.WX_PAY_CANCEL.equals(intent.getAction()) ? "pay_cancel" : "pay_fail");
        }
    };

    public void setPayListener(NPPayListener listener) {
        payListener = listener;
    }

    public NPPayListener getPayListener() {
        return payListener;
    }

    /** The goods order that the pay-type choice (NeTapTapFragment) pays. */
    public void setPayInfo(NPPayInfo info) {
        payInfo = info;
        // Resets the kind too, so an order set after a recharge is not sent as a recharge.
        orderKind = "goods";
    }

    public NPPayInfo getPayInfo() {
        return payInfo;
    }

    /**
     * With anti-addiction on, the server first checks that the user may pay this amount (in
     * yuan); a refusal shows NePayTipsFragment with its status and the month's figures.
     */
    public void pay(final Activity activity, NPPayInfo info, NPPayListener listener) {
        // Stored before any check, because payNoCheck, payWith and the callbacks read these fields
        // rather than the arguments.
        payInfo = info;
        payListener = listener;
        orderKind = "goods";
        if (!LoginInfo.antiAddictionOpen()) {
            payNoCheck(activity);
            return;
        }
        // Cents to yuan: a price of 648 becomes 6.48.
        final float amount = info.productPrice / 100f;
        AntiAddictionCenter.instance().payCheck(amount, new AntiAddictionCallback<PayCheckResponse>() {
            @Override
            public void onSuccess(PayCheckResponse response) {
                payNoCheck(activity);
            }

            @Override
            public void onFailure(PayCheckResponse response) {
                // A refusal only shows the tips window; the listener is not told here.
                NePayTipsFragment.newInstance(response.getStatus(), amount, response.getPaidAmount(),
                        response.getMonthCanPayAmount()).showAllowingStateLoss(activity.getFragmentManager(), "NePayTipsFragment");
            }

            @Override
            public void onError(PayCheckResponse response) {
                // An error in the check itself ends the payment with code 3 and the network
                // message.
                fail(activity, 3, ResourceUtils.getString(activity, "toastmsg_network_error"));
            }
        });
    }

    /**
     * Pays the current order with the first pay type of the init config.
     */
    public void payNoCheck(Activity activity) {
        // A missing or empty pay-type list from the init config fails with code 3; otherwise only
        // the first entry is used.
        if (LoginInfo.mListPayTypes == null || LoginInfo.mListPayTypes.isEmpty()) {
            fail(activity, 3, ResourceUtils.getString(activity, "errormsg_pay_no_support"));
            return;
        }
        payWith(activity, LoginInfo.mListPayTypes.get(0));
    }

    /**
     * Places the current order at the pay server for this pay type, then hands the server's
     * prepay data to the pay type's SDK.
     */
    public void payWith(final Activity activity, final PayType payType) {
        // Example: a recharge of order "o1" comes from a fresh NPPayInfo, so it sends cpOrderId
        // "o1", amount 0, currency "CNY" and kind "currency".
        JSONObject json = new JSONObject();
        try {
            json.put("cpOrderId", payInfo.orderid);
            json.put("amount", payInfo.productPrice);
            json.put("currency", payInfo.getCurrentcyType());
            json.put("kind", orderKind);
            json.put("payType", payType.getType());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpUtils.acAgentHttpPost("/pay/order", json.toString(), new HttpCallback() {
            @Override
            public void onNetworkSuccess(String body) {
                JSONObject reply;
                try {
                    reply = new JSONObject(body);
                } catch (JSONException e) {
                    // An unreadable body becomes an empty object, so it fails the status check
                    // below just like a refusal.
                    reply = new JSONObject();
                }
                JSONObject data = reply.optJSONObject("data");
                // An order counts as placed only with status 200 and a "data" object. Its orderId
                // and prepay then go to WeChat, whatever payType was chosen.
                if (reply.optInt("status") != 200 || data == null) {
                    LogHelper.log("pay order refused: " + reply.optString("message"));
                    fail(activity, NPConst.PAY_SAVE_ORDERNUM_FAIL, ResourceUtils.getString(activity, "errormsg_save_ordernum_fail"));
                    return;
                }
                payWeChat(activity, data.optString("orderId"), data.optJSONObject("prepay"));
            }

            @Override
            public void onNetworkFailure(String info) {
                fail(activity, NPConst.PAY_SAVE_ORDERNUM_FAIL, ResourceUtils.getString(activity, "toastmsg_network_error"));
            }
        });
    }

    private void payWeChat(Activity activity, String orderId, JSONObject prepay) {
        // The app id is registered before every payment, because init creates the API without one.
        wxApi.registerApp(WXfg.APPID);
        if (!wxApi.isWXAppInstalled()) {
            fail(activity, NPConst.PAY_WECHAT_PREPAY_FAIL, ResourceUtils.getString(activity, "toastmsg_wechatpay_notinstalled"));
            return;
        }
        PayReq req = new PayReq();
        req.appId = WXfg.APPID;
        req.partnerId = prepay.optString("partnerId");
        req.prepayId = prepay.optString("prepayId");
        req.nonceStr = prepay.optString("nonceStr");
        req.timeStamp = prepay.optString("timeStamp");
        req.packageValue = prepay.optString("packageValue");
        req.sign = prepay.optString("sign");
        // extData carries the pay server's order id along with the request.
        req.extData = orderId;
        // A refused send fails here. Once the request is sent, the outcome arrives through
        // WXPayEntryActivity, which reports only cancel and failure.
        if (!wxApi.sendReq(req)) {
            fail(activity, NPConst.PAY_WECHAT_PREPAY_FAIL, ResourceUtils.getString(activity, "errormsg_wechat_prepay_fail"));
        }
    }

    /**
     * Every failure these methods detect, other than WeChat's own answers, passes here, so the
     * player sees a long toast with the same message the listener gets.
     */
    private void fail(Activity activity, int code, String msg) {
        Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
        payListener.payFail(code, msg);
    }

    /**
     * Pays a game-currency order the game created by its id.
     */
    public void rechargeCurrency(Activity activity, String orderid, NPPayListener listener) {
        recharge(activity, orderid, "currency", listener);
    }

    /**
     * Pays a wallet top-up order the game created by its id.
     */
    public void rechargeWallet(Activity activity, String orderid, NPPayListener listener) {
        recharge(activity, orderid, "wallet", listener);
    }

    /**
     * Recharges skip the anti-addiction check and go straight to payNoCheck, with a fresh order
     * that holds only the id.
     */
    private void recharge(Activity activity, String orderid, String kind, NPPayListener listener) {
        NPPayInfo info = new NPPayInfo();
        info.orderid = orderid;
        payInfo = info;
        payListener = listener;
        orderKind = kind;
        payNoCheck(activity);
    }

    /**
     * Asks the pay server whether a gift code is valid for the user; the listener hears its
     * status and message.
     */
    public void checkGiftCode(final Activity activity, String code, final NPInfoListener listener) {
        JSONObject json = new JSONObject();
        try {
            json.put("code", code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpUtils.acAgentHttpPost("/gift/check", json.toString(), new HttpCallback() {
            @Override
            public void onNetworkSuccess(String body) {
                // A readable reply passes on the server's status and message. An unreadable one
                // gives -1 with the raw body, and a network failure gives -3.
                try {
                    JSONObject reply = new JSONObject(body);
                    listener.onInfo(reply.optInt("status"), reply.optString("message"));
                } catch (JSONException e) {
                    listener.onInfo(-1, body);
                }
            }

            @Override
            public void onNetworkFailure(String info) {
                listener.onInfo(-3, ResourceUtils.getString(activity, "toastmsg_network_error"));
            }
        });
    }
}
