/*
 * Reads and writes a single long in SPManager's app config SharedPreferences, opening the file
 * again through the Context on every call.
 */
package com.netease.npsdk.sh.file;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App-wide settings kept in SPManager's app config file: the user id of the guest account that
 * has been bound to a real account (0 when none).
 */
public class AppConfig {

    private static final String KEY_BOUND_GUEST_UID = "boundGuestUid";

    public static long getBoundGuestUid(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SPManager.PERFS_NPSDK_APP_CONFIG, Context.MODE_PRIVATE);
        return sp.getLong(KEY_BOUND_GUEST_UID, 0);
    }

    public static void setBoundGuestUid(Context context, long uid) {
        SharedPreferences sp = context.getSharedPreferences(SPManager.PERFS_NPSDK_APP_CONFIG, Context.MODE_PRIVATE);
        // apply writes to disk in the background, but getBoundGuestUid sees the new value in
        // memory at once.
        sp.edit().putLong(KEY_BOUND_GUEST_UID, uid).apply();
    }
}
