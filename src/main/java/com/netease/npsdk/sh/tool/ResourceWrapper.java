/*
 * Maps the language that LanguageUtil reports to one of two drawable names.
 */
package com.netease.npsdk.sh.tool;

import android.content.Context;

import com.netease.npsdk.utils.LanguageUtil;

/**
 * Resource names that depend on the language in use.
 */
public class ResourceWrapper {

    /**
     * The drawable name of the guest login icon: the Chinese one, or the English one for any
     * other language.
     */
    public static String getVisitorResString(Context context) {
        // Compares only the language part of the Locale, in any case, so zh_CN and zh_TW both get
        // the Chinese icon.
        if ("zh".equalsIgnoreCase(LanguageUtil.getLanguage(context).getLanguage())) {
            return "ne_sh_icon_sdk_login_quick_60";
        }
        return "ne_sh_icon_sdk_login_quick_en_60";
    }
}
