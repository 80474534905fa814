/*
 * Runs a Runnable that schedules itself again on a main-looper Handler: each run sends one
 * heartbeat and at once posts the next run INTERVAL_MS later, whatever the answer turns out to be.
 * The start methods remove any pending run first, and stopTimer removes the pending one.
 * showNotice turns a refusal into UI and needs NPUserCenter's current activity.
 */
package com.netease.npsdk.sh.heartbeat;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.netease.npsdk.base.NPConst;
import com.netease.npsdk.sh.heartbeat.bean.HeartbeatConfig;
import com.netease.npsdk.sh.heartbeat.bean.HeartbeatResponse;
import com.netease.npsdk.sh.heartbeat.bean.OnlineResponse;
import com.netease.npsdk.sh.login.LoginCommon;
import com.netease.npsdk.usercenter.NPUserCenter;
import com.netease.npsdk.utils.LogHelper;

/**
 * Beats AntiAddictionApi.heartbeat on the main thread every INTERVAL_MS while it runs. A beat the
 * server answers with STATUS_TOKEN_INVALID shows NeTokenInvalidTipFragment; one with a blocking
 * status (HeartbeatConfig) gets the notice LoginCommon.handleAntiResponse picks for that status in
 * the playing scene. Either stops the beats. A beat that does not reach the server is simply
 * repeated at the next interval.
 */
public class HeartbeatWorker2 {

    /**
     * 5 * 60 * 1000 = 300000 ms, that is, five minutes.
     */
    static final long INTERVAL_MS = 5 * 60 * 1000L;
    /**
     * The heartbeat status for a token the server no longer accepts.
     */
    private static final int STATUS_TOKEN_INVALID = 401;

    /**
     * Bound to the main looper, so every beat starts on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable beat = new Runnable() {
        @Override
        public void run() {
            AntiAddictionApi.instance().heartbeat(new AntiAddictionCallback<HeartbeatResponse>() {
                @Override
                public void onSuccess(HeartbeatResponse response) {
                    LogHelper.log("heartbeat ok, adult=" + response.isAdult());
                }

                @Override
                public void onFailure(HeartbeatResponse response) {
                    int status = response.getStatus();
                    LogHelper.log("heartbeat refused: " + status);
                    // Only a token refusal or a blocking status stops the beats; any other refused
                    // status, such as a pay-limit one, is only logged.
                    if (status == STATUS_TOKEN_INVALID || HeartbeatConfig.isBlockingStatus(status)) {
                        stopTimer();
                        showNotice(response);
                    }
                }

                @Override
                public void onError(HeartbeatResponse response) {
                    LogHelper.log("heartbeat not sent: " + response.getStatus());
                }
            });
            // Posted on every run whatever the outcome, which is how a beat that failed or did not
            // reach the server is repeated at the next interval.
            handler.postDelayed(this, INTERVAL_MS);
        }
    };

    public void startTimerNow() {
        startTimerDelay(0);
    }

    public void startTimerDelay(long delayMillis) {
        // Removing first makes a repeated start replace the pending beat instead of running two
        // chains of beats side by side.
        handler.removeCallbacks(beat);
        handler.postDelayed(beat, delayMillis);
    }

    public void stopTimer() {
        handler.removeCallbacks(beat);
    }

    private void showNotice(HeartbeatResponse response) {
        Activity activity = NPUserCenter.instance().getActivity();
        // With no activity there is nowhere to show the notice; the beats stay stopped all the
        // same.
        if (activity == null) {
            return;
        }
        if (response.getStatus() == STATUS_TOKEN_INVALID) {
            new NeTokenInvalidTipFragment().showDialogFragment(activity.getFragmentManager());
            return;
        }
        // handleAntiResponse takes an OnlineResponse, so only the status and the message are
        // carried over from the heartbeat; the other fields keep their defaults.
        OnlineResponse online = new OnlineResponse();
        online.setStatus(response.getStatus());
        online.setMessage(response.getMessage());
        LoginCommon.handleAntiResponse(activity, online, NPConst.Scene.USER_PLAYING_IN_ANTI_ADDICTION);
    }
}
