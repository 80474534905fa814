/*
 * Gives every analytics tracker a default for each hook that only writes a log line, so a subclass
 * overrides just the hooks its service handles. TrackerCenter calls the same hook on each tracker
 * in turn, passing the arguments unchanged. Each log line starts with the subclass's simple name,
 * so output from several trackers can be told apart.
 */
package com.netease.npsdk.tracker;

import android.app.Activity;

import com.netease.npsdk.utils.LogHelper;

import java.util.Map;

import org.json.JSONObject;

/**
 * Base of the analytics trackers that TrackerCenter drives: one hook per SDK lifecycle, account,
 * order and event call. Each hook logs the call; a tracker overrides the hooks it reports,
 * calling super first.
 */
public abstract class BaseTracker {

    /**
     * getClass() is the runtime subclass, so a ReyunTracker logs as "ReyunTracker". The name is
     * computed once per instance at construction.
     */
    private final String name = getClass().getSimpleName();

    public void onCreate(Activity activity) {
        LogHelper.log(name + ".onCreate " + activity);
    }

    public void onPause(Activity activity) {
        LogHelper.log(name + ".onPause " + activity);
    }

    public void onResume(Activity activity) {
        LogHelper.log(name + ".onResume " + activity);
    }

    public void onDestroy() {
        LogHelper.log(name + ".onDestroy");
    }

    public void trackRegister(String registerType, String account) {
        LogHelper.log(name + ".trackRegister registerType=" + registerType + " account=" + account);
    }

    public void trackLogin(String account) {
        LogHelper.log(name + ".trackLogin account=" + account);
    }

    public void trackCreateRole() {
        LogHelper.log(name + ".trackCreateRole");
    }

    public void trackLevelUp(int currentLevel) {
        LogHelper.log(name + ".trackLevelUp level=" + currentLevel);
    }

    public void trackCreateOrder(String transactionId, String currency, float amount, Map<String, String> parameters) {
        // Map.toString prints parameters as {key=value}; a null map logs as null.
        LogHelper.log(name + ".trackCreateOrder transactionId=" + transactionId + " currency=" + currency
                + " amount=" + amount + " parameters=" + parameters);
    }

    public void trackPurchase(String transactionId, String payType, String currency, float amount, Map<String, String> parameters) {
        LogHelper.log(name + ".trackPurchase transactionId=" + transactionId + " payType=" + payType
                + " currency=" + currency + " amount=" + amount + " parameters=" + parameters);
    }

    public void trackEvent(String eventName, JSONObject extra) {
        LogHelper.log(name + ".trackEvent " + eventName + " extra=" + extra);
    }
}
