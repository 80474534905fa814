/*
 * A modal dialog that starts an auto-login with the stored user id and session as soon as it is
 * constructed, then routes the server reply through handleResponse. On success it copies the reply
 * into UserInfo, records the account (and a guest token for visitor logins), resets anti-addiction
 * and tracking, and broadcasts "AutoLoginSuccess" to its own package. On a login error it shows a
 * toast, opens fallback login screens chosen from the stored login type, and clears the saved
 * account, token and login flags. Banned and forbidden-login codes open their own tip dialogs
 * instead. While interruptAuto is true, handleResponse only dismisses the dialog and does nothing
 * else.
 */
package com.netease.npsdk.usercenter.widget;

import android.app.Activity;
import android.app.Dialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.netease.npsdk.base.LoginConst;
import com.netease.npsdk.base.NPConst;
import com.netease.npsdk.protocol.NPSdkProtocol;
import com.netease.npsdk.protocol.ProtocolData;
import com.netease.npsdk.protocol.ProtocolParser;
import com.netease.npsdk.sh.heartbeat.AntiAddictionCenter;
import com.netease.npsdk.sh.heartbeat.bean.OnlineResponse;
import com.netease.npsdk.sh.login.LoginCommon;
import com.netease.npsdk.sh.login.NeBoltrendLoginFragment;
import com.netease.npsdk.sh.login.NeEmailLoginFragment;
import com.netease.npsdk.sh.login.NeLoginFragment;
import com.netease.npsdk.sh.login.NePhonePassWordFragment;
import com.netease.npsdk.sh.login.NeUserBannedTipFragment;
import com.netease.npsdk.sh.login.OneKeyManager;
import com.netease.npsdk.sh.login.OnekeyLoginFragment;
import com.netease.npsdk.sh.login.SecondLoginFragment;
import com.netease.npsdk.sh.login.bean.LoginInfo;
import com.netease.npsdk.sh.realname.NeRegisteringNoPlayFragment;
import com.netease.npsdk.sh.tool.AccountUtil;
import com.netease.npsdk.sh.tool.ToolUtils;
import com.netease.npsdk.tracking.Events;
import com.netease.npsdk.tracking.TrackingUtils;
import com.netease.npsdk.usercenter.NPUserCenter;
import com.netease.npsdk.usercenter.chunk.LoginRespChunk;
import com.netease.npsdk.usercenter.chunk.LoginRespChunkParser;
import com.netease.npsdk.usercenter.info.UserInfo;
import com.netease.npsdk.utils.ComReq;
import com.netease.npsdk.utils.GuestAccountUtils;
import com.netease.npsdk.utils.IHttpListener;
import com.netease.npsdk.utils.IPR;
import com.netease.npsdk.utils.IPW;
import com.netease.npsdk.utils.IUtils;
import com.netease.npsdk.utils.LogHelper;
import com.netease.npsdk.utils.ResourceUtils;

import java.net.ProtocolException;

public class AutoLoginDialog extends Dialog {

    /**
     * The hosting activity; it supplies the fragment manager, toasts and the success broadcast.
     */
    Activity mContext;

    /**
     * When true, a reply arriving later only closes the dialog; autoLogin clears it at the start
     * of each request.
     */
    boolean interruptAuto = false;

    protected int getResourceId(String name) {
        return ResourceUtils.getResourceId(getContext(), name);
    }

    /**
     * The request is sent from the constructor, before show() or onCreate run. Outside touches and
     * cancel are disabled, and onKeyDown swallows back, so the dialog stays open until
     * handleResponse dismisses it.
     */
    public AutoLoginDialog(Activity context) {
        super(context, ResourceUtils.getThemeId(context, "ne_dialog_style"));
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        mContext = context;
        // Android requires requestFeature before content is set; onCreate sets the content later,
        // so this call is in time.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        autoLogin();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View v = View.inflate(getContext(), ResourceUtils.getLayoutId(getContext(), "ne_sh_auto_login"), null);
        setContentView(v);
    }

    /**
     * Request body is the user id as an unsigned 64-bit value followed by the session as UTF-8
     * prefixed with its ULEB128 length; it is sent as AUTO_LOGIN_REQ and the reply is read as
     * LOGIN_RESP.
     */
    public void autoLogin() {
        long userid = UserInfo.getUserId();
        String session = UserInfo.getSessionId();

        interruptAuto = false;
        IPW request = new IPW();
        request.writeU64(userid);
        request.writeUTF8WithULEB128Length(session);
        ComReq comReq = new ComReq();
        LogHelper.log("setAccount #result1=" + UserInfo.getAccount());
        TrackingUtils.track(Events.login_auto);
        comReq.request(mContext, 1, true, request, NPSdkProtocol.AUTO_LOGIN_REQ, NPSdkProtocol.LOGIN_RESP,
                new IHttpListener() {
                    @Override
                    public void response(boolean success, IPR reply, String notes) {
                        // These defaults are what reaches the error paths when the reply fails to
                        // parse or has no LOGIN_RESP chunk.
                        int result = 2;
                        String msg = ResourceUtils.getString(getContext(), "toastmsg_login_fail");
                        if (success) {
                            // Registering LoginRespChunkParser for LOGIN_RESP makes data.get
                            // return a LoginRespChunk for that key, which the cast below relies
                            // on.
                            ProtocolParser tlvParser = new ProtocolParser();
                            LoginRespChunkParser loginRespChunkParser = new LoginRespChunkParser();
                            tlvParser.addChunkParser(NPSdkProtocol.LOGIN_RESP,
                                    loginRespChunkParser);
                            try {
                                ProtocolData data = tlvParser.parse(reply
                                        .byteArray());
                                LoginRespChunk loginRespChunk = (LoginRespChunk) data
                                        .get(NPSdkProtocol.LOGIN_RESP);
                                // A reply without a LOGIN_RESP chunk, or one that cannot be
                                // parsed, is a failed login (2).
                                if (loginRespChunk != null) {
                                    // msg takes the server text for every result code, but the
                                    // success path passes its own localized string instead.
                                    msg = loginRespChunk.msg;
                                    LogHelper.log(loginRespChunk.toString());
                                    result = loginRespChunk.result;
                                    if (result == 0) {
                                        NPConst.SHOW_CAIS = false;
                                        NPConst.SHOW_CAIS_15 = false;
                                        UserInfo.setSessionId(loginRespChunk.sessionId);
                                        UserInfo.setUserId(loginRespChunk.userId);
                                        UserInfo.setVerified(loginRespChunk.realAuth);
                                        UserInfo.setUserName(loginRespChunk.userName);
                                        UserInfo.setExpireAt(loginRespChunk.expireAt);
                                        UserInfo.setTicket(loginRespChunk.ticket);
                                        // Login time is the device clock when the reply is
                                        // handled, not a server value.
                                        UserInfo.setLoginTime(System.currentTimeMillis());
                                        UserInfo.setAccount(loginRespChunk.account);
                                        UserInfo.setAvatarUrl(loginRespChunk.avatar);
                                        UserInfo.setAdult(loginRespChunk.adult);
                                        UserInfo.setUserTag(loginRespChunk.userTag);
                                        UserInfo.setHasPswd(loginRespChunk.hasPswd);
                                        UserInfo.setRealCheckStatus(loginRespChunk.realCheckStatus);
                                        UserInfo.setIsNewUser(loginRespChunk.isNewUser);
                                        AccountUtil.updateHistoryAccount(getContext(), NPUserCenter.instance().accountList);
                                        AccountUtil.recordAccount(getContext(), true);
                                        // login type 5: guest account
                                        if (UserInfo.getLoginType() == LoginConst.LOGIN_TYPE_VISITOR) {
                                            // The guest token joins id and session with a comma,
                                            // e.g. user 1001 with session "abc" is saved as
                                            // "1001,abc".
                                            AccountUtil.recordGuestAccount(mContext, "" + UserInfo.getUserId(), UserInfo.getSessionId());
                                            GuestAccountUtils.saveGuestToken(mContext, UserInfo.getUserId() + "," + UserInfo.getSessionId());
                                        }
                                        // Anti-addiction state is reset before handleResponse
                                        // calls loginRecordAntiAddiction for the new login.
                                        AntiAddictionCenter.instance().reset();
                                        TrackingUtils.login();
                                        TrackingUtils.trackLoginModule(Events.login_auto_true, UserInfo.getLoginType());
                                        handleResponse(NPConst.LoginResult.LOGIN_SUCCESS, ResourceUtils.getString(mContext, "toastmsg_user_logined"));

                                    } else if (result == NPConst.RespCode.BE_BANNED) {
                                        handleResponse(NPConst.RespCode.BE_BANNED, msg);
                                    } else if (result == NPConst.RespCode.IN_AUTH_FORBIDDEN_LOGIN) {
                                        handleResponse(NPConst.RespCode.IN_AUTH_FORBIDDEN_LOGIN, msg);
                                    } else {
                                        handleResponse(NPConst.LoginResult.LOGIN_ERROR, msg);
                                    }
                                } else {
                                    handleResponse(NPConst.LoginResult.LOGIN_ERROR, msg);
                                }

                            } catch (ProtocolException e) {
                                e.printStackTrace();
                                handleResponse(NPConst.LoginResult.LOGIN_ERROR, msg);
                            }
                        } else if (notes != null && notes.equals("networkerror")) {
                            handleResponse(NPConst.LoginResult.NETWORK_ERROR, ResourceUtils.getString(getContext(), "toastmsg_network_error"));
                        } else {
                            handleResponse(NPConst.LoginResult.NETWORK_ERROR, msg);
                        }
                    }
                });
    }

    /**
     * Only the first back press is consumed; repeated key events (repeat count above zero) still
     * go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0)
            return true;
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Always dismisses first, even when interrupted, so the dialog does not stay open after any
     * reply.
     */
    private void handleResponse(int result, String msg) {
        if (isShowing()) {
            dismiss();
        }
        if (interruptAuto) {
            return;
        }
        // String.valueOf turns a null msg into "null", so toastMsg is never null. The isEmpty check
        // in case 2 only catches an empty server message.
        String toastMsg = String.valueOf(msg);
        mContext.getFragmentManager().beginTransaction();
        FragmentManager fm = mContext.getFragmentManager();
        switch (result) {
            // Success uploads info, starts an anti-addiction record whose callback is handled by
            // LoginCommon, then sends an explicit in-package broadcast, so only receivers in this
            // app's package get "AutoLoginSuccess".
            case NPConst.LoginResult.LOGIN_SUCCESS:
                ToolUtils.upLoadInfo(mContext);
                LogHelper.log("getAdult=======>" + UserInfo.getAdult());
                AntiAddictionCenter.instance().loginRecordAntiAddiction(mContext, new AntiAddictionCenter.StartGameCallBack() {
                    @Override
                    public void onResult(OnlineResponse bean) {
                        LoginCommon.handleAntiResponse(mContext, bean, NPConst.Scene.USER_LOGIN_IN_ANTI_ADDICTION);
                    }
                });
                Intent successIntent = new Intent();
                successIntent.setAction("AutoLoginSuccess");
                successIntent.setPackage(mContext.getPackageName());
                mContext.sendBroadcast(successIntent);
                break;
            // Error order: toast, add SecondLoginFragment if it is absent, open the screen for the
            // stored login type, then clear the saved account, login token and both login flags.
            // For example, an empty server message shows the default failure text.
            case NPConst.LoginResult.LOGIN_ERROR:
                if (toastMsg.isEmpty()) {
                    toastMsg = ResourceUtils.getString(getContext(), "toastmsg_login_fail");
                }
                Toast.makeText(mContext, toastMsg, Toast.LENGTH_LONG).show();
                openLoginFragement();
                dealReloginFragment();
                AccountUtil.setAccount(mContext, "");
                AccountUtil.setLoginToken(mContext, "");
                AccountUtil.setLoginFlag(mContext, false);
                IUtils.setLoginFlag(false);
                break;
            // No screen is opened and stored credentials are kept, so only the toast appears.
            case NPConst.LoginResult.NETWORK_ERROR:
                Toast.makeText(mContext, ResourceUtils.getString(mContext, "toastmsg_network_error"), Toast.LENGTH_SHORT).show();
                break;
            // Puts SecondLoginFragment underneath (if not already present) before showing the
            // banned tip with the server message, then clears credentials the same way as
            // LOGIN_ERROR.
            case NPConst.RespCode.BE_BANNED:
                if (mContext.getFragmentManager().findFragmentByTag("SecondLoginFragment") == null) {
                    SecondLoginFragment secondLoginFragment = new SecondLoginFragment();
                    secondLoginFragment.showAllowingStateLoss(mContext.getFragmentManager(), "SecondLoginFragment");
                }
                NeUserBannedTipFragment.newInstance(mContext, toastMsg, NPConst.Scene.AUTO_LOGIN).showDialogFragment(mContext.getFragmentManager());
                AccountUtil.setAccount(mContext, "");
                AccountUtil.setLoginToken(mContext, "");
                AccountUtil.setLoginFlag(mContext, false);
                IUtils.setLoginFlag(false);
                break;
            // Stored credentials are left as they are; only the tip dialog for this scene is
            // shown.
            case NPConst.RespCode.IN_AUTH_FORBIDDEN_LOGIN:
                NeRegisteringNoPlayFragment.newInstance(NPConst.Scene.USER_LOGIN_IN_ANTI_ADDICTION).showDialogFragment(mContext.getFragmentManager());
                break;
            // Codes outside the five cases above get a short generic failure toast.
            default:
                Toast.makeText(mContext, ResourceUtils.getString(mContext, "toastmsg_login_fail_text"), Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Three outcomes: one-key not initialized falls back to the SMS screen; a prefetch still
     * running opens nothing; otherwise a loading dialog is shown while the pre-fetched number is
     * requested. The loading dialog is dismissed in both callbacks. A number opens
     * OnekeyLoginFragment; an error falls back to SMS.
     */
    private void performOnekeyLogin(final FragmentManager fm, final String account) {
        boolean init = OneKeyManager.getInstance().isInitSuccess();
        boolean isPrefetching = OneKeyManager.getInstance().isPrefetching();
        if (!init) {
            phoneSmsLogin(fm, account);
            return;
        } else if (isPrefetching) {
            return;
        } else {
            final LoadingDialog pd = new LoadingDialog(mContext);
            pd.show();
            OneKeyManager.getInstance().getPreMobileNumber(new OneKeyManager.CustomPreMobileListener() {
                @Override
                public void onGetMobileNumberSuccess(String YDToken, String mobileNumber) {
                    pd.dismiss();
                    OnekeyLoginFragment fragment = OnekeyLoginFragment.newInstance(true);
                    fragment.showAllowingStateLoss(fm, "OnekeyLoginFragment");
                }

                @Override
                public void onGetMobileNumberError(String YDToken, String msg) {
                    LogHelper.log("onekey [onGetMobileNumberError] callback error msg is:" + msg);
                    pd.dismiss();
                    phoneSmsLogin(fm, account);
                }
            });
        }
    }

    /**
     * Opens NeLoginFragment in phone-SMS mode under the tag "NeLoginFragment", using the fragment
     * manager passed in.
     */
    public void phoneSmsLogin(FragmentManager fm, String account) {
        NeLoginFragment neLoginFragment = NeLoginFragment.newInstance(true, true, false, LoginConst.LOGIN_TYPE_PHONE_SMS);
        neLoginFragment.showAllowingStateLoss(fm, "NeLoginFragment");
    }

    private void openLoginFragement() {
        loginFragment(mContext);
    }

    /**
     * Chooses the relogin screen from the stored login type. Phone-SMS and one-key types behave
     * the same: LoginInfo.mType 4 tries one-key first, any other value opens SMS. Login types not
     * listed here open nothing beyond the SecondLoginFragment added earlier.
     */
    private void dealReloginFragment() {
        Activity activity = mContext;
        FragmentManager fm = activity.getFragmentManager();
        // This transaction is committed only in the email-password branch.
        FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
        switch (UserInfo.getLoginType()) {
            case LoginConst.LOGIN_TYPE_PHONE_SMS:
                if (LoginInfo.mType == 4) {
                    performOnekeyLogin(fm, UserInfo.getAccount());
                } else {
                    phoneSmsLogin(fm, UserInfo.getAccount());
                }
                break;
            case LoginConst.LOGIN_TYPE_ONEKEY:
                if (LoginInfo.mType == 4) {
                    performOnekeyLogin(fm, UserInfo.getAccount());
                } else {
                    phoneSmsLogin(fm, UserInfo.getAccount());
                }
                break;
            case LoginConst.LOGIN_TYPE_PHONE_PSWD:
                NePhonePassWordFragment.newInstance(true, UserInfo.getAccount()).showAllowingStateLoss(fm, "NePhonePassWordFragment");
                break;
            case LoginConst.LOGIN_TYPE_EMAIL_PSWD:
                // mType 3 opens NeBoltrendLoginFragment with isshow true and issecond false; any
                // other value opens the email fragment with oType URS_LOGIN.
                if (LoginInfo.mType == 3) {
                    NeBoltrendLoginFragment neBoltrendLoginFragment = new NeBoltrendLoginFragment();
                    Bundle bundle_boltrend = new Bundle();
                    bundle_boltrend.putBoolean("isshow", true);
                    bundle_boltrend.putBoolean("issecond", false);
                    neBoltrendLoginFragment.setArguments(bundle_boltrend);
                    ft.add(neBoltrendLoginFragment, "NeBoltrendLoginFragment");
                    ft.commitAllowingStateLoss();
                } else {
                    NeEmailLoginFragment neEmailLoginFragment = new NeEmailLoginFragment();
                    Bundle bundleemail = new Bundle();
                    bundleemail.putInt("oType", NPConst.URS_LOGIN);
                    neEmailLoginFragment.setArguments(bundleemail);
                    ft.add(neEmailLoginFragment, "NeEmailLoginFragment");
                    ft.commitAllowingStateLoss();
                }
                break;
            default:
                break;
        }
    }

    /**
     * The tag check keeps a second SecondLoginFragment from being stacked on top of an existing
     * one. commitAllowingStateLoss lets the add go through even after the activity has saved its
     * state.
     */
    private void loginFragment(Activity activity) {
        if (activity.getFragmentManager().findFragmentByTag("SecondLoginFragment") == null) {
            SecondLoginFragment fragment = new SecondLoginFragment();
            FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();
            transaction.add(fragment, "SecondLoginFragment");
            transaction.commitAllowingStateLoss();
        }
    }
}
