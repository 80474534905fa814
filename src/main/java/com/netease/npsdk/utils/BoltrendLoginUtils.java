/*
 * Runs one account login request and turns the server's binary reply into session state, a captcha
 * retry, a ban or anti-addiction dialog, or a failure report. A single shared instance handles
 * every call. The public onLogin overloads all end in the six-argument form, which posts the
 * request and reads the reply fields in a fixed order. On success it fills UserInfo, then
 * handleResponse leads to processLoginSuccess, which records accounts and starts the
 * anti-addiction check. The Context handed to onLogin must be an Activity, because it is cast for
 * dialogs and the loading view.
 */
package com.netease.npsdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.netease.npsdk.base.LoginConst;
import com.netease.npsdk.base.NPConst;
import com.netease.npsdk.protocol.NPSdkProtocol;
import com.netease.npsdk.sh.heartbeat.AntiAddictionCenter;
import com.netease.npsdk.sh.heartbeat.bean.OnlineResponse;
import com.netease.npsdk.sh.login.CaptchaManager;
import com.netease.npsdk.sh.login.LoginCommon;
import com.netease.npsdk.sh.login.NeUserBannedTipFragment;
import com.netease.npsdk.sh.login.OneKeyManager;
import com.netease.npsdk.sh.realname.NeRegisteringNoPlayFragment;
import com.netease.npsdk.sh.tool.AccountUtil;
import com.netease.npsdk.sh.tool.ToastUtils;
import com.netease.npsdk.sh.tool.ToolUtils;
import com.netease.npsdk.tracking.Events;
import com.netease.npsdk.tracking.TrackingUtils;
import com.netease.npsdk.usercenter.NPUserCenter;
import com.netease.npsdk.usercenter.chunk.BoltrendLoginChunkBuilder;
import com.netease.npsdk.usercenter.info.UserInfo;
import com.netease.npsdk.usercenter.widget.LoadingDialog;

import org.json.JSONObject;

public class BoltrendLoginUtils {

    /**
     * Volatile so the double-checked locking in getInstance never sees a partly built instance;
     * the private constructor leaves getInstance as the only way to obtain one.
     */
    public static volatile BoltrendLoginUtils sLoginUtils;
    /**
     * Overwritten on every six-argument onLogin call and read later by handleResponse and
     * processLoginSuccess, so a second login started before the first reply arrives changes the
     * context the first one finishes with.
     */
    private Context mContext;

    public static BoltrendLoginUtils getInstance() {
        if (sLoginUtils == null) {
            synchronized (BoltrendLoginUtils.class) {
                if (sLoginUtils == null) {
                    sLoginUtils = new BoltrendLoginUtils();
                }
            }
        }
        return sLoginUtils;
    }

    private BoltrendLoginUtils() {
    }

    /**
     * Tracks the login event and logs in with no protect data under the auto-login scene.
     */
    public void onLogin(final Context context, final String account, final String credential, final int loginType) {
        TrackingUtils.track(Events.login);
        onLogin(context, account, credential, "", loginType, NPConst.Scene.AUTO_LOGIN);
    }

    /**
     * Same as the four-argument form, but the caller picks the scene, which is passed on to the
     * ban dialog and the captcha retry.
     */
    public void onLogin(final Context context, final String account, final String credential, final int loginType, String scene) {
        TrackingUtils.track(Events.login);
        onLogin(context, account, credential, "", loginType, scene);
    }

    public void onLogin(final Context context, final String account, final String credential, final String protect, final int loginType, String scene) {
        this.mContext = context;
        // login type 5 is the guest login, which needs no account or credential
        if (loginType == LoginConst.LOGIN_TYPE_VISITOR || !TextUtils.isEmpty(account) || !TextUtils.isEmpty(credential)) {
            // Shown before the request and dismissed first thing in the response callback,
            // whatever the outcome.
            final LoadingDialog loadingDialog = new LoadingDialog((Activity) context);
            loadingDialog.show();
            LogHelper.log("account=======>" + account);
            LogHelper.log("credential=======>" + (TextUtils.isEmpty(credential) ? "" : "******"));
            LogHelper.log("protect=======>" + protect);

            String accountStr = account;
            String credentialStr = credential;
            // Spaces are removed only for non-guest logins, so "ab c" is sent as "abc"; guest
            // values go out unchanged.
            if (loginType != LoginConst.LOGIN_TYPE_VISITOR) {
                accountStr = account.replaceAll(" ", "");
                credentialStr = credential.replaceAll(" ", "");
            }
            BoltrendLoginChunkBuilder boltrendLoginChunkBuilder = new BoltrendLoginChunkBuilder(accountStr, credentialStr, loginType, protect);
            ComReq comReq = new ComReq();
            TrackingUtils.track(Events.login_first);
            // The listener's result flag reports only whether the transport worked. The login
            // outcome comes from the result code read from the reply.
            comReq.request(mContext, 1, false, boltrendLoginChunkBuilder, NPSdkProtocol.LOGIN_REQ, NPSdkProtocol.LOGIN_RESP, new IHttpListener() {
                @Override
                public void response(boolean result, IPR reply, String msg) {
                    LogHelper.log("result=======>" + result);
                    loadingDialog.dismiss();
                    if (result) {
                        // The reply is read strictly in sequence: a 16-bit code, then a
                        // length-prefixed message, then on success the user fields in the exact
                        // order below. Reading in any other order would misparse every later
                        // field.
                        int resultCode = reply.readU16();
                        LogHelper.log("BoltrendLoginUtils: resultCode = " + resultCode);
                        String serverMsg = reply.readUTF8AsStringWithULEB128Length();
                        if (resultCode == 0) {
                            LogHelper.log("deleteAccount=======>");
                            // Both flags are cleared on every successful login, before any user
                            // data is stored.
                            NPConst.SHOW_CAIS = false;
                            NPConst.SHOW_CAIS_15 = false;
                            UserInfo.setLoginType(loginType);
                            String userName = reply.readUTF8AsStringWithULEB128Length();
                            long userId = reply.readU64();
                            String sessionId = reply.readUTF8AsStringWithULEB128Length();
                            long expireAt = reply.readU64();
                            int verified = reply.readU16();
                            String ticket = reply.readUTF8AsStringWithULEB128Length();
                            String account = reply.readUTF8AsStringWithULEB128Length();
                            String avatar = reply.readUTF8AsStringWithULEB128Length();
                            int adult = reply.readU16();
                            String userTag = reply.readUTF8AsStringWithULEB128Length();
                            int hasPswd = reply.readU16();
                            String country = reply.readUTF8AsStringWithULEB128Length();
                            String maskAccount = reply.readUTF8AsStringWithULEB128Length();
                            long agreementVersion = reply.readU64();
                            long privacyVersion = reply.readU64();
                            long childrenVersion = reply.readU64();
                            int realCheckStatus = reply.readU16();
                            int isNewUser = reply.readU16();
                            // Only for the debug log; sessionId and ticket are replaced by
                            // asterisks so they never reach the log.
                            StringBuffer sb = new StringBuffer("LoginRespChunk{");
                            sb.append("result=").append(resultCode);
                            sb.append(", msg='").append(serverMsg).append('\'');
                            sb.append(", userName='").append(userName).append('\'');
                            sb.append(", userId=").append(userId);
                            sb.append(", sessionId='").append("******").append('\'');
                            sb.append(", expireAt=").append(expireAt);
                            sb.append(", verified=").append(verified);
                            sb.append(", ticket='").append("******").append('\'');
                            sb.append(", account='").append(account).append('\'');
                            sb.append(", avatar='").append(avatar).append('\'');
                            sb.append(", adult=").append(adult);
                            sb.append(", userTag='").append(userTag).append('\'');
                            sb.append(", hasPswd=").append(hasPswd);
                            sb.append(", country='").append(country).append('\'');
                            sb.append(", maskAccount='").append(maskAccount).append('\'');
                            sb.append(", agreementVersion=").append(agreementVersion);
                            sb.append(", privacyVersion=").append(privacyVersion);
                            sb.append(", childrenVersion=").append(childrenVersion);
                            sb.append(", realCheckStatus=").append(realCheckStatus);
                            sb.append(", isNewUser=").append(isNewUser);
                            sb.append('}');
                            LogHelper.log(sb.toString());
                            UserInfo.setUserName(userName);
                            UserInfo.setUserId(userId);
                            UserInfo.setSessionId(sessionId);
                            UserInfo.setExpireAt(expireAt);
                            UserInfo.setVerified(verified);
                            // The login time is the device clock at the moment the reply is
                            // handled, not a value from the server.
                            UserInfo.setLoginTime(System.currentTimeMillis());
                            UserInfo.setTicket(ticket);
                            UserInfo.setAccount(account);
                            UserInfo.setAvatarUrl(avatar);
                            UserInfo.setAdult(adult);
                            UserInfo.setUserTag(userTag);
                            UserInfo.setHasPswd(hasPswd);
                            UserInfo.setRealCheckStatus(realCheckStatus);
                            UserInfo.setIsNewUser(isNewUser);
                            TrackingUtils.login();
                            TrackingUtils.trackLoginTrue(loginType);
                            // For guests, the new id and session are stored twice, and the saved
                            // token is "userId,sessionId", for example "42,abc".
                            if (loginType == LoginConst.LOGIN_TYPE_VISITOR) {
                                AccountUtil.recordGuestAccount(context, String.valueOf(UserInfo.getUserId()), UserInfo.getSessionId());
                                GuestAccountUtils.saveGuestToken(context, UserInfo.getUserId() + "," + UserInfo.getSessionId());
                            }

                            ToolUtils.upLoadInfo(mContext);
                            // Clears the one-key token flag and the anti-addiction state before
                            // the success flow starts new checks.
                            OneKeyManager.getInstance().setYDTokenValid(false);
                            AntiAddictionCenter.instance().reset();
                            handleResponse(NPConst.LoginResult.LOGIN_SUCCESS);
                        } else if (resultCode == NPConst.RespCode.YD_CAPTCHA_1 || resultCode == NPConst.RespCode.YD_CAPTCHA_2) {
                            // After the captcha is solved, the same login is sent again with
                            // protect set to a JSON object holding provider 1, captchaId and
                            // validate. It reuses the original unstripped account and credential
                            // and the same scene, so the retry goes through the space stripping
                            // again.
                            CaptchaManager.getInstance().showLoginCaptcha(context, new CaptchaManager.Callback() {
                                @Override
                                public void onSuccess(String captchaId, String validate) {
                                    try {
                                        JSONObject extJSONObject = new JSONObject();
                                        extJSONObject.put("provider", 1);
                                        extJSONObject.put("captchaId", captchaId);
                                        extJSONObject.put("validate", validate);
                                        onLogin(context, account, credential, extJSONObject.toString(), loginType, scene);
                                    } catch (Exception e) {

                                    }
                                }

                                @Override
                                public void onFailure(String message) {

                                }

                                @Override
                                public void onClose() {
                                    // Closing the captcha counts as a failed login with an empty
                                    // message.
                                    loginFail(context, "");
                                }
                            });
                        } else if (NPConst.RespCode.BE_BANNED == resultCode) {
                            // 用户被封禁
                            NeUserBannedTipFragment.newInstance(context, serverMsg, scene).showDialogFragment(((Activity) context).getFragmentManager());
                        } else if (resultCode == NPConst.RespCode.IN_AUTH_FORBIDDEN_LOGIN) {
                            // Shown for the in-authentication code; it does not call loginFail, so
                            // the login listener is not told here.
                            NeRegisteringNoPlayFragment neRegisteringNoPlayFragment = NeRegisteringNoPlayFragment.newInstance(NPConst.Scene.USER_LOGIN_IN_ANTI_ADDICTION);
                            neRegisteringNoPlayFragment.showDialogFragment(((Activity) context).getFragmentManager());
                        } else {
                            // Any other code reports failure with the server's own message.
                            loginFail(context, serverMsg);
                        }
                    } else {
                        // Transport failure uses the localized network-error string.
                        loginFail(context, ResourceUtils.getString(context, "toastmsg_network_error"));
                    }
                }
            });
        }
    }

    /**
     * Shows the message, broadcasts the close action, and then reports the failure to the user
     * center's login listener. The context must be an Activity, because of the cast.
     */
    public void loginFail(Context context, String msg) {
        ToastUtils.showToast(context, msg);
        sendWXCloseBroadcast((Activity) context);
        NPUserCenter.instance().getLoginListener().loginFail(msg);
    }

    /**
     * Any result other than success shows a generic failure toast and stops, without calling the
     * login listener.
     */
    public void handleResponse(int result) {

        if (result != NPConst.LoginResult.LOGIN_SUCCESS) {
            Toast.makeText(mContext, ResourceUtils.getString(mContext, "toastmsg_login_fail_text"), Toast.LENGTH_SHORT).show();
            return;
        }
        processLoginSuccess();

    }

    /**
     * Saves the account list and the current account first, then asks the anti-addiction center to
     * record the login. Its reply is handled by LoginCommon under the login scene.
     */
    private void processLoginSuccess() {
        AccountUtil.updateHistoryAccount(mContext, NPUserCenter.instance().accountList);
        AccountUtil.recordAccount(mContext, true);
        AntiAddictionCenter.instance().loginRecordAntiAddiction((Activity) mContext, new AntiAddictionCenter.StartGameCallBack() {
            @Override
            public void onResult(OnlineResponse bean) {
                LoginCommon.handleAntiResponse((Activity) mContext, bean, NPConst.Scene.USER_LOGIN_IN_ANTI_ADDICTION);
            }
        });
    }

    /**
     * setPackage limits the broadcast to receivers in this app's own package.
     */
    public static void sendWXCloseBroadcast(Context context) {
        Intent intent = new Intent();
        intent.setAction(NPConst.WX_CLOSE);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

}
