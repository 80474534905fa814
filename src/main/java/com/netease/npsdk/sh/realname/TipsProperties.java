/*
 * Each text comes from one of the two tips files that TipPropertiesUtils loads and caches. The
 * downloaded file wins only when its version number is strictly higher than the default's.
 */
package com.netease.npsdk.sh.realname;

import com.netease.npsdk.sh.tool.TipPropertiesUtils;

import java.util.Properties;

/**
 * A text of the tips file: from the downloaded file when it is newer than the default and has
 * the key, else from the default; "" when neither has it.
 */
public class TipsProperties {

    private TipsProperties() {
    }

    public static String getProperty(String key) {
        Properties download = TipPropertiesUtils.getDownloadProperties(false);
        // Both tests must pass. For example, download version 3 against default 5 uses the
        // default, and so does download version 6 without the key. Download version 6 with the key
        // uses the download.
        if (TipPropertiesUtils.getDownloadFileVersion() > TipPropertiesUtils.getDefaultFileVersion()
                && download.containsKey(key)) {
            return download.getProperty(key);
        }
        return TipPropertiesUtils.getDefaultProperties().getProperty(key, "");
    }
}
