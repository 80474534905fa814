/*
 * Coordinates the anti-addiction steps after login. It reads the static UserInfo state to decide
 * whether to show real-name dialogs or call the online endpoint, routes the online result to UI,
 * and starts or stops the heartbeat worker. It keeps the OnlineResponse from the last successful
 * online call, which AntiAddictionApi reads for its heartbeat and payment headers, plus a flag
 * recording that success. Heartbeat starts require the login flag, the anti-addiction switch and
 * that flag; reset clears the flag, so userOnline must succeed again before heartbeats resume.
 */
package com.netease.npsdk.sh.heartbeat;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;

import com.netease.npsdk.base.NPConst;
import com.netease.npsdk.sh.heartbeat.bean.OnlineResponse;
import com.netease.npsdk.sh.heartbeat.bean.PayCheckResponse;
import com.netease.npsdk.sh.login.LoginCommon;
import com.netease.npsdk.sh.login.bean.LoginInfo;
import com.netease.npsdk.sh.realname.NeRealNameAuthFragment;
import com.netease.npsdk.sh.realname.NeRealNameFailedFragment;
import com.netease.npsdk.sh.realname.NeRegisteringNoPlayFragment;
import com.netease.npsdk.usercenter.info.UserInfo;
import com.netease.npsdk.utils.IUtils;
import com.netease.npsdk.utils.LogHelper;

/**
 * 防沉迷逻辑管理类
 */
public class AntiAddictionCenter {

    /**
     * Set true only on a userOnline success and false only in reset; it gates every heartbeat
     * start.
     */
    private volatile boolean userOnlineReqSuccess = false;
    /**
     * Replaced on each successful userOnline and by init, and read by AntiAddictionApi for request
     * headers.
     */
    private OnlineResponse onlineBean;
    /**
     * One worker for the life of the singleton; every start path stops it before starting it
     * again.
     */
    private HeartbeatWorker2 heartbeatWorker;

    private static class InnerClass {
        private static AntiAddictionCenter INSTANCE = new AntiAddictionCenter();
    }

    public static AntiAddictionCenter instance() {
        return InnerClass.INSTANCE;
    }

    private AntiAddictionCenter() {
        onlineBean = new OnlineResponse();
        heartbeatWorker = new HeartbeatWorker2();
    }

    /**
     * Discards the stored online info but leaves the success flag and the timer as they are.
     */
    public void init(Context context) {
        onlineBean = new OnlineResponse();
    }

    public void setOnlineBean(OnlineResponse onlineBean) {
        this.onlineBean = onlineBean;
    }

    public OnlineResponse getOnlineBean() {
        return onlineBean;
    }

    /**
     * Stops the timer even when the login flag is off, unlike stopHeartbeatService; onlineBean is
     * kept until the next online success or init.
     */
    public void reset() {
        // 停止心跳定时器
        stopHeartbeatTimer();
        userOnlineReqSuccess = false;
    }

    public interface StartGameCallBack {
        void onResult(OnlineResponse onlineResponse);
    }

    /**
     * 进入游戏时将当前上线信息回调给调用方
     */
    public void enterGame(StartGameCallBack startGameCallBack) {
        // Returns the stored bean at once with no network call; before any successful online call
        // this is the empty bean.
        startGameCallBack.onResult(AntiAddictionCenter.instance().getOnlineBean());
    }

    public synchronized boolean isUserOnlineReqSuccess() {
        return userOnlineReqSuccess;
    }

    public synchronized void setUserOnlineReqSuccess(boolean userOnlineReqSuccess) {
        this.userOnlineReqSuccess = userOnlineReqSuccess;
    }

    /**
     * 防沉迷-上线认证
     */
    public void userOnline(final StartGameCallBack startGameCallBack) {
        AntiAddictionApi.instance().userOnline(new AntiAddictionCallback<OnlineResponse>() {
            @Override
            public void onSuccess(OnlineResponse bean) {
                // Only success stores the bean and sets the flag; failures and errors pass their
                // bean on but keep the previous state, so heartbeats stay disabled after a failed
                // first call.
                AntiAddictionCenter.this.setUserOnlineReqSuccess(true);
                AntiAddictionCenter.this.setOnlineBean(bean);
                startGameCallBack.onResult(bean);
            }

            @Override
            public void onFailure(OnlineResponse bean) {
                startGameCallBack.onResult(bean);
            }

            @Override
            public void onError(OnlineResponse bean) {
                startGameCallBack.onResult(bean);
            }
        });
    }
    
    /**
     * 登陆记录时验证防沉迷信息的处理入口
     */
    public void loginRecordAntiAddiction(Activity activity, StartGameCallBack startGameCallBack) {
        // Decision order: switch off leads to the announcement; unverified leads to the real-name
        // form; realCheckStatus 0 or 1 calls online; 2 shows the failed dialog; any other value
        // does nothing.
        if (LoginInfo.antiAddictionOpen()) {
            // 防沉迷开启状态
            if (UserInfo.getVerified() == 0) {
                // 未实名过，去实名认证
                NeRealNameAuthFragment realNameAuthFragment = NeRealNameAuthFragment.newInstance("");
                realNameAuthFragment.showAllowingStateLoss(activity.getFragmentManager(), "NeRealNameAuthFragment");
            } else {
                if (UserInfo.getRealCheckStatus() == 0) {
                    // 调用上线接口验证
                    AntiAddictionCenter.instance().userOnline(startGameCallBack);
                } else if (UserInfo.getRealCheckStatus() == 1) {
                    // 调用上线接口验证
                    AntiAddictionCenter.instance().userOnline(startGameCallBack);
                } else if (UserInfo.getRealCheckStatus() == 2) {
                    // 实名核实未通过
                    NeRealNameFailedFragment failedFragment = NeRealNameFailedFragment.newInstance(NPConst.Scene.USER_REALNAME_FAILED);
                    failedFragment.showAllowingStateLoss(activity.getFragmentManager(), NeRealNameFailedFragment.class.getSimpleName());
                }
            }
        } else {
            // 防沉迷关闭状态，不进行防沉迷验证
            LoginCommon.processShowAnnouncement(activity);
        }

    }

    /**
     * 防沉迷-实名认证
     */
    public void realnameAuth(String name, String idCard, AntiAddictionCallback callback) {
        AntiAddictionApi.instance().realnameAuth(name, idCard, callback);
    }

    /**
     * 立即开始在线心跳服务
     */
    public void startHeartbeatServiceNow() {
        // The login flag is checked before the switch, so nothing changes while logged out.
        if (!IUtils.getLoginFlag()) {
            return;
        }
        if (LoginInfo.antiAddictionOpen()) { // 心跳依赖于防沉迷是否开启
            // Stops the worker first so that a restart replaces any running timer.
            stopHeartbeatService();
            heartbeatTimerNow();
        }
    }

    /**
     * 延迟时间开始在线心跳服务
     *
     * @param delayMillis 毫秒时间
     */
    public void startHeartbeatServiceInitialDelay(long delayMillis) {
        if (!IUtils.getLoginFlag()) {
            return;
        }
        if (LoginInfo.antiAddictionOpen()) {
            stopHeartbeatService();
            heartbeatTimerInitialDelay(delayMillis);
        }
    }

    /**
     * 停止在线心跳服务
     */
    public void stopHeartbeatService() {
        // Does nothing while logged out; reset is the path that stops the timer unconditionally.
        if (!IUtils.getLoginFlag()) {
            return;
        }
        // 停止心跳
        stopHeartbeatTimer();
    }
    
    /**
     * 实名登陆时游戏处理
     */
    public void processInRealnameLogin (final Activity activity, final String scene) {
        // Behaves the same as processHaveRealnameLogin: the online result and scene go straight to
        // handleAntiResponse.
        AntiAddictionCenter.instance().userOnline(new AntiAddictionCenter.StartGameCallBack() {
            @Override
            public void onResult(OnlineResponse onlineResponse) {
                LoginCommon.handleAntiResponse(activity, onlineResponse, scene);
            }
        });
    }
    
    /**
     * 已实名登陆时游戏处理
     */
    public void processHaveRealnameLogin (final Activity activity, final String scene) {
        AntiAddictionCenter.instance().userOnline(new AntiAddictionCenter.StartGameCallBack() {
            @Override
            public void onResult(OnlineResponse onlineResponse) {
                LoginCommon.handleAntiResponse(activity, onlineResponse, scene);
            }
        });
    }

    /**
     * 发送付费检查请求
     */
    public void payCheck(float amount, final AntiAddictionCallback<PayCheckResponse> callback) {
        AntiAddictionApi.instance().payCheck(amount, callback);
    }


    /**
     * 处理登陆场景时防沉迷信息，及UI弹窗引导
     */
    public void processRespStatusInLogin (Activity activity, OnlineResponse onlineResponse, String scene) {
        FragmentManager fm = activity.getFragmentManager();
        // The status is 200 when the server type was 0, the type value otherwise, and -3 on any
        // failure; statuses not listed fall through with no UI and no announcement.
        int status = onlineResponse.getStatus();
        switch (status) {
            case 200:
                // Adulthood comes from UserInfo as written by the online call, not from this
                // response.
                if (UserInfo.getAdult() == 1) {
                    // 成年，可以进入游戏
                    LoginCommon.processShowAnnouncement(activity);
                } else {
                    // 未成年，弹窗提示
                    NeUserCaisLimitFragment needHourLimitFragment = new NeUserCaisLimitFragment();
                    needHourLimitFragment.showAllowingStateLoss(fm, NeUserCaisLimitFragment.class.getName());
                }
                break;
            case 140009:
            case 140010:
                // Example: status 140010 with realCheckStatus 1 and appAccessFlag true shows the
                // announcement, and the same status with the flag false shows the no-play dialog.
                if (UserInfo.getRealCheckStatus() == 0) {
                    NeUserCaisTimePeriod timePeriodFragment = NeUserCaisTimePeriod.newInstance(scene);
                    timePeriodFragment.showAllowingStateLoss(fm, "neUserCaisTimePeriod");
                } else if (UserInfo.getRealCheckStatus() == 1) {
                    if (!onlineResponse.isAppAccessFlag()) {
                        // 不允许进入游戏，弹窗提示
                        NeRegisteringNoPlayFragment registeringNoPlayFragment = NeRegisteringNoPlayFragment.newInstance(NPConst.Scene.USER_PLAYING_IN_ANTI_ADDICTION);
                        registeringNoPlayFragment.showDialogFragment(fm);
                    } else {
                        // 允许进入游戏
                        LoginCommon.processShowAnnouncement(activity);
                    }
                } else if (UserInfo.getRealCheckStatus() == 2) {
                    // 实名未通过,弹窗提示
                    NeRealNameFailedFragment failedFragment = NeRealNameFailedFragment.newInstance(scene);
                    failedFragment.showAllowingStateLoss(activity.getFragmentManager(), NeRealNameFailedFragment.class.getSimpleName());
                }
                break;

            case -3: // 请求失败时直接继续
                LoginCommon.processShowAnnouncement(activity);
                break;
        }
    }

    /**
     * 立即开始心跳定时器
     */
    private void heartbeatTimerNow() {
        LogHelper.log("startHeartbeatTimerNow");
        // Returns silently until userOnline has succeeded since the last reset.
        if (!isUserOnlineReqSuccess()) {
            return;
        }
        heartbeatWorker.startTimerNow();
    }

    /**
     * 延迟时间开始心跳定时器
     *
     * @param delayMillis 毫秒时间
     */
    private void heartbeatTimerInitialDelay(long delayMillis) {
        LogHelper.log("startHeartbeatTimerInitialDelay " + delayMillis);
        if (!isUserOnlineReqSuccess()) {
            return;
        }
        heartbeatWorker.startTimerDelay(delayMillis);
    }

    /**
     * 停止心跳定时器
     */
    private void stopHeartbeatTimer() {
        LogHelper.log("stopHeartbeatTimer");
        // Runs regardless of the login flag and of the success flag.
        heartbeatWorker.stopTimer();
    }
}
