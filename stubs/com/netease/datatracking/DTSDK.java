package com.netease.datatracking;

import android.app.Application;
import android.util.Log;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the data tracking SDK (an analytics service): it records each call,
 * {method, argument(s)}, and logs a line. trackEvent records {"trackEvent", event name, the event's
 * JSON as sent} and returns that JSON string.
 */
public class DTSDK {

    public static final List<String[]> calls = Collections.synchronizedList(new ArrayList<String[]>());

    private static final DTSDK instance = new DTSDK();

    public static DTSDK getInstance() {
        return instance;
    }

    public void initSDK(Application application) {
        calls.add(new String[]{"initSDK", application.getPackageName()});
        Log.i("DTSDK", "initSDK " + application.getPackageName());
    }

    public String trackEvent(String eventName, JSONObject json) {
        String sent = json.toString();
        calls.add(new String[]{"trackEvent", eventName, sent});
        Log.i("DTSDK", "trackEvent " + eventName + " " + sent);
        return sent;
    }
}
