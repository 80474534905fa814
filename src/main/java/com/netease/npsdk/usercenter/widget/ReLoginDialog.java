/*
 * Shows a non-cancellable auto-login dialog that, as soon as it is built, sends the stored user id
 * and session to the server. The reply is parsed into a LoginRespChunk; on success its fields are
 * copied into UserInfo and the account and guest token are saved. Every outcome, including parse
 * and network failures, goes through handleResponse, which dismisses the dialog and then picks
 * what to show next. Success broadcasts to the app and runs the anti-addiction check; a ban or
 * anti-addiction block opens a tip fragment. Other failures reopen the login screen for the
 * previous login type and clear the saved credentials.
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
import com.netease.npsdk.usercenter.thirdlogin.WeiXinLogin;
import com.netease.npsdk.utils.BoltrendLoginUtils;
import com.netease.npsdk.utils.ComReq;
import com.netease.npsdk.utils.GuestAccountUtils;
import com.netease.npsdk.utils.IHttpListener;
import com.netease.npsdk.utils.IPR;
import com.netease.npsdk.utils.IPW;
import com.netease.npsdk.utils.IUtils;
import com.netease.npsdk.utils.LogHelper;
import com.netease.npsdk.utils.ResourceUtils;

import java.net.ProtocolException;

/**
 * Dialog that runs one automatic re-login per reLogin call and hands the result to the host
 * Activity's fragments and broadcasts.
 */
public class ReLoginDialog extends Dialog {
    /**
     * The Activity hosting the dialog; it supplies the FragmentManager, the Toasts and the
     * broadcasts after the dialog is gone.
     */
    Activity mContext;
    /**
     * When true, handleResponse only dismisses the dialog and drops the result; reLogin resets it
     * to false before each request.
     */
    boolean interruptAuto = false;

    /**
     * Outside touches and the back key cannot close the dialog, so it stays up until
     * handleResponse dismisses it.
     */
    public ReLoginDialog(Activity context) {
        super(context, ResourceUtils.getThemeId(context, "ne_dialog_style"));
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        mContext =context;
        // The title feature must be requested before setContentView, which runs later in onCreate.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // The request starts here in the constructor, so the reply can arrive before or after the
        // dialog is shown; handleResponse checks isShowing for that reason.
        reLogin();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is looked up by name at runtime, so a missing "ne_sh_auto_login" resource
        // only shows up when the dialog is created.
        View view = View.inflate(getContext(), ResourceUtils.getLayoutId(getContext(),"ne_sh_auto_login"), null);
        setContentView(view);
    }
    /**
     * Builds an AUTO_LOGIN_REQ from the current UserInfo id and session and handles the LOGIN_RESP
     * reply in the listener below.
     */
    public void reLogin() {
        long userid = UserInfo.getUserId();
        String session = UserInfo.getSessionId();
        UserInfo.getExpireAt();
        LogHelper.log("AUTO_LOGIN_REQ# userId:" + userid);

        // Clears any earlier interrupt so the result of this attempt is handled.
        interruptAuto = false;

        // The body holds the user id as an unsigned 64-bit value, then the session as UTF-8 with a
        // ULEB128 length prefix; the server reads them in this order.
        IPW request = new IPW();
        request.writeU64(userid);//userid
        request.writeUTF8WithULEB128Length(session);//sessionId

        ComReq comReq = new ComReq();
        //login_auto
        TrackingUtils.track(Events.login_auto);
        // The reply is expected under LOGIN_RESP; result false means the request itself failed,
        // and notes then tells why.
        comReq.request(mContext, 1, true, request, NPSdkProtocol.AUTO_LOGIN_REQ, NPSdkProtocol.LOGIN_RESP,
                new IHttpListener() {
                    @Override
                    public void response(boolean result, IPR reply, String notes) {
                        // Generic failure text, used when the reply has no chunk or cannot be
                        // parsed.
                        String errMsg = ResourceUtils.getString(getContext(), "toastmsg_login_fail");
                        if(result) {
                            ProtocolParser parser = new ProtocolParser();
                            LoginRespChunkParser loginRespChunkParser = new LoginRespChunkParser();
                            // Only the LOGIN_RESP chunk gets a parser, so only that chunk is read
                            // back from protocolData.
                            parser.addChunkParser(NPSdkProtocol.LOGIN_RESP, loginRespChunkParser);
                            try {
                                ProtocolData protocolData = parser.parse(reply.byteArray());
                                LoginRespChunk loginRespChunk = (LoginRespChunk) protocolData.get(NPSdkProtocol.LOGIN_RESP);
                                if (loginRespChunk!=null){
                                    // From here on the server's msg replaces the generic text,
                                    // even if it is empty; handleResponse falls back for an empty
                                    // LOGIN_ERROR message.
                                    errMsg = loginRespChunk.msg;
                                    LogHelper.log(loginRespChunk.toString());
                                    // A result of 0 is success; BE_BANNED and
                                    // IN_AUTH_FORBIDDEN_LOGIN get their own screens, and any other
                                    // code is a plain login error.
                                    if (loginRespChunk.result == 0) {
                                        // 登录成功，设置用户信息
                                        if (NPConst.SHOW_CAIS_15)
                                            NPConst.SHOW_CAIS_15 = false;
                                        if (NPConst.SHOW_CAIS)
                                            NPConst.SHOW_CAIS = false;
                                        // Every field of the reply is copied into UserInfo before
                                        // the account is recorded, because the steps below read
                                        // back from UserInfo.
                                        UserInfo.setSessionId(loginRespChunk.sessionId);
                                        UserInfo.setUserId(loginRespChunk.userId);
                                        UserInfo.setVerified(loginRespChunk.realAuth);
                                        UserInfo.setUserName(loginRespChunk.userName);
                                        UserInfo.setExpireAt(loginRespChunk.expireAt);
                                        UserInfo.setTicket(loginRespChunk.ticket);
                                        // The login time is the device clock at the moment the
                                        // reply is handled, not a value sent by the server.
                                        UserInfo.setLoginTime(System.currentTimeMillis());
                                        UserInfo.setAccount(loginRespChunk.account);
                                        //设置用户的头像地址
                                        UserInfo.setAvatarUrl(loginRespChunk.avatar);
                                        UserInfo.setAdult(loginRespChunk.adult);
                                        UserInfo.setUserTag(loginRespChunk.userTag);
                                        UserInfo.setHasPswd(loginRespChunk.hasPswd);
                                        //实名认证状态
                                        UserInfo.setRealCheckStatus(loginRespChunk.realCheckStatus);
                                        UserInfo.setIsNewUser(loginRespChunk.isNewUser);

                                        //登录成功后更新历史登录账号
                                        AccountUtil.updateHistoryAccount(getContext(), NPUserCenter.instance().accountList);
                                        //存储本次登录使用的账号
                                        AccountUtil.recordAccount(getContext(), true);
                                        // Only visitor logins keep the guest credentials, so the
                                        // visitor branch of handleResponse can log in again later.
                                        if(UserInfo.getLoginType() == LoginConst.LOGIN_TYPE_VISITOR) {
                                            AccountUtil.recordGuestAccount(mContext,String.valueOf(UserInfo.getUserId()),UserInfo.getSessionId());
                                            // The token is stored as "userId,sessionId"; for
                                            // example, user 42 with session "s" is saved as
                                            // "42,s".
                                            GuestAccountUtils.saveGuestToken(mContext,String.valueOf(UserInfo.getUserId()) + "," + UserInfo.getSessionId());
                                        }
                                        //重置防沉迷
                                        AntiAddictionCenter.instance().reset();
                                        TrackingUtils.login();
                                        //Tracking login type auto login true
                                        TrackingUtils.trackLoginModule(Events.login_auto_true, UserInfo.getLoginType());
                                        // The return skips any code after the if/else chain, so a
                                        // success is never reported a second time.
                                        handleResponse(NPConst.LoginResult.LOGIN_SUCCESS, ResourceUtils.getString(mContext, "toastmsg_user_logined"));
                                        return;

                                    } else if (loginRespChunk.result ==NPConst.RespCode.BE_BANNED){
                                        handleResponse(NPConst.RespCode.BE_BANNED,errMsg);
                                    }
                                    else if(loginRespChunk.result ==NPConst.RespCode.IN_AUTH_FORBIDDEN_LOGIN){
                                        handleResponse(NPConst.RespCode.IN_AUTH_FORBIDDEN_LOGIN,errMsg);
                                    }else {
                                        handleResponse(NPConst.LoginResult.LOGIN_ERROR, errMsg);
                                    }
                                } else {
                                    handleResponse(NPConst.LoginResult.LOGIN_ERROR, errMsg);
                                }
                            } catch (ProtocolException e) {
                                e.printStackTrace();
                                handleResponse(NPConst.LoginResult.LOGIN_ERROR, errMsg);
                            }
                        }
                        else {
                            // Both branches pass NETWORK_ERROR, and handleResponse shows the fixed
                            // network-error toast for that code, so the message given here is not
                            // displayed.
                            if (notes != null && notes.equals("networkerror") ) {
                                handleResponse(NPConst.LoginResult.NETWORK_ERROR, ResourceUtils.getString(getContext(), "toastmsg_network_error"));
                            }else {
                                handleResponse(NPConst.LoginResult.NETWORK_ERROR, errMsg);
                            }
                        }

                    }
                }
        );
    }

    /**
     * Resolves a resource id by name through ResourceUtils, using the dialog's context.
     */
    protected int getResourceId(final String identifier) {
        return ResourceUtils.getResourceId( getContext(), identifier);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press is consumed here; repeat events go to the superclass, and
        // setCancelable(false) already keeps the dialog from closing.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // 将返回键的事件无效化
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Routes one login outcome: what is a LoginResult or RespCode value, and message is the text
     * to show where that case uses it.
     */
    private void handleResponse(int what,String message) {
        // The dialog may not be showing yet, because the request starts in the constructor, so
        // dismiss is called only when it is.
        if(isShowing()) {
            dismiss();
        }
        if(interruptAuto) {
            return;
        }
        // A null message becomes the text "null" here, so only an empty string triggers the
        // fallback text in the LOGIN_ERROR case.
        String errMsg = String.valueOf(message);
        FragmentManager fm = mContext.getFragmentManager();
        switch (what) {
            case NPConst.LoginResult.NETWORK_ERROR:
                Toast.makeText(mContext,ResourceUtils.getString(mContext, "toastmsg_network_error"), Toast.LENGTH_SHORT).show();
                break;
            // A banned user gets the server message as a long toast, the SecondLoginFragment
            // underneath, and the ban tip for the auto-login scene on top.
            case NPConst.RespCode.BE_BANNED:
                Toast.makeText(mContext,errMsg, Toast.LENGTH_LONG).show();
                SecondLoginFragment fragment;

                // The tag lookup keeps a second SecondLoginFragment from being added when one is
                // already in the manager.
                if (mContext.getFragmentManager().findFragmentByTag("SecondLoginFragment") == null ) {
                    fragment = new SecondLoginFragment();
                    fragment.showAllowingStateLoss( mContext.getFragmentManager(),"SecondLoginFragment");
                }
                NeUserBannedTipFragment.newInstance(mContext,errMsg,NPConst.Scene.AUTO_LOGIN)
                        .showDialogFragment( mContext.getFragmentManager());
                break;
            case NPConst.RespCode.IN_AUTH_FORBIDDEN_LOGIN:
                NeRegisteringNoPlayFragment.newInstance(NPConst.Scene.USER_LOGIN_IN_ANTI_ADDICTION)
                        .showDialogFragment( mContext.getFragmentManager());
                break;
            // A failed auto login reopens the login screen that matches the previous login type
            // and then clears the saved credentials.
            case NPConst.LoginResult.LOGIN_ERROR:
                if(errMsg.isEmpty()) {
                    errMsg = ResourceUtils.getString(getContext(), "toastmsg_login_fail");
                }
                Toast.makeText(mContext, errMsg, Toast.LENGTH_LONG).show();
                SecondLoginFragment secondLoginFragment;

                if (null == mContext.getFragmentManager().findFragmentByTag("SecondLoginFragment") ) {
                    secondLoginFragment = new SecondLoginFragment();
                    FragmentTransaction secondLoginTransaction = mContext.getFragmentManager().beginTransaction();
                    secondLoginTransaction.add(secondLoginFragment, "SecondLoginFragment");
                    // Committing with state loss allowed lets this run after the Activity has
                    // saved its state, at the risk of the fragment being lost.
                    secondLoginTransaction.commitAllowingStateLoss();
                }
                NePhonePassWordFragment phonePassWordFragment;
                NeEmailLoginFragment emailLoginFragment;
                NeBoltrendLoginFragment boltrendLoginFragment;
                FragmentTransaction loginTransaction;
                loginTransaction = mContext.getFragmentManager().beginTransaction();
                // Login types not listed here open no login screen, but still clear the saved
                // account below.
                switch (UserInfo.getLoginType()) {
                    case LoginConst.LOGIN_TYPE_PHONE_SMS:
                    case LoginConst.LOGIN_TYPE_ONEKEY:
                        // For SMS or one-key logins, LoginInfo.mType 4 tries one-key login first;
                        // any other value opens the SMS login screen.
                        switch (LoginInfo.mType) {
                            case 4:
                                performOnekeyLogin(fm);
                                break;
                            default:
                                phoneSmsLogin(fm);
                                break;
                        }
                        break;
                    case LoginConst.LOGIN_TYPE_VISITOR:
                        String pwd = AccountUtil.getGuestPwd(mContext);
                        // Visitors are logged in again right away with the stored guest password
                        // and an empty account, so no login screen is shown.
                        BoltrendLoginUtils.getInstance().onLogin(mContext,"",pwd,LoginConst.LOGIN_TYPE_VISITOR,NPConst.Scene.AUTO_LOGIN);
                        break;
                    case LoginConst.LOGIN_TYPE_PHONE_PSWD:
                        phonePassWordFragment = NePhonePassWordFragment.newInstance(true, UserInfo.getAccount());
                        phonePassWordFragment.showAllowingStateLoss(fm,
                                "NePhonePassWordFragment");
                        break;
                    case LoginConst.LOGIN_TYPE_EMAIL_PSWD:
                        // LoginInfo.mType 3 opens the Boltrend login fragment with "isshow" true
                        // and "issecond" false; any other value opens the email login fragment
                        // with oType URS_LOGIN.
                        if(LoginInfo.mType == 3){
                            boltrendLoginFragment = new NeBoltrendLoginFragment();
                            final Bundle bundle_boltrend = new Bundle();
                            bundle_boltrend.putBoolean("isshow",true);
                            bundle_boltrend.putBoolean("issecond",false);
                            boltrendLoginFragment.setArguments(bundle_boltrend);
                            loginTransaction.add(boltrendLoginFragment,"NeBoltrendLoginFragment");
                            loginTransaction.commitAllowingStateLoss();
                        } else {
                            emailLoginFragment = new NeEmailLoginFragment();
                            final Bundle bundleemail = new Bundle();
                            bundleemail.putInt("oType", NPConst.URS_LOGIN);
                            emailLoginFragment.setArguments(bundleemail);
                            loginTransaction.add(emailLoginFragment,"NeEmailLoginFragment");
                            loginTransaction.commitAllowingStateLoss();
                        }
                        break;
                    case LoginConst.LOGIN_TYPE_WX:
                        new WeiXinLogin().onLogin(mContext);
                        break;
                }
                // Clearing the saved account, token and login flag keeps the failed session from
                // being used for auto login again.
                AccountUtil.setAccount(mContext, "");
                AccountUtil.setLoginToken(mContext, "");
                AccountUtil.setLoginFlag(mContext, false);
                break;
            // Success uploads device and user info, closes open SDK fragments through a broadcast,
            // then starts the anti-addiction check.
            case NPConst.LoginResult.LOGIN_SUCCESS:
                ToolUtils.upLoadInfo(mContext);
                Intent intent = new Intent();
                // The action ends with the middle app id and the intent is limited to this
                // package, so only receivers in this app that use the same id get it.
                intent.setAction("ExitFragment_" + IUtils.getMiddleAppid());
                intent.setPackage(mContext.getPackageName());
                mContext.sendBroadcast(intent);
                //防沉迷判断

                AntiAddictionCenter.instance().loginRecordAntiAddiction(mContext, new AntiAddictionCenter.StartGameCallBack() {
                    @Override
                    public void onResult(OnlineResponse bean) {
                        LoginCommon.handleAntiResponse(mContext,bean,NPConst.Scene.USER_LOGIN_IN_ANTI_ADDICTION);
                    }
                });
                // "AutoLoginSuccess" is sent right after the check starts, without waiting for its
                // answer.
                Intent intent_login = new Intent();
                intent_login.setAction("AutoLoginSuccess");
                intent_login.setPackage(mContext.getPackageName());
                mContext.sendBroadcast(intent_login);

                break;
            // Any code not handled above shows the generic failure toast and opens no login
            // screen.
            default:
                Toast.makeText(mContext, ResourceUtils.getString(mContext, "toastmsg_login_fail_text"), Toast.LENGTH_SHORT).show();
                break;

        }
    }
    /**
     * Tries one-key login; if the one-key SDK did not initialize, or a number lookup fails, it
     * falls back to SMS login.
     */
    private void performOnekeyLogin(final FragmentManager fm) {
        if (!OneKeyManager.getInstance().isInitSuccess()) {
            // 一键登录未初始化成功，进入手机验证码登录页面
            phoneSmsLogin(fm);
            return;
        }
        // While a prefetch is already running this returns without opening any login screen.
        if (OneKeyManager.getInstance().isPrefetching()) {
            return;
        }
        // The loading dialog covers the number lookup and is dismissed in both callbacks.
        final LoadingDialog loadingDialog = new LoadingDialog(mContext);
        loadingDialog.show();
        OneKeyManager.getInstance().getPreMobileNumber(new OneKeyManager.CustomPreMobileListener() {

            @Override
            public void onGetMobileNumberSuccess(String YDToken,
                                                 String mobileNumber) {
                // The phone number itself is not used here; OnekeyLoginFragment is shown in its
                // auto-login mode.
                loadingDialog.dismiss();
                OnekeyLoginFragment onekeyLoginFragment = OnekeyLoginFragment.newInstance(true);
                onekeyLoginFragment.showAllowingStateLoss(fm,"OnekeyLoginFragment");
            }

            @Override
            public void onGetMobileNumberError(String YDToken, String msg) {
                LogHelper.log("onekey [onGetMobileNumberError] callback error msg is:" + msg);
                loadingDialog.dismiss();
                // A failed number lookup is logged and the user is sent to SMS login, the same as
                // when one-key is not initialized.
                phoneSmsLogin(fm);
            }
        });
    }
    /**
     * Shows the phone SMS login fragment in the auto-login mode this class always uses; public, so
     * it may also be called from outside.
     */
    public void phoneSmsLogin(FragmentManager fm) {
        NeLoginFragment loginFragment = NeLoginFragment.newInstance(true, true,false, 1);
        loginFragment.showAllowingStateLoss(fm,"NeLoginFragment");
    }
}
