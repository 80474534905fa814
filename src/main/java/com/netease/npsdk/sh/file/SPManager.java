/*
 * Static helpers that store and read agreement values in two private SharedPreferences files. One
 * file holds app config: the agreement show count and the user, privacy and child agreement
 * version ids. The other holds states keyed by third-party name. Writes go through apply, so they
 * are committed asynchronously, and the numeric getters return 0 for any key never written.
 * deleteSpFile removes a preferences file directly from the app's data directory.
 */
package com.netease.npsdk.sh.file;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

public class SPManager {

    /**
     * Preference file names; the two files keep app-level values apart from per-third-party
     * values.
     */
    public final static String PERFS_NPSDK_APP_CONFIG = "npsdk_app_config";
    public final static String PERFS_NPSDK_THIRDPARTY_AGREEMENT = "npsdk_thirdparty_agreement";

    // 协议勾选记录
    public static void setAgreementCheckState(Context context, boolean isCheck) {
    }

    public static boolean getAgreementCheckState(Context context) {
        return false;
    }

    /**
     * Stores showNum as the count, replacing any earlier value, so the caller must pass the new
     * total.
     */
    public static void addAgreementShowNum(Context context, int showNum) {
        SharedPreferences sharedPreferences =
                context.getSharedPreferences(PERFS_NPSDK_APP_CONFIG, Context.MODE_PRIVATE);
        sharedPreferences.edit().putInt("agreementShowNum", showNum).apply();
    }

    public static void addAgreementVersion(Context context, long versionId, long privacyVersionId, long childVersionId) {
        SharedPreferences sharedPreferences =
                context.getSharedPreferences(PERFS_NPSDK_APP_CONFIG, Context.MODE_PRIVATE);
        // Each value uses its own editor and apply, so the three writes are queued separately
        // rather than as one batch.
        sharedPreferences.edit().putLong("userAgreement", versionId).apply();
        sharedPreferences.edit().putLong("privacyAgreement", privacyVersionId).apply();
        sharedPreferences.edit().putLong("childAgreement", childVersionId).apply();
    }

    public static long getUserAgreement(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PERFS_NPSDK_APP_CONFIG, Context.MODE_PRIVATE);
        // Returns 0 until addAgreementVersion has stored a value.
        return sharedPreferences.getLong("userAgreement", 0);
    }

    public static long getPrivacyAgreement(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PERFS_NPSDK_APP_CONFIG, Context.MODE_PRIVATE);
        return sharedPreferences.getLong("privacyAgreement", 0);
    }

    public static long getChildAgreement(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PERFS_NPSDK_APP_CONFIG, Context.MODE_PRIVATE);
        return sharedPreferences.getLong("childAgreement", 0);
    }

    public static int getAgreementShowNum(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PERFS_NPSDK_APP_CONFIG, Context.MODE_PRIVATE);
        return sharedPreferences.getInt("agreementShowNum", 0);
    }

    /**
     * 第三方SDK协议状态，默认为 0
     */
    public static void setThirdPartyAgreementState(Context context, String third, int state) {
        SharedPreferences sharedPreferences =
                context.getSharedPreferences(PERFS_NPSDK_THIRDPARTY_AGREEMENT, Context.MODE_PRIVATE);
        // The third-party name is the key itself, so each name keeps its own state in this file.
        sharedPreferences.edit().putInt(third, state).apply();
    }

    public static int getThirdPartyAgreementState(Context context, String third) {
        SharedPreferences sharedPreferences =
                context.getSharedPreferences(PERFS_NPSDK_THIRDPARTY_AGREEMENT, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(third, 0);
    }

    void deleteSpFile(Context context, String fileName) {
        // Builds <dataDir>/shared_prefs/<fileName>.xml, where Android keeps a SharedPreferences
        // file by default; fileName is passed without the .xml suffix.
        String path = context.getApplicationInfo().dataDir + "/shared_prefs";
        File file = new File(path, fileName + ".xml");
        // A missing file is skipped.
        if (file.exists()) {
            file.delete();
        }
    }
}
