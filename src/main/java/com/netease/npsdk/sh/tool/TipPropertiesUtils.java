/*
 * Loads and caches the two tips files as Properties. The asset default is read once per process;
 * the downloaded file is read from a per-language folder under the app's files directory. init
 * sets the language and drops the cached download, so the next getDownloadProperties reads that
 * language's folder. Each file's version is parsed from its own properties, and TipsProperties
 * compares the two. A missing or unreadable file yields empty Properties, whose version counts as
 * 0.
 */
package com.netease.npsdk.sh.tool;

import android.text.TextUtils;

import com.netease.npsdk.utils.IUtils;
import com.netease.npsdk.utils.LogHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * The tips file: the texts of the anti-addiction and real-name windows as UTF-8 properties, with
 * its number under "version". The default ships in assets as tips.prop; a newer one, in the
 * language that init chose, is downloaded into getLangFolderDir(). Reads IUtils' context.
 */
public class TipPropertiesUtils {
    private static final String FILE_NAME = "tips.prop";
    private static final String VERSION_KEY = "version";
    /**
     * "" means no language and maps to the folder named default.
     */
    private static String sLang = "";
    /**
     * Loaded lazily, then kept for the life of the process.
     */
    private static Properties sDefault;
    /**
     * Cleared by init and replaced when getDownloadProperties is called with reload true.
     */
    private static Properties sDownload;

    private TipPropertiesUtils() {
    }

    /**
     * The language in use, as ToolUtils.getLanguage gives it.
     */
    public static String getCurrentPhoneLangCode() {
        return ToolUtils.getLanguage(IUtils.getContext());
    }

    /**
     * Chooses the language of the downloaded file; empty when the server offers none that
     * matches.
     */
    public static void init(String lang) {
        // null becomes "", so getLangFolderDir never sees null.
        sLang = lang == null ? "" : lang;
        // Without this, the previous language's cached file would still be served.
        sDownload = null;
    }

    public static File getLangFolderDir() {
        // Language zh_CN gives <files>/tips/zh_CN; no language gives <files>/tips/default.
        File dir = new File(IUtils.getContext().getFilesDir(),
                "tips" + File.separator + (TextUtils.isEmpty(sLang) ? "default" : sLang));
        // Created on every call so a download can write into it. The mkdirs result is not checked.
        dir.mkdirs();
        return dir;
    }

    public static int getDefaultFileVersion() {
        return version(getDefaultProperties());
    }

    /**
     * 0 when nothing was downloaded for the language.
     */
    public static int getDownloadFileVersion() {
        return version(getDownloadProperties(false));
    }

    public static Properties getDefaultProperties() {
        if (sDefault == null) {
            Properties properties = new Properties();
            try {
                // open throws IOException when the asset is absent. The empty Properties is then
                // cached, so the asset is not looked up again.
                load(properties, IUtils.getContext().getAssets().open(FILE_NAME));
            } catch (IOException e) {
                LogHelper.log("TipPropertiesUtils: no default tips, " + e);
            }
            sDefault = properties;
        }
        return sDefault;
    }

    /**
     * The downloaded file, read again from disk when reload is true.
     */
    public static Properties getDownloadProperties(boolean reload) {
        if (sDownload == null || reload) {
            Properties properties = new Properties();
            // The path follows sLang as it is at read time.
            File file = new File(getLangFolderDir(), FILE_NAME);
            if (file.exists()) {
                try {
                    load(properties, new FileInputStream(file));
                } catch (IOException e) {
                    LogHelper.log("TipPropertiesUtils: " + file + " unreadable, " + e);
                }
            }
            // Cached even when empty, so a missing file is not checked again until reload or init.
            sDownload = properties;
        }
        return sDownload;
    }

    private static void load(Properties properties, InputStream in) throws IOException {
        try {
            // Read through a UTF-8 reader. Properties.load on a raw stream assumes ISO-8859-1 and
            // would garble Chinese text.
            properties.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        } finally {
            in.close();
        }
    }

    private static int version(Properties properties) {
        try {
            // A missing key gives "0". A value like " 12 " becomes 12 after trim, and a non-number
            // such as "1.2" gives 0.
            return Integer.parseInt(properties.getProperty(VERSION_KEY, "0").trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
