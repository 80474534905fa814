/*
 * Only a start that follows a background turn restarts the heartbeat; the inBackground flag keeps
 * starts seen before any stop from doing anything.
 */
package com.netease.npsdk.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.netease.npsdk.sh.heartbeat.AntiAddictionCenter;
import com.netease.npsdk.utils.LogHelper;

import java.util.HashSet;
import java.util.Set;

/**
 * Keeps the app's started activities: when the last one stops the app went to the background and
 * the anti-addiction heartbeat stops; when the first one starts again it beats again at once. The
 * game's activity has started before the game registers these callbacks, so its stop is the first
 * the set hears of it.
 */
public class NeActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    private final Set<Activity> startedActivities = new HashSet<Activity>();
    private boolean inBackground = false;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedActivities.add(activity);
        // Example: A starts (size 1, inBackground false, nothing happens). A stops (set empty,
        // heartbeat stops). A starts again (size 1, inBackground true, heartbeat starts now). A
        // second activity starting while one is running gives size 2 and no restart.
        if (startedActivities.size() == 1 && inBackground) {
            inBackground = false;
            LogHelper.log("app in the foreground");
            AntiAddictionCenter.instance().startHeartbeatServiceNow();
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Removing an activity the set never held does nothing, so the game's stop, unseen at its
        // start, still empties the set.
        startedActivities.remove(activity);
        if (startedActivities.isEmpty()) {
            inBackground = true;
            LogHelper.log("app in the background");
            AntiAddictionCenter.instance().stopHeartbeatService();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
