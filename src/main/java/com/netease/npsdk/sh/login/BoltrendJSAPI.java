/*
 * Exposes methods that JavaScript in a NeWebViewActivity page can call, linking web pages to the
 * SDK's login state. Each call from the page does one of three things: it writes user state
 * (password, real-name, binding and agreement flags) into the static UserInfo, AppConfig and
 * NPCustomerService stores; it closes or redirects the hosting activity; or, through getConfig, it
 * reads that same shared state back as a string chosen by a key. The activity's mCanWebGoBack and
 * finishAccountBind fields are set directly here, so the activity learns that a web flow has ended
 * only through these calls. The WebView runs @JavascriptInterface methods on its own bridge
 * thread, not the main thread.
 */
package com.netease.npsdk.sh.login;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.JavascriptInterface;

import com.netease.npsdk.base.LoginConst;
import com.netease.npsdk.base.NPConst;
import com.netease.npsdk.customerservice.NPCustomerService;
import com.netease.npsdk.sh.file.AppConfig;
import com.netease.npsdk.sh.login.bean.LoginInfo;
import com.netease.npsdk.tracking.TrackingUtils;
import com.netease.npsdk.usercenter.info.UserInfo;
import com.netease.npsdk.utils.IUtils;
import com.netease.npsdk.utils.LogHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class BoltrendJSAPI {
    /**
     * Hosting activity whose public fields, result and lifetime the bridge calls below change
     * directly.
     */
    private NeWebViewActivity mActivity;
    /**
     * Fixed for the bridge's lifetime; it only chooses which result code bindAccountComplete sets.
     */
    private boolean hasBindCallback;

    public BoltrendJSAPI(NeWebViewActivity activity, boolean hasBindCallback) {
        mActivity = activity;
        this.hasBindCallback = hasBindCallback;
    }

    /**
     * Expects a JSON object and forwards its "event" value to TrackingUtils.trackWeb. Malformed
     * JSON is dropped without logging or tracking, and a missing key is passed as optString's
     * default.
     */
    @JavascriptInterface
    public void setEvent(String info) {
        LogHelper.log("setEvent=======>" + info);
        try {
            JSONObject jsonObject = new JSONObject(info);
            String event = jsonObject.optString("event");
            TrackingUtils.trackWeb(event);
        } catch (JSONException e) {
        }
    }

    /**
     * 跳转到邮件链接
     *
     * @param url
     */
    @JavascriptInterface
    public void activateAccount(String url) {
        // Hands the link to the system as is. If no app can handle the view intent, startActivity
        // throws before finish runs. Otherwise the web view is finished, so returning from the
        // opened app does not land back on this page.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);
        mActivity.startActivity(intent);
        mActivity.finish();
    }

    /**
     * 设置密码完成通知
     *
     * @param code
     */
    @JavascriptInterface
    public void resetPwdComplete(int code) {
        LogHelper.log("code=======>" + LoginInfo.mType);
        // Only code 1 marks the account as having a password. Any other value leaves the stored
        // flag unchanged.
        if (code == 1) {
            UserInfo.setHasPswd(1);     //将网页传来的密码状态设置给 SDK
        }
        // Cleared whatever the code, so after this notice the hosting activity no longer lets the
        // web view go back.
        mActivity.mCanWebGoBack = false;
    }

    /**
     * 设置绑定完成通知
     *
     * @param user_info
     */
    @JavascriptInterface
    public void bindAccountComplete(String user_info) {
        LogHelper.log("bindAccountComplete user_info=======>" + user_info);
        // For a guest login this stores the guest uid as bound. LoginCommon.isPopVisitorBindTip
        // compares against this value, so a bound guest is no longer prompted to bind.
        if (UserInfo.getLoginType() == LoginConst.LOGIN_TYPE_VISITOR) {  //游客登录
            AppConfig.setBoundGuestUid(mActivity, UserInfo.getUserId());
        }
        mActivity.mCanWebGoBack = false;
        mActivity.finishAccountBind = true;
        // Both branches put bindSuccess=true and finish the activity. They differ only in the
        // result code the caller receives: 30 when hasBindCallback is set, RESULT_OK (-1)
        // otherwise.
        if (hasBindCallback) {
            Intent intent = new Intent();
            intent.putExtra("bindSuccess", true);
            mActivity.setResult(30, intent);
            mActivity.finish();
        } else {
            Intent intent = new Intent();
            intent.putExtra("bindSuccess", true);
            mActivity.setResult(Activity.RESULT_OK, intent);
            mActivity.finish();
        }
    }

    /**
     * 关闭窗口
     */
    @JavascriptInterface
    public void closeView(String user_info) {
        // The argument is only logged; the page is closed whatever it holds.
        LogHelper.log("closeView user_info=======>" + user_info);
        mActivity.finish();
    }

    /**
     * 实名提交
     */
    @JavascriptInterface
    public void realNameSubmit(int realCheckStatus) {
        LogHelper.log("realNameSubmit code=======>" + realCheckStatus);
        // Any submission sets verified to 1. The status argument is stored unchanged, and
        // LoginCommon.handleAntiResponse later branches on it (0, 1, 2).
        UserInfo.setVerified(1);
        UserInfo.setRealCheckStatus(realCheckStatus);  //实名申请状态
    }

    /*
    是否获取第三方协议授权
    isAgreed 0 拒绝 1 同意
    */
    @JavascriptInterface
    public void thirdPartyAgreement(int isAgreed) {
        LogHelper.log("thirdPartyAgreement isAgreed=======>" + isAgreed);
        // The choice is stored before acting on it, so a refusal (0) is kept even though the page
        // then closes. Every other value keeps the page open.
        NPCustomerService.instance().setAgreementFlag(mActivity, isAgreed);
        if (isAgreed == 0) {
            mActivity.finish();
        }

    }

    /*
      根据 key 返回网页所需的配置
      */
    @JavascriptInterface
    public String getConfig(String configs) {
        // The result stays empty for unknown keys, for input that is not JSON, and for login-gated
        // keys requested while the login flag is false.
        String result = "";
        String key = "";
        LogHelper.log("configs=======>" + configs);
        try {
            JSONObject jsonConfigs = new JSONObject(configs);
            key = jsonConfigs.optString("key");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // If parsing failed, key keeps its initial value, matches no case, and the method returns
        // an empty result.
        switch (key) {
            case "accountCloseFlag":    //账号注销状态管控
                try {
                    JSONObject resultObj = new JSONObject();
                    resultObj.put("accountCloseFlag", LoginInfo.accountCloseFlag);
                    result = resultObj.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "realName":
                // Filled only while IUtils reports a login; otherwise the page gets an empty
                // result.
                if (IUtils.getLoginFlag()) {
                    try {
                        JSONObject resultObj = new JSONObject();
                        resultObj.put("realNameAuth", LoginInfo.isRealNameAuth);
                        resultObj.put("realAuth", UserInfo.getVerified());      //是否已经实名认证
                        resultObj.put("realCheckStatus", UserInfo.getRealCheckStatus());      //实名申请状态
                        result = resultObj.toString();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case "agreementUrl":
                result = LoginInfo.mAgreeMentUrl;
                LogHelper.log("agreementUrl=======>" + result);

                // Unlike other keys, this key also opens a second NeWebViewActivity on the
                // agreement URL. A page that only asks for the URL therefore also starts a new
                // screen.
                Intent intent = new Intent(mActivity, NeWebViewActivity.class);
                intent.putExtra("url", LoginInfo.mAgreeMentUrl);
                mActivity.startActivity(intent);
                break;
            case "privacyUrl":
                result = LoginInfo.mPrivacyUrl;
                LogHelper.log("privacyUrl=======>" + result);

                // The same side effect as agreementUrl: the privacy URL is returned and is also
                // opened in a new NeWebViewActivity.
                Intent intent_private = new Intent(mActivity, NeWebViewActivity.class);
                intent_private.putExtra("url", LoginInfo.mPrivacyUrl);
                mActivity.startActivity(intent_private);
                break;
            case "lang":
                result = NPConst.LANG;
                break;
            case "auth":
                // The payload carries the session ticket, which is why the final log masks the
                // result for this key.
                if (IUtils.getLoginFlag()) {
                    try {
                        JSONObject resultObj = new JSONObject();
                        resultObj.put("userId", UserInfo.getUserId());
                        resultObj.put("ticket", UserInfo.getSessionId());
                        resultObj.put("hasPassword", UserInfo.getHasPswd());
                        resultObj.put("loginType", UserInfo.getLoginType());
                        result = resultObj.toString();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case "account":
                LogHelper.log("getLoginFlag=======>" + IUtils.getLoginFlag());
                LogHelper.log("getAccount=======>" + UserInfo.getAccount());
                // Guest and WX logins never get an account name, even when logged in; any other
                // login type also needs the login flag.
                if (UserInfo.getLoginType() != LoginConst.LOGIN_TYPE_VISITOR && UserInfo.getLoginType() != LoginConst.LOGIN_TYPE_WX) {
                    if (IUtils.getLoginFlag()) {
                        result = UserInfo.getAccount();
                    }
                }
                break;
            case "areaCode":
                result = LoginInfo.mAreaCode;
                break;
            case "trackEvent":
                // The hosting activity decides the returned event info.
                result = mActivity.getEventInfo();
                break;
            case "settings":
                // A fixed payload {"isTrack":true} that depends on no login state.
                JSONObject args = new JSONObject();
                try {
                    args.put("isTrack", true);
                    result = args.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "customerInfo":
                // userId here comes from getUserTag, not getUserId as in auth. isAgree reads back
                // the flag that thirdPartyAgreement stores.
                if (IUtils.getLoginFlag()) {
                    try {
                        JSONObject resultObj = new JSONObject();
                        resultObj.put("userId", UserInfo.getUserTag());
                        resultObj.put("sdkVersion", NPConst.NPSDK_VERSION);
                        resultObj.put("deviceType", NPCustomerService.instance().getDeviceType());
                        resultObj.put("gameRoleId", NPCustomerService.instance().getGameRoleId());
                        resultObj.put("gameVersion", NPCustomerService.instance().getGameVersion());
                        resultObj.put("isAgree", NPCustomerService.instance().getAgreementFlag(mActivity));
                        result = resultObj.toString();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            default:
                break;
        }
        //auth 结果含登录票据，不写入日志
        LogHelper.log("getConfig result=======>" + ("auth".equals(key) ? "***" : result));
        return result;
    }
}
