/*
 * Sends SDK messages to logcat only while debug is on, under a tag that starts with "NPSDK_".
 * Every method logs at error level except dev, which uses debug level.
 */
package com.netease.npsdk.utils;

import android.util.Log;

public class LogHelper {

    public static final String TAG = "NPSDK_";
    /**
     * Off by default, so nothing is logged until setDebug(true) is called.
     */
    public static boolean debug = false;

    public static void setDebug(boolean value) {
        debug = value;
    }

    public static void log(String msg) {
        if (debug) {
            Log.e(TAG, msg);
        }
    }

    public static void log(String tag, String msg) {
        if (debug) {
            Log.e(TAG + tag, msg);
        }
    }

    public static void log(Throwable th) {
        if (debug) {
            Log.e(TAG, String.valueOf(th.getMessage()));
        }
    }

    public static void dev(String msg) {
        if (debug) {
            Log.d(TAG, msg);
        }
    }

}
