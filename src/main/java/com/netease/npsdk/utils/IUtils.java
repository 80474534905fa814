/*
 * Process-wide static helpers: the app context and a main-thread Handler, login and init flags,
 * values read from manifest meta-data with fallbacks, a network check, and validation for emails,
 * phone numbers, passwords and user names. init must run before the no-argument getters, because
 * they read the static context. Before that, the meta-data helpers catch the failure and the
 * getters return their defaults.
 */
package com.netease.npsdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IUtils {

    /**
     * Set only by init. Every no-argument getter below depends on it.
     */
    public static Context context;
    public static Handler mainHandler;
    /**
     * Volatile so a flag written on one thread is seen on others without locking.
     */
    private static volatile boolean loginFlag = false;
    private static volatile boolean initFlag = false;
    /**
     * Read once in init from "com.sub.channelid"; it stays 0 until init runs or when the key is
     * missing.
     */
    private static int midChannelId = 0;
    private static long payType = 0;

    public static final int MAX_LENGTH = 20;
    public static final int MIN_LENGTH = 6;
    /**
     * Mobile, Wi-Fi and WiMAX are the only network types checkNetwork looks at.
     */
    private static final int[] NETWORKS_TO_CHECK = {ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_WIMAX};


    /**
     * Stores the context, then caches the channel id from manifest meta-data.
     */
    public static void init(Context ctx) {
        context = ctx;

        midChannelId = getChannel(context);
        LogHelper.log("midChannelId = " + midChannelId);
    }

    public static Context getContext() {
        if (context != null)
            return context;
        return null;
    }

    /**
     * The Handler is created on the first call and reused afterwards; posts to it always run on
     * the main thread.
     */
    public static Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }

        return mainHandler;
    }

    public static int getChannel(Context context) {
        return getMetaDataInt(context, "com.sub.channelid");
    }

    public static long getMiddleChannelId() {
        return midChannelId;
    }

    /**
     * A missing key or read error gives "SNOWFISH" instead of null. getChannelId below follows the
     * same rule for its own key.
     */
    public static String getAppId() {
        String appId = getMetaDataString(context, "com.snowfish.appid");
        if (appId == null) {
            return "SNOWFISH";
        }
        return appId;
    }

    public static String getChannelId() {
        String channelId = getMetaDataString(context, "com.snowfish.channelid");
        if (channelId == null) {
            return "SNOWFISH";
        }

        return channelId;
    }

    public static int getTapTapId() {
        return getMetaDataInt(context, "com.channel.taptap");
    }

    /**
     * Built from the integer meta-data, so a missing key gives "0".
     */
    public static String getCPId() {
        int cpId = getMetaDataInt(context, "com.snowfish.cpid");
        return cpId + "";
    }

    /**
     * Returns the active network's extra info. With no context, no active network or any error it
     * returns an empty string; the extra info itself may still be null.
     */
    public static String getCurrentAPN() {
        try {
            if (context == null)
                return "";

            ConnectivityManager conManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo ni = conManager.getActiveNetworkInfo();
            if (ni == null) {
                return "";
            }

            return ni.getExtraInfo();
        } catch (Throwable t) {
        }

        return "";
    }

    /**
     * Returns true as soon as one of the checked types is connected or connecting. Types the
     * device lacks are skipped, and any error gives false.
     */
    public static boolean checkNetwork() {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                LogHelper.log("checkNetwork cm == null");
            }

            for (int id : NETWORKS_TO_CHECK) {
                NetworkInfo net = cm.getNetworkInfo(id);
                if (net == null) {
                    LogHelper.log("checkNetwork #id = " + id + " #net == null");
                    continue;
                }

                NetworkInfo.State state = cm.getNetworkInfo(id).getState();
                if ((NetworkInfo.State.CONNECTED == state) || (NetworkInfo.State.CONNECTING == state)) {
                    return true;
                }
            }
        } catch (Throwable t) {
            LogHelper.log("checkNetwork Throwable:" + t.getMessage());
        }

        return false;
    }

    /**
     * Returns the app's display label, or null on any error.
     */
    public static String getApkName(Context context) {
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().
                    getApplicationInfo(context.getPackageName(), 0);

            return (String) context.getPackageManager()
                    .getApplicationLabel(applicationInfo);
        } catch (Throwable t) {
            LogHelper.log("getApkName Throwable:" + t.getMessage());
            return null;
        }
    }

    /**
     * Without PackageManager.GET_META_DATA metaData is null. A missing bundle, a
     * missing key, a value of another type or any error gives null here and 0 in the numeric
     * variants.
     */
    public static String getMetaDataString(Context context, String key) {
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().
                    getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

            return applicationInfo.metaData.getString(key);
        } catch (Throwable t) {
            LogHelper.log("getMetaDataString Throwable:" + t.getMessage());
            return null;
        }
    }

    public static int getMetaDataInt(Context context, String key) {
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().
                    getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

            return applicationInfo.metaData.getInt(key);
        } catch (Throwable t) {
            LogHelper.log("getMetaDataInt Throwable:" + t.getMessage());
            return 0;
        }
    }

    public static long getMetaDataLong(Context context, String key) {
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().
                    getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

            return applicationInfo.metaData.getLong(key);
        } catch (Throwable t) {
            LogHelper.log("getMetaDataLong Throwable:" + t.getMessage());
            return 0;
        }
    }

    /**
     * Appends the middle app id, so "pay" with id 1001 becomes "pay_1001", and "pay_0" when the
     * key is missing.
     */
    public static String transName(String name) {
        return name + "_" + getMiddleAppid();
    }

    /**
     * The int meta-data value is widened to long; a missing key already gives 0.
     */
    public static long getMiddleAppid() {
        int appId = getMetaDataInt(context, "com.sfchannel.appid");
        if (appId == 0) {
            return 0;
        }

        return appId;
    }

    /**
     * A missing key gives an empty string, never null.
     */
    public static String getMiddleAppKey() {
        String appKey = getMetaDataString(context, "com.sfchannel.appkey");
        if (appKey == null) {
            return "";
        }

        return appKey;
    }


    public static void setPayType(long type) {
        payType = type;
    }

    public static long getPayType() {
        return payType;
    }

    public static void setInitFlag(boolean flag) {
        initFlag = flag;
    }

    public static boolean getInitFlag() {
        return initFlag;
    }

    public static void setLoginFlag(boolean flag) {
        loginFlag = flag;
    }

    public static boolean getLoginFlag() {
        return loginFlag;
    }

    public static boolean checkEmailValid(String email) {
        boolean isValid = true;
        final String regex = "^(?=[^@]{2})[a-z0-9A-Z]+([_.-][a-z0-9A-Z]+)*@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
        final Pattern pattern = Pattern.compile(regex);
        final Matcher mat = pattern.matcher(email);
        if (!mat.find()) {
            isValid = false;
        }
        return isValid;
    }

    /**
     * True only if the string has one or more characters, all in the CJK range given; an empty
     * string gives false.
     */
    public static boolean isChinese(String strName) {
        return strName.matches("[\\u4e00-\\u9fa5]+");
    }

    /**
     * Accepts 11 digits grouped 3-3-5 or 3-4-4, with optional parentheses around the first group
     * and an optional single space or hyphen between groups. For example, "(138) 1234-5678"
     * matches the second pattern.
     */
    public static boolean checkPhoneNumValid(String phoneNumber) {
        boolean isValid = false;
        String expression = "^\\(?(\\d{3})\\)?[- ]?(\\d{3})[- ]?(\\d{5})$";
        String expression2 = "^\\(?(\\d{3})\\)?[- ]?(\\d{4})[- ]?(\\d{4})$";
        CharSequence inputStr = phoneNumber;
        Pattern pattern = Pattern.compile(expression);
        Matcher matcher = pattern.matcher(inputStr);
        Pattern pattern2 = Pattern.compile(expression2);
        Matcher matcher2 = pattern2.matcher(inputStr);
        if (matcher.matches() || matcher2.matches()) {
            isValid = true;
        }
        return isValid;
    }

    /**
     * The first check lets 6 to 20 characters through, but the inner one also rejects more than
     * 16. So only 6 to 16 letters or digits pass: "abc123" passes, while a 17-character string
     * fails.
     */
    public static boolean checkPasswdValid(String upwd) {
        if (upwd.length() < MIN_LENGTH || upwd.length() > MAX_LENGTH) {
            return false;
        } else {
            String format = "[A-Za-z0-9]+";
            if (!upwd.isEmpty()) {
                if ((upwd.length() < 6) || (upwd.length() > 16)) {
                    return false;
                }
                Pattern p = Pattern.compile(format);
                Matcher m = p.matcher(upwd);
                if (m.matches()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Needs 6 to 20 letters or digits, with a non-digit first character: "abc123" passes and
     * "1abcdef" fails.
     */
    public static boolean checkUserNameValid(String txt) {
        if ((txt.isEmpty() || txt.length() < MIN_LENGTH) || (txt.length() > MAX_LENGTH))
            return false;

        String firstChar = txt.substring(0, 1);
        String reg = "^[0-9]*$";
        if (firstChar.matches(reg))
            return false;

        reg = "^[A-Za-z0-9]+";
        Pattern p = Pattern.compile(reg);
        Matcher m = p.matcher(txt);
        if (m.matches()) {
            return true;
        }

        return false;
    }

    /**
     * Decodes with the platform's default charset.
     */
    public static String bytesToString(byte[] bytes) {
        return new String(bytes);
    }

}
