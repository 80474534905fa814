/*
 * Runs the SDK's account flows from one process-wide instance that keeps the game activity, the
 * login and bind listeners, the account history and the float view. A login goes initWithLogin,
 * login, then startLogin, which either reuses the saved session through AutoLoginDialog or opens
 * one of three login windows chosen by LoginInfo. init must run with the game activity before the
 * change-user broadcast can arrive; the receiver is registered on mActivity and removed in exit or
 * onDestroy. The float view follows the activity lifecycle: pause and stop remove it, and resume
 * shows it again while floatViewWanted is set. Server calls go through AntiAddictionCenter,
 * AntiAddictionApi and HttpUtils.
 */
package com.netease.npsdk.usercenter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.netease.npsdk.base.DeviceInfo;
import com.netease.npsdk.base.NPConst;
import com.netease.npsdk.helper.NPInfoListener;
import com.netease.npsdk.sh.heartbeat.AntiAddictionApi;
import com.netease.npsdk.sh.heartbeat.AntiAddictionCallback;
import com.netease.npsdk.sh.heartbeat.AntiAddictionCenter;
import com.netease.npsdk.sh.heartbeat.bean.RealCheckResponse;
import com.netease.npsdk.sh.heartbeat.bean.RealnameResponse;
import com.netease.npsdk.sh.login.LoginStatusManager;
import com.netease.npsdk.sh.login.NeBoltrendLoginFragment;
import com.netease.npsdk.sh.login.NeLoginFragment;
import com.netease.npsdk.sh.login.OneKeyManager;
import com.netease.npsdk.sh.login.OnekeyLoginFragment;
import com.netease.npsdk.sh.login.bean.LoginInfo;
import com.netease.npsdk.sh.login.callback.NeInitCallBack;
import com.netease.npsdk.sh.profile.NeBindAccountActivity;
import com.netease.npsdk.sh.profile.NeProfileActivity;
import com.netease.npsdk.sh.protocol.NeUserAgreementSureFragment;
import com.netease.npsdk.sh.protocol.ProtocolManager;
import com.netease.npsdk.sh.tool.AccountUtil;
import com.netease.npsdk.sh.tool.HttpCallback;
import com.netease.npsdk.sh.tool.HttpUtils;
import com.netease.npsdk.tracking.TrackingUtils;
import com.netease.npsdk.usercenter.info.UserInfo;
import com.netease.npsdk.usercenter.widget.AutoLoginDialog;
import com.netease.npsdk.utils.IUtils;
import com.netease.npsdk.utils.LogHelper;
import com.netease.npsdk.utils.ResourceUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The account hub: init, the login flow (init config, user agreement, auto login or the login
 * window), logout and switching users, the float entry and the user-center screens.
 */
public class NPUserCenter {

    /**
     * volatile makes the double-checked creation in instance() publish a fully built object to
     * other threads.
     */
    private static volatile NPUserCenter instance;

    /**
     * The accounts used on this device, newest first; AccountUtil.updateHistoryAccount keeps it.
     */
    public List<String> accountList = new ArrayList<String>();

    private NPLoginListener loginListener;
    private NPBindAccountListener bindAccountListener;
    private Activity mActivity;
    /**
     * Inflated anew each time it is shown; null when it is not on screen.
     */
    private View floatView;
    /**
     * Records whether the game asked for the float view. It survives pause so onResume can restore
     * the view, and only hideFloatView clears it.
     */
    private boolean floatViewWanted;
    /**
     * Guards unregisterReceivers so the receiver is removed only while registered; unregistering
     * twice would throw IllegalArgumentException.
     */
    private boolean changeUserRegistered;

    private NPUserCenter() {
    }

    /**
     * The first check skips the lock once the instance exists. The second check, inside the lock,
     * stops two threads from both creating one.
     */
    public static NPUserCenter instance() {
        if (instance == null) {
            synchronized (NPUserCenter.class) {
                if (instance == null) {
                    instance = new NPUserCenter();
                }
            }
        }
        return instance;
    }

    public void setLoginListener(NPLoginListener listener) {
        loginListener = listener;
    }

    public NPLoginListener getLoginListener() {
        return loginListener;
    }

    public NPBindAccountListener getBindAccountListener() {
        return bindAccountListener;
    }

    /**
     * The game activity the SDK was last started from.
     */
    public Activity getActivity() {
        return mActivity;
    }

    /**
     * Starts the shared utilities, reads the account history and listens for the user center's
     * change-user broadcast.
     */
    public void init(Context context) {
        IUtils.init(context);
        DeviceInfo.init(context);
        AntiAddictionCenter.instance().init(context);
        // Replaces the in-memory list with a fresh read of the saved one, on every init.
        accountList = AccountUtil.getHistoryAccounts(context);
        if (context instanceof Activity) {
            // Runs before mActivity changes, because the old receiver was registered on the old
            // activity and must be removed from it.
            unregisterReceivers();
            mActivity = (Activity) context;
            // The action carries the app id, so only this app's change-user broadcast matches, for
            // example ChangeUser_123 for app id 123.
            IntentFilter filter = new IntentFilter("ChangeUser_" + IUtils.getMiddleAppid());
            // Android 13 added the export flag. RECEIVER_NOT_EXPORTED accepts only broadcasts sent
            // from this app.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                mActivity.registerReceiver(changeUserReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                mActivity.registerReceiver(changeUserReceiver, filter);
            }
            changeUserRegistered = true;
        }
    }

    /**
     * Fetches the init config, then logs in; a failed fetch reports NPConst.INIT_FAIL.
     */
    public void initWithLogin(final Activity activity, final NPLoginListener listener) {
        // The login waits for this config because showLoginWindow reads LoginInfo.mType.
        LoginInfo.initLoginConfig(activity, new NeInitCallBack() {
            @Override
            public void onInitSuccess() {
                login(activity, listener);
            }

            @Override
            public void onInitFail(String msg) {
                LogHelper.log("initWithLogin: " + msg);
                // The fetch error text is only logged; the game gets the fixed NPConst.INIT_FAIL.
                listener.loginFail(NPConst.INIT_FAIL);
            }
        });
    }

    /**
     * Shows the user agreement first when its versions changed; agreeing continues with
     * startLogin.
     */
    public void login(Activity activity, NPLoginListener listener) {
        // Both are stored first, because startLogin takes no arguments and reads mActivity, and
        // later callbacks reach the game through loginListener.
        mActivity = activity;
        loginListener = listener;
        if (ProtocolManager.showUserAgreement(activity)) {
            // showAllowingStateLoss lets the dialog show even after the activity has saved its
            // state.
            new NeUserAgreementSureFragment().showAllowingStateLoss(activity.getFragmentManager(), "NeUserAgreementSureFragment");
        } else {
            startLogin();
        }
    }

    /**
     * Logs the saved user in again when the last session was left logged in; otherwise opens the
     * login window.
     */
    public void startLogin() {
        boolean savedLogin = AccountUtil.loadAccount(mActivity);
        // UserInfo was just filled by loadAccount, so these checks read the saved user. All three
        // must hold; a user who logged out has flag false and always gets the login window.
        if (savedLogin && UserInfo.getUserId() != 0 && !UserInfo.getSessionId().isEmpty()) {
            new AutoLoginDialog(mActivity).show();
        } else {
            showLoginWindow(mActivity);
        }
    }

    /**
     * The login window of the init config's style: 3 the account window, 4 one-key login when the
     * carrier SDK is ready, otherwise phone and SMS code.
     */
    public void showLoginWindow(Activity activity) {
        // mType comes from the init config. Any value other than 3, or 4 while the one-key SDK is
        // not ready, falls back to NeLoginFragment.
        if (LoginInfo.mType == 3) {
            NeBoltrendLoginFragment fragment = new NeBoltrendLoginFragment();
            Bundle bundle = new Bundle();
            bundle.putBoolean("isshow", true);
            bundle.putBoolean("issecond", false);
            fragment.setArguments(bundle);
            fragment.showAllowingStateLoss(activity.getFragmentManager(), "NeBoltrendLoginFragment");
        } else if (LoginInfo.mType == 4 && OneKeyManager.getInstance().isInitSuccess()) {
            OnekeyLoginFragment.newInstance(true).showAllowingStateLoss(activity.getFragmentManager(), "OnekeyLoginFragment");
        } else {
            NeLoginFragment.newInstance(true, true, false, 1).showAllowingStateLoss(activity.getFragmentManager(), "NeLoginFragment");
        }
    }

    public boolean isLogined() {
        // Reads IUtils' in-memory flag, which AccountUtil.setLoginFlag keeps equal to the saved
        // one.
        return IUtils.getLoginFlag();
    }

    /**
     * Ends the session (logoutSuccess), or reports loginFail when nobody is logged in.
     */
    public void logout(Activity activity) {
        // The float view and event tracking are stopped before LoginStatusManager ends the
        // session.
        hideFloatView(activity);
        TrackingUtils.logout();
        LoginStatusManager.logout(activity, "");
    }

    public void switchAccount(Activity activity) {
        // Only a logged-in user is logged out first; the login window opens either way.
        if (isLogined()) {
            logout(activity);
        }
        showLoginWindow(activity);
    }

    /**
     * The user center's change-user button has already cleared the saved login; the game hears
     * the logout and the login window opens.
     */
    private final BroadcastReceiver changeUserReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Does what logout does, plus resetting anti-addiction and closing the user center. It
            // reports logoutSuccess itself with code 90881 and "change_user".
            hideFloatView(mActivity);
            TrackingUtils.logout();
            AntiAddictionCenter.instance().reset();
            LoginStatusManager.closeUserCenter(mActivity);
            // loginListener is whichever listener the last login stored.
            loginListener.logoutSuccess(90881, "change_user");
            showLoginWindow(mActivity);
        }
    };

    public void bindAccount(Activity activity, NPBindAccountListener listener) {
        // When nobody is logged in, only a toast appears and the listener is not stored.
        if (!isLogined()) {
            Toast.makeText(activity, ResourceUtils.getString(activity, "toastmsg_user_notlogin"), Toast.LENGTH_LONG).show();
            return;
        }
        bindAccountListener = listener;
        activity.startActivity(new Intent(activity, NeBindAccountActivity.class));
    }

    /**
     * A floating entry to the user center over the game, when logged in and the init config
     * allows it.
     *
     * @param y its distance from the top, in pixels
     */
    public void showFloatView(final Activity activity, int y) {
        // Three gates: logged in, config value 1, and the build constant. If any fails, nothing
        // changes, not even floatViewWanted.
        if (!isLogined() || LoginInfo.mFloatView != 1 || !NPConst.IS_SHOW_FLOAT) {
            return;
        }
        // Set before drawing, so onResume can redraw the view after onPause removes it.
        floatViewWanted = true;
        // Removes any earlier view so repeated calls never stack two entries.
        removeFloatView();
        // Inflated without a parent; the layout params are supplied in addView instead.
        floatView = LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutId(activity, "ne_sh_float_view"), null);
        floatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enterUserPlatform(activity);
            }
        });
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.TOP);
        // y is a top margin in px from the top-left of the content view. onResume passes 0, so a
        // restored view sits at the very top.
        params.topMargin = y;
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(floatView, params);
    }

    public void hideFloatView(Activity activity) {
        // Clearing the flag stops onResume from bringing the view back.
        floatViewWanted = false;
        removeFloatView();
    }

    private void removeFloatView() {
        // getParent is checked because the view may already be detached along with its activity.
        if (floatView != null && floatView.getParent() != null) {
            ((ViewGroup) floatView.getParent()).removeView(floatView);
        }
        // Cleared even when there was no parent, so showFloatView always inflates a new view.
        floatView = null;
    }

    /**
     * The game is quitting: the float view goes and the SDK stops listening.
     */
    public void exit(Activity activity) {
        // Unlike onDestroy, this leaves mActivity set.
        hideFloatView(activity);
        unregisterReceivers();
    }

    /**
     * The float view leaves with the game's screen and comes back on resume.
     */
    public void onPause(Activity activity) {
        // Only the view goes; floatViewWanted is kept for onResume.
        removeFloatView();
    }

    public void onResume(Activity activity) {
        if (floatViewWanted) {
            // Restored at y 0, not at the earlier y. showFloatView checks login and config again.
            showFloatView(activity, 0);
        }
    }

    public void onStop(Activity activity) {
        // Same as onPause; onResume restores the view.
        removeFloatView();
    }

    public void onDestroy(Activity activity) {
        // Order matters: unregisterReceivers uses mActivity, so it runs before mActivity is
        // cleared.
        hideFloatView(activity);
        unregisterReceivers();
        mActivity = null;
    }

    private void unregisterReceivers() {
        if (changeUserRegistered) {
            // The flag is cleared first, so a later call never tries to unregister the same
            // receiver again.
            changeUserRegistered = false;
            mActivity.unregisterReceiver(changeUserReceiver);
        }
    }

    /**
     * Sends the user's real name and id number to the anti-addiction server; the listener hears
     * the verdict.
     */
    public void realNameRegister(Activity activity, String realName, String mobileNumber, String realNameCode, final NPRealNameRegListener listener) {
        // Failure and error replies both reach realNameRegFail with the reply's own status and
        // message.
        AntiAddictionCenter.instance().realnameAuth(realName, realNameCode, new AntiAddictionCallback<RealnameResponse>() {
            @Override
            public void onSuccess(RealnameResponse response) {
                listener.realNameRegSuccess(response.isAdult(), response.getRealCheckStatus());
            }

            @Override
            public void onFailure(RealnameResponse response) {
                listener.realNameRegFail(response.getStatus(), response.getMessage());
            }

            @Override
            public void onError(RealnameResponse response) {
                listener.realNameRegFail(response.getStatus(), response.getMessage());
            }
        });
    }

    /**
     * Asks the anti-addiction server for the user's real-name state: status 200 with
     * {"realCheckStatus", "adult"}, or the server's status and message.
     */
    public void antiAddictionQuery(Activity activity, final NPInfoListener listener) {
        AntiAddictionApi.instance().realStatusQuery(new AntiAddictionCallback<RealCheckResponse>() {
            @Override
            public void onSuccess(RealCheckResponse response) {
                // Builds text such as {"realCheckStatus":1,"adult":true}. put does not fail for an
                // int or boolean, so the object is complete.
                JSONObject info = new JSONObject();
                try {
                    info.put("realCheckStatus", response.getRealCheckStatus());
                    info.put("adult", response.isAdult());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Success passes the reply's own status with the JSON text; the failure paths pass
                // the message text instead.
                listener.onInfo(response.getStatus(), info.toString());
            }

            @Override
            public void onFailure(RealCheckResponse response) {
                listener.onInfo(response.getStatus(), response.getMessage());
            }

            @Override
            public void onError(RealCheckResponse response) {
                listener.onInfo(response.getStatus(), response.getMessage());
            }
        });
    }

    /**
     * Stores the game role for the logged-in user at the account server.
     */
    public void submitRoleInfo(final Activity activity, NPRoleInfo roleInfo, final NPSubmitRoleListener listener) {
        // The check is local, so a logged-out user fails at once without a request.
        if (!isLogined()) {
            listener.submitFail(ResourceUtils.getString(activity, "toastmsg_user_notlogin"));
            return;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("roleId", roleInfo.roleId);
            json.put("roleName", roleInfo.roleName);
            json.put("roleLevel", roleInfo.roleLevel);
            json.put("serverId", roleInfo.serverId);
            json.put("serverName", roleInfo.serverName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // acAgentHttpPost adds the user id and session from UserInfo, so the server knows whose
        // role this is.
        HttpUtils.acAgentHttpPost("/user/role", json.toString(), new HttpCallback() {
            @Override
            public void onNetworkSuccess(String body) {
                JSONObject reply;
                try {
                    // A reply that is not JSON, such as an HTML error page, is passed to
                    // submitFail as raw text.
                    reply = new JSONObject(body);
                } catch (JSONException e) {
                    listener.submitFail(body);
                    return;
                }
                // optInt gives 0 when status is missing, so only an explicit 200 counts as
                // success. optString gives "" for a missing message.
                if (reply.optInt("status") == 200) {
                    listener.submitSuccess();
                } else {
                    listener.submitFail(reply.optString("message"));
                }
            }

            @Override
            public void onNetworkFailure(String info) {
                // The transport error text is dropped; the game gets the localized network error
                // string.
                listener.submitFail(ResourceUtils.getString(activity, "toastmsg_network_error"));
            }
        });
    }

    public void enterUserPlatform(Activity activity) {
        // The same login check guards the float view's click and showUserCenter.
        if (isLogined()) {
            activity.startActivity(new Intent(activity, NeProfileActivity.class));
        } else {
            Toast.makeText(activity, ResourceUtils.getString(activity, "toastmsg_user_notlogin"), Toast.LENGTH_LONG).show();
        }
    }

    public void showUserCenter(Activity activity) {
        // Identical to enterUserPlatform.
        enterUserPlatform(activity);
    }

    public boolean isLandScreen() {
        // Reads the app context's current configuration, so the result follows rotation. Square or
        // undefined orientation gives false.
        return IUtils.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}
