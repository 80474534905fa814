/*
 * Keeps one process-wide LoginSettings over the app's private "npsdk_login_settings" preferences
 * and writes the login flag into it. Only the Context of the first getInstance call is used, and
 * it is reduced to the application context, so no Activity is held by the singleton.
 */
package com.netease.npsdk.sh.login.bean;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Login settings kept in the "npsdk_login_settings" preferences: whether the user is logged in.
 */
public class LoginSettings {

    private static final String PREFS_LOGIN_SETTINGS = "npsdk_login_settings";
    private static final String KEY_LOGIN = "login";
    /**
     * Marked volatile so the unlocked first check in getInstance sees a fully built instance that
     * another thread published inside the lock.
     */
    private static volatile LoginSettings sInstance;
    private final SharedPreferences mPreferences;

    private LoginSettings(Context context) {
        mPreferences = context.getApplicationContext().getSharedPreferences(PREFS_LOGIN_SETTINGS, Context.MODE_PRIVATE);
    }

    public static LoginSettings getInstance(Context context) {
        if (sInstance == null) {
            synchronized (LoginSettings.class) {
                if (sInstance == null) {
                    sInstance = new LoginSettings(context);
                }
            }
        }
        return sInstance;
    }

    public void putLogin(boolean login) {
        mPreferences.edit().putBoolean(KEY_LOGIN, login).apply();
    }
}
