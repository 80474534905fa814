/*
 * Persists a single guest token string in a private SharedPreferences file and reads it back; each
 * save overwrites the previous token.
 */
package com.netease.npsdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the guest token, "userId,sessionId", on the device so a later guest login can resume the
 * same guest account.
 */
public class GuestAccountUtils {

    private static final String PREFS_GUEST = "npsdk_guest";
    private static final String KEY_GUEST_TOKEN = "guestToken";

    public static void saveGuestToken(Context context, String token) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_GUEST, Context.MODE_PRIVATE);
        // apply returns before the disk write finishes, but reads in the same process see the new
        // value at once; the token's format is not checked.
        sp.edit().putString(KEY_GUEST_TOKEN, token).apply();
        LogHelper.log("saveGuestToken");
    }

    /**
     * "" when no guest token was saved.
     */
    public static String readGuestToken(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_GUEST, Context.MODE_PRIVATE);
        return sp.getString(KEY_GUEST_TOKEN, "");
    }
}
