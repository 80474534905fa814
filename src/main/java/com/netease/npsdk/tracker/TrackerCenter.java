/*
 * Fans each SDK call out to a list of trackers built once in the constructor. The constructor
 * walks every id from START to END and creates a tracker only for ids it has a case for. Any other
 * id is only logged, so widening the range adds log lines but no trackers. Every public method
 * loops over the list in the order it was filled, so all trackers see calls in the same sequence.
 */
package com.netease.npsdk.tracker;

import android.app.Activity;

import com.netease.npsdk.base.NPConst;
import com.netease.npsdk.tracker.reyun.ReyunTracker;
import com.netease.npsdk.utils.LogHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Holds the analytics trackers and hands each call of NPSdkImpl to every one of them, in id
 * order. The trackers are those of the ids NPConst.TrackerConstants.START..END that this client
 * has: only REYUN (ReyunTracker); TOUTIAO and HUME have no tracker here.
 */
public class TrackerCenter {

    /**
     * Filled only by the constructor; if no id matched, every call is a no-op.
     */
    private final List<BaseTracker> trackers = new ArrayList<BaseTracker>();

    public TrackerCenter() {
        // Both bounds are inclusive, so END itself is visited.
        for (int id = NPConst.TrackerConstants.START; id <= NPConst.TrackerConstants.END; id++) {
            switch (id) {
                case NPConst.TrackerConstants.REYUN:
                    trackers.add(new ReyunTracker());
                    break;
                default:
                    // An id without a case is skipped, not treated as an error.
                    LogHelper.log("TrackerCenter: no tracker for id " + id);
                    break;
            }
        }
    }

    public void onCreate(Activity activity) {
        // Each tracker runs on the caller's thread, one after another. An exception from one
        // tracker stops the calls to the trackers after it.
        for (BaseTracker tracker : trackers) {
            tracker.onCreate(activity);
        }
    }

    public void onPause(Activity activity) {
        for (BaseTracker tracker : trackers) {
            tracker.onPause(activity);
        }
    }

    public void onResume(Activity activity) {
        for (BaseTracker tracker : trackers) {
            tracker.onResume(activity);
        }
    }

    public void onDestroy() {
        for (BaseTracker tracker : trackers) {
            tracker.onDestroy();
        }
    }

    public void trackRegister(String registerType, String account) {
        for (BaseTracker tracker : trackers) {
            tracker.trackRegister(registerType, account);
        }
    }

    public void trackLogin(String account) {
        for (BaseTracker tracker : trackers) {
            tracker.trackLogin(account);
        }
    }

    public void trackCreateRole() {
        for (BaseTracker tracker : trackers) {
            tracker.trackCreateRole();
        }
    }

    public void trackLevelUp(int currentLevel) {
        for (BaseTracker tracker : trackers) {
            tracker.trackLevelUp(currentLevel);
        }
    }

    public void trackCreateOrder(String transactionId, String currency, float amount, Map<String, String> parameters) {
        for (BaseTracker tracker : trackers) {
            tracker.trackCreateOrder(transactionId, currency, amount, parameters);
        }
    }

    public void trackPurchase(String transactionId, String payType, String currency, float amount, Map<String, String> parameters) {
        for (BaseTracker tracker : trackers) {
            tracker.trackPurchase(transactionId, payType, currency, amount, parameters);
        }
    }

    public void trackEvent(String eventName, JSONObject extra) {
        // extra is the same object for every tracker, so a change one tracker makes to it is seen
        // by the trackers after it.
        for (BaseTracker tracker : trackers) {
            tracker.trackEvent(eventName, extra);
        }
    }
}
