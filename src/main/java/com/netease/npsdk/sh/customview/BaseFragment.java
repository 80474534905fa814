/*
 * Base dialog for the SDK's login screens. It is shown through showAllowingStateLoss, which works
 * even after the host saved its state. Each instance registers on its host activity for an exit
 * broadcast keyed by the middle app id, and close() sends it so every open dialog with that id
 * dismisses. onAttach captures display metrics for the size helpers, and taps are filtered per
 * view id before onNoDoubleClick. Visitor quick login reads a stored guest account or
 * "userid,session" token, sends an auto-login request, copies the reply into UserInfo and lets
 * handleResponse pick the follow-up screen or message.
 */
package com.netease.npsdk.sh.customview;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.netease.npsdk.base.LoginConst;
import com.netease.npsdk.base.NPConst;
import com.netease.npsdk.protocol.NPSdkProtocol;
import com.netease.npsdk.protocol.ProtocolData;
import com.netease.npsdk.protocol.ProtocolParser;
import com.netease.npsdk.sh.heartbeat.AntiAddictionCenter;
import com.netease.npsdk.sh.heartbeat.bean.OnlineResponse;
import com.netease.npsdk.sh.login.LoginCommon;
import com.netease.npsdk.sh.login.MoreLoginFragment;
import com.netease.npsdk.sh.login.NeEmailLoginFragment;
import com.netease.npsdk.sh.login.NeLoginFragment;
import com.netease.npsdk.sh.login.NeUserBannedTipFragment;
import com.netease.npsdk.sh.login.bean.LoginType;
import com.netease.npsdk.sh.realname.NeRegisteringNoPlayFragment;
import com.netease.npsdk.sh.tool.AccountUtil;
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

import java.lang.reflect.Field;
import java.net.ProtocolException;
import java.util.HashMap;
import java.util.Map;

public class BaseFragment extends DialogFragment implements View.OnClickListener {

    public void showDialogFragment(FragmentManager manager) {
        // Uses the class name as tag, so two dialogs of the same class share a tag.
        showAllowingStateLoss(manager, getClass().getName());
    }

    public void showAllowingStateLoss(FragmentManager manager, String tag) {
        try {
            // Sets the private flags that DialogFragment.show() would set, so the dialog's state
            // reads as shown and not dismissed; if reflection fails the error is only printed and
            // the dialog is still added.
            Field dismissField = DialogFragment.class.getDeclaredField("mDismissed");
            dismissField.setAccessible(true);
            dismissField.set(this, false);
            Field shownField = DialogFragment.class.getDeclaredField("mShownByMe");
            shownField.setAccessible(true);
            shownField.set(this, true);
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Unlike commit(), commitAllowingStateLoss does not throw once the activity has saved its
        // state; the add may be lost if the activity is then recreated.
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        IntentFilter filter = new IntentFilter();
        // The action carries the middle app id, so only fragments with the same id react. The
        // receiver is registered on the host activity, and onDestroyView unregisters it from that
        // activity.
        filter.addAction("ExitFragment_" + IUtils.getMiddleAppid());
        // With no host activity the receiver is not registered, so close() calls from other
        // dialogs will not reach this one.
        if (null != getActivity()) {
            getActivity().registerReceiver(broadcastReceiver, filter);
        }

        // An empty BitmapDrawable gives the window a blank background so the subclass layout draws
        // its own frame; back and outside taps cannot close the dialog, only code can.
        getDialog().getWindow().setBackgroundDrawable(new BitmapDrawable());
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setCancelable(false);
        // Keeps this instance across configuration changes instead of recreating it.
        setRetainInstance(true);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Fills the screen only for subclasses that return true from isFullscreenDialog; getDialog
        // is null when the fragment is not shown as a dialog.
        if (isFullscreenDialog() && getDialog() != null) {
            getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT);
            getDialog().getWindow().setGravity(Gravity.CENTER);
            getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    protected boolean isFullscreenDialog() {
        return false;
    }

    // 版本大于5.1时的执行方法
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Runs on API 23 and later, where the framework calls this overload.
        if (context instanceof Activity) {
            onAttachToContext((Activity) context);
        }

    }

    // 版本小于6.0的执行方法
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // On API 23 and later the framework's onAttach(Context) also calls this overload, so the
        // check keeps onAttachToContext to one run per attach.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            onAttachToContext(activity);
        }

    }

    // 统一处理
    protected void onAttachToContext(Activity activity) {
        // metrics feeds dip2pixel and sp2pixel, which therefore need the fragment attached first.
        metrics = activity.getResources().getDisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    private DisplayMetrics metrics;

    protected BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Rebuilds the action from the current middle app id, so a broadcast sent under
            // another id is ignored.
            if (action.equals("ExitFragment_" + IUtils.getMiddleAppid())) {
                dismissAllowingStateLoss();
            }
        }
    };

    public void close() {
        Intent intent = new Intent();
        intent.setAction("ExitFragment_" + IUtils.getMiddleAppid());
        // A detached fragment sends nothing and so does not dismiss itself; otherwise the
        // broadcast stays inside the host package and reaches this fragment too.
        if (getActivity() != null) {
            intent.setPackage(getActivity().getPackageName());
            getActivity().sendBroadcast(intent);
        }
    }

    public void closeWithActivity(boolean isWX) {
        close();
        // When isWX is true, also sends the close broadcast that BoltrendLoginUtils provides for
        // that flow.
        if (isWX) {
            BoltrendLoginUtils.sendWXCloseBroadcast(getActivity());
        }
    }

    @Override
    public void onDestroyView() {
        if (broadcastReceiver != null) {
            // Unregisters from the host activity that registration in onCreateView used.
            getActivity().unregisterReceiver(broadcastReceiver);
        }
        super.onDestroyView();
        try {
            // Clears the framework's private child fragment manager after the view is gone; unlike
            // the reflection in showAllowingStateLoss, a missing or inaccessible field here is
            // rethrown unchecked and crashes.
            Field mChildFragmentManagerField = Fragment.class.getDeclaredField("mChildFragmentManager");
            mChildFragmentManagerField.setAccessible(true);//关闭反射的权限检测 .
            mChildFragmentManagerField.set(this, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    public int dip2pixel(float dip) {
        // Same rounding as the activity version, e.g. 16 dp at density 2.75 gives 44 px.
        return Math.round(dip * metrics.density);
    }

    public int sp2pixel(float sp) {
        return (int) (metrics.scaledDensity * sp + 0.5f);
    }

    @Override
    public void onClick(View v) {
        // Filters per view id with the 600 ms window below, so a tap on one view does not block a
        // tap on another.
        if (!isFastDoubleClick(v.getId())) {
            onNoDoubleClick(v);
        }
    }

    /**
     * 记录不同控件的点击时间
     */
    private Map<String, Long> records = new HashMap<String, Long>(4);

    /**
     * 仅适用于同一view的双击判断，600ms内的再次点击视为双击
     */
    public boolean isFastDoubleClick(int vid) {
        // Forgets all ids once more than 256 are held, so the next tap on any view counts as a
        // first tap.
        if (records.size() > 256) {
            records.clear();
        }

        String vidStr = vid + "";
        Long lastTime = records.get(vidStr);
        long curTime = SystemClock.elapsedRealtime();

        // Stored before the check, so a run of taps each under 600 ms apart keeps reporting double
        // clicks.
        records.put(vidStr, curTime);

        // A first tap compares against 0 and gives the time since boot, which is not a double
        // click; taps at 10,000 and 10,300 ms give 300 ms and are.
        if (lastTime == null) {
            lastTime = 0L;
        }

        long duration = curTime - lastTime;
        if (duration > 0 && duration < 600) {
            return true;
        } else {
            return false;
        }
    }

    public void onNoDoubleClick(View v) {

    }

    //多次点击防抖动处理
    protected final int MIN_CLICK_DELAY_TIME = 500;
    protected long lastClickTime = 0;

    public void onQuickLoginClick() {

        // Set by processLoginTypeClick for type -1: the flag is cleared, the listener gets
        // loginFail("ccf_visitor") and the dialogs close without any network call.
        if (NPConst.IS_CCF_VISITOR) {
            NPConst.IS_CCF_VISITOR = false;
            NPUserCenter.instance().getLoginListener().loginFail("ccf_visitor");
            close();
        } else {
            String account = AccountUtil.getGuestAccount(getActivity());
            String pwd = AccountUtil.getGuestPwd(getActivity());
            // A stored guest account and password are tried first; parseLong expects the account
            // to be numeric.
            if (!account.equals("") && !pwd.equals("")) {
                //自动登录
                quickLogin(Long.parseLong(account), pwd);
            } else {
                //读取本地保存的游客信息
                String guestInfo = GuestAccountUtils.readGuestToken(getActivity());
                // With no saved token, a visitor login starts with empty credentials through
                // BoltrendLoginUtils.
                if (TextUtils.isEmpty(guestInfo)) {
                    BoltrendLoginUtils.getInstance().onLogin(getActivity(), "", "", LoginConst.LOGIN_TYPE_VISITOR);
                } else {
                    //拆分并登陆
                    String userid = guestInfo.split(",")[0];
                    // The token is "userid,session", as saved after a successful quick login.
                    // Limit -1 keeps a trailing empty field, so "123," gives session "", as does
                    // "123" with no comma; both, like ",abc", fall back to a new visitor login,
                    // while "123,abc" logs in with 123 and abc.
                    String sessionId = guestInfo.contains(",") ? guestInfo.split(",", -1)[1] : "";
                    if (TextUtils.isEmpty(userid) || TextUtils.isEmpty(sessionId)) {
                        BoltrendLoginUtils.getInstance().onLogin(getActivity(), "", "", LoginConst.LOGIN_TYPE_VISITOR);
                    } else {
                        quickLogin(Long.parseLong(userid), sessionId);
                    }
                }
            }
        }
    }

    private void quickLogin(long userid, String session) {
        IPW ipw = new IPW();
        // Request body: the user id as an unsigned 64-bit value, then the session as UTF-8
        // preceded by its ULEB128-encoded length.
        ipw.writeU64(userid);
        ipw.writeUTF8WithULEB128Length(session);

        ComReq comReq = new ComReq();
        // Sends an auto-login request and expects a login response chunk back; the listener
        // receives the outcome.
        comReq.request(getActivity(), 1, true, ipw, NPSdkProtocol.AUTO_LOGIN_REQ, NPSdkProtocol.LOGIN_RESP, new IHttpListener() {
            @Override
            public void response(boolean succeed, IPR rawData, String desc) {
                // Default failure text, replaced by the server's message once a login chunk is
                // parsed.
                String failmsg = ResourceUtils.getString(getActivity(), "toastmsg_login_fail");
                if (succeed) {
                    ProtocolParser parser = new ProtocolParser();

                    LoginRespChunkParser respChunkParser = new LoginRespChunkParser();
                    parser.addChunkParser(NPSdkProtocol.LOGIN_RESP, respChunkParser);
                    try {
                        ProtocolData protocolData = parser.parse(rawData.byteArray());
                        LoginRespChunk respChunk = (LoginRespChunk) protocolData.get(NPSdkProtocol.LOGIN_RESP);

                        if (respChunk != null) {
                            failmsg = respChunk.msg;

                            LogHelper.log(respChunk.toString());

                            // Result 0 is success: the reply is copied into UserInfo as a visitor
                            // login before anything below reads it.
                            if (respChunk.result == 0) {
                                NPConst.SHOW_CAIS = false;
                                NPConst.SHOW_CAIS_15 = false;
                                UserInfo.setLoginType(LoginConst.LOGIN_TYPE_VISITOR);
                                UserInfo.setSessionId(respChunk.sessionId);
                                UserInfo.setUserId(respChunk.userId);
                                UserInfo.setVerified(respChunk.realAuth);
                                UserInfo.setUserName(respChunk.userName);
                                UserInfo.setExpireAt(respChunk.expireAt);
                                UserInfo.setTicket(respChunk.ticket);
                                UserInfo.setLoginTime(System.currentTimeMillis());
                                UserInfo.setAccount(respChunk.account);
                                UserInfo.setAvatarUrl(respChunk.avatar);

                                UserInfo.setAdult(respChunk.adult);
                                UserInfo.setUserTag(respChunk.userTag);
                                UserInfo.setHasPswd(respChunk.hasPswd);

                                UserInfo.setRealCheckStatus(respChunk.realCheckStatus);

                                UserInfo.setIsNewUser(respChunk.isNewUser);
                                AccountUtil.updateHistoryAccount(getActivity(), NPUserCenter.instance().accountList);
                                AccountUtil.recordAccount(getActivity(), true);

                                // Saves the new session both in AccountUtil and as a
                                // "userid,session" token, the format onQuickLoginClick reads, so
                                // the next quick login uses this session.
                                if (UserInfo.getLoginType() == LoginConst.LOGIN_TYPE_VISITOR) {
                                    //保存游客账号信息
                                    AccountUtil.recordGuestAccount(getActivity(), String.valueOf(UserInfo.getUserId())
                                            , UserInfo.getSessionId());
                                    GuestAccountUtils.saveGuestToken(getActivity(), String.valueOf(UserInfo.getUserId()) + "," + UserInfo.getSessionId());
                                }
                                // Resets anti-addiction state for the new user; handleResponse
                                // then reports the login to it.
                                AntiAddictionCenter.instance().reset();

                                //tracking
                                TrackingUtils.login();
                                TrackingUtils.trackLoginModule(Events.login_auto_true, UserInfo.getLoginType());

                                handleResponse(NPConst.LoginResult.LOGIN_SUCCESS, ResourceUtils.getString(getActivity(), "toastmsg_user_logined"));
                                return;
                            }
                            if (respChunk.result == NPConst.RespCode.BE_BANNED) {
                                handleResponse(NPConst.RespCode.BE_BANNED, failmsg);
                                return;
                            }
                            if (respChunk.result == NPConst.RespCode.IN_AUTH_FORBIDDEN_LOGIN) {
                                handleResponse(NPConst.RespCode.IN_AUTH_FORBIDDEN_LOGIN, failmsg);
                                return;
                            }
                        }
                    } catch (ProtocolException e) {
                        e.printStackTrace();
                    }
                    // Any other result, a reply without a login chunk or one that cannot be
                    // parsed is a failed login.
                    handleResponse(NPConst.LoginResult.LOGIN_ERROR, failmsg);
                } else {
                    // Both transport failures map to NETWORK_ERROR; handleResponse shows its own
                    // network toast for that code, so the message passed here is not displayed.
                    if (desc != null && desc.equals("networkerror")) {
                        handleResponse(NPConst.LoginResult.NETWORK_ERROR, ResourceUtils.getString(getActivity(), "toastmsg_network_error"));
                    } else {
                        //失败逻辑
                        handleResponse(NPConst.LoginResult.NETWORK_ERROR, failmsg);
                    }
                }
            }
        });
    }

    protected void processLoginTypeClick(LoginType type) {
        TrackingUtils.trackLoginClick(type.getType());
        // Types -1 and 0 are handled beside the LoginConst types; any other value is only tracked.
        switch (type.getType()) {
            case -1:
                // Setting the flag makes onQuickLoginClick report a failure with "ccf_visitor" and
                // close instead of logging in.
                NPConst.IS_CCF_VISITOR = true;
                onQuickLoginClick();
                break;
            case 0:
                // Type 0 opens the dialog with further login options.
                MoreLoginFragment moreLoginFragment = MoreLoginFragment.newInstance(0);
                FragmentManager fm = getActivity().getFragmentManager();
                moreLoginFragment.showAllowingStateLoss(fm, "MoreLoginFragment");
                break;
            case LoginConst.LOGIN_TYPE_PHONE_SMS:
                FragmentManager fragmentManager = getActivity().getFragmentManager();
                NeLoginFragment.newInstance(true, true, true).showAllowingStateLoss(fragmentManager, "NeLoginFragment");
                break;
            case LoginConst.LOGIN_TYPE_EMAIL_PSWD:
                NeEmailLoginFragment neEmailLoginFragment = new NeEmailLoginFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("oType", NPConst.URS_LOGIN);
                bundle.putBoolean("noShowNumber", true);
                neEmailLoginFragment.setArguments(bundle);

                // The email dialog is added by a plain transaction rather than
                // showAllowingStateLoss, so the reflective shown flags are not set for it.
                FragmentTransaction transactionEmail = getActivity().getFragmentManager().beginTransaction();
                transactionEmail.add(neEmailLoginFragment, "NeEmailLoginFragment");
                transactionEmail.commitAllowingStateLoss();
                break;
            case LoginConst.LOGIN_TYPE_VISITOR:
                //游客登录
                onQuickLoginClick();
                break;
            case LoginConst.LOGIN_TYPE_WX:
                WeiXinLogin weiXinLogin = new WeiXinLogin();
                weiXinLogin.onLogin(getActivity());
                break;
        }

    }

    public void handleResponse(int msgwhat, String msg) {
        // String.valueOf turns a null msg into the text "null", which then counts as a non-empty
        // message.
        String failmsg = String.valueOf(msg);
        // Does nothing once the fragment has lost its activity, e.g. when the reply arrives after
        // the dialog closed.
        if (getActivity() != null) {
            getActivity().getFragmentManager().beginTransaction();
            switch (msgwhat) {
                case NPConst.LoginResult.LOGIN_SUCCESS:
                    //登录成功后，及时上报防沉迷
                    if (getActivity() != null) {
                        // On success the login is reported to anti-addiction, and its reply
                        // decides the next screen through LoginCommon.
                        AntiAddictionCenter.instance().loginRecordAntiAddiction(getActivity(), new
                                AntiAddictionCenter.StartGameCallBack() {
                                    @Override
                                    public void onResult(OnlineResponse data) {
                                        LoginCommon.handleAntiResponse(getActivity(), data, NPConst.Scene.USER_LOGIN_IN_ANTI_ADDICTION);
                                    }
                                });
                    }
                    break;
                case NPConst.LoginResult.LOGIN_ERROR:
                    if (failmsg == null || failmsg.isEmpty()) {
                        failmsg = ResourceUtils.getString(getActivity(), "toastmsg_login_fail");
                    }
                    // Reports the failure, then starts a visitor login with the stored guest
                    // password.
                    NPUserCenter.instance().getLoginListener().loginFail(failmsg);

                    String guestInfo = AccountUtil.getGuestPwd(getActivity());
                    BoltrendLoginUtils.getInstance().onLogin(getActivity(), "", guestInfo, LoginConst.LOGIN_TYPE_VISITOR);
                    break;
                case NPConst.RespCode.BE_BANNED:
                    // Shows the banned tip with the server's message for the auto-login scene.
                    Activity activity = this.getActivity();
                    NeUserBannedTipFragment neUserBannedTipFragment = NeUserBannedTipFragment.newInstance(
                            activity,
                            failmsg, NPConst.Scene.AUTO_LOGIN);
                    neUserBannedTipFragment.showDialogFragment(activity.getFragmentManager());
                    break;

                case NPConst.LoginResult.NETWORK_ERROR:
                    Toast.makeText(getActivity(), ResourceUtils.getString(getActivity(), "toastmsg_network_error"), Toast.LENGTH_LONG).show();
                    break;
                case NPConst.RespCode.IN_AUTH_FORBIDDEN_LOGIN:
                    /**用户需要再次去实名制*/
                    NeRegisteringNoPlayFragment neRegisteringNoPlayFragment = NeRegisteringNoPlayFragment.newInstance(NPConst.Scene.USER_LOGIN_IN_ANTI_ADDICTION);
                    neRegisteringNoPlayFragment.showDialogFragment(getActivity().getFragmentManager());
                    break;
                default:
                    // Unknown codes show a short generic failure toast.
                    Toast.makeText(getActivity(), ResourceUtils.getString(getActivity(), "toastmsg_login_fail_text"), Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }

    public boolean isActive() {
        // True while the fragment is added to an activity and not detached.
        return isAdded() && !isDetached();
    }
}
