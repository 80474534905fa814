/*
 * Reports the app context's current locale, choosing the API that matches the running Android
 * version.
 */
package com.netease.npsdk.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

import java.util.Locale;

/**
 * The language the app runs in, taken from the context's configuration.
 */
public class LanguageUtil {

    /**
     * The first locale of the configuration (the only one before API 24).
     */
    public static Locale getLanguage(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        // getLocales exists only from API 24 on, so older versions fall back to the single locale
        // field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return configuration.getLocales().get(0);
        }
        return configuration.locale;
    }
}
