/*
 * Resolves resource ids by name and type in the context's own package through
 * Resources.getIdentifier. Every getter goes through the private lookup and differs only in the
 * type string it passes.
 */
package com.netease.npsdk.utils;

import android.content.Context;

/**
 * Looks resources up by name in the app's own package, so SDK code needs no compiled R class.
 * A name that is not defined gives id 0.
 */
public class ResourceUtils {

    private static int getIdentifier(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getLayoutId(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getResourceId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    /**
     * The text of the string resource, in the context's current configuration.
     */
    public static String getString(Context context, String name) {
        // A missing name yields id 0 here, and Resources.getString rejects that id with
        // Resources.NotFoundException instead of returning text.
        return context.getResources().getString(getIdentifier(context, name, "string"));
    }

    public static int getDrawableId(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }

    public static int getThemeId(Context context, String name) {
        return getIdentifier(context, name, "style");
    }
}
