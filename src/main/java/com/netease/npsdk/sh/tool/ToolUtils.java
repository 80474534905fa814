/*
 * Stateless helpers that read the locale, the process list, the device and the clock for the login
 * code. Only upLoadInfo does work in the background: it builds one JSON object from IUtils,
 * UserInfo and DeviceInfo and hands it to HttpUtils.httpPostAsync. The date checks take both times
 * from the caller instead of reading the clock. isLoginPrompt reads the server interval from
 * LoginInfo at call time.
 */
package com.netease.npsdk.sh.tool;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;

import com.netease.npsdk.base.DeviceInfo;
import com.netease.npsdk.base.NPConst;
import com.netease.npsdk.sh.login.bean.LoginInfo;
import com.netease.npsdk.usercenter.info.UserInfo;
import com.netease.npsdk.utils.IUtils;
import com.netease.npsdk.utils.LanguageUtil;
import com.netease.npsdk.utils.LogHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Static helpers: the language tag, the process check, the login info upload, date checks for the
 * login prompts, dp conversion and the channel meta-data.
 */
public class ToolUtils {

    /**
     * 24 h = 86,400,000 ms. The L keeps the product in long arithmetic.
     */
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    /**
     * The language in use as "zh_CN", or just "zh" when the locale has no country.
     */
    public static String getLanguage(Context context) {
        Locale locale = LanguageUtil.getLanguage(context);
        // Locale zh_CN gives "zh_CN", and a Locale en without a country gives "en".
        if (TextUtils.isEmpty(locale.getCountry())) {
            return locale.getLanguage();
        }
        return locale.getLanguage() + "_" + locale.getCountry();
    }

    /**
     * True in the app's main process, whose name is the package name.
     */
    public static boolean isMainProcess(Context context) {
        String processName = null;
        // Application.getProcessName exists from API 28 on. Older releases search the running
        // processes for this pid instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            processName = Application.getProcessName();
        } else {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
            // getRunningAppProcesses may return null. processName then stays null and the result
            // is false.
            if (processes != null) {
                int pid = Process.myPid();
                for (ActivityManager.RunningAppProcessInfo info : processes) {
                    if (info.pid == pid) {
                        processName = info.processName;
                        break;
                    }
                }
            }
        }
        LogHelper.log("isMainProcess processName=" + processName);
        // Called on the package name with processName as the argument, so null gives false. A
        // secondary process such as "pkg:push" also gives false.
        return context.getPackageName().equals(processName);
    }

    /**
     * Posts the logged-in user and this device to the statistic service (NPConst.STATISTIC_URL)
     * after a login; the reply is only logged.
     */
    public static void upLoadInfo(Context context) {
        // put throws only for invalid values such as NaN. A failure keeps the keys put so far, and
        // the post still goes out.
        JSONObject info = new JSONObject();
        try {
            info.put("appId", IUtils.getMiddleAppid());
            info.put("channelId", IUtils.getMiddleChannelId());
            info.put("userId", UserInfo.getUserId());
            info.put("loginType", UserInfo.getLoginType());
            info.put("packageName", context.getPackageName());
            info.put("deviceId", DeviceInfo.getDeviceId());
            info.put("androidId", DeviceInfo.getAndroidID());
            info.put("brand", DeviceInfo.getBrand());
            info.put("model", DeviceInfo.getModel());
            info.put("androidVersion", DeviceInfo.getAndroidVersion());
            info.put("sdkVersion", NPConst.NPSDK_VERSION);
        } catch (JSONException e) {
            LogHelper.log("upLoadInfo JSONException:" + e.getMessage());
        }
        // No extra headers, since httpPostAsync adds Content-Type itself. This returns at once,
        // and the reply arrives on the main thread.
        HttpUtils.httpPostAsync(NPConst.STATISTIC_URL, new HashMap<String, String>(), info.toString(),
                new HttpCallback() {
                    @Override
                    public void onNetworkSuccess(String result) {
                        LogHelper.log("upLoadInfo success:" + result);
                    }

                    @Override
                    public void onNetworkFailure(String msg) {
                        LogHelper.log("upLoadInfo failure:" + msg);
                    }
                });
    }

    /**
     * True when at least LoginInfo.mInterval days (the server's guest-bind prompt interval) passed
     * between the last prompt and now, both in ms.
     */
    public static boolean isLoginPrompt(long lastPromptTime, long now) {
        // Both times are in ms. With mInterval 3 and a prompt at day 0, now at day 2 gives false
        // and exactly 3 days later gives true.
        return now - lastPromptTime >= LoginInfo.mInterval * DAY_MILLIS;
    }

    /**
     * True when firstTime falls on an earlier calendar day (local time) than secondTime.
     */
    public static boolean isYeasterDay(long firstTime, long secondTime) {
        Calendar first = Calendar.getInstance();
        first.setTimeInMillis(firstTime);
        Calendar second = Calendar.getInstance();
        second.setTimeInMillis(secondTime);
        // Years are compared first because DAY_OF_YEAR restarts at 1: 31 Dec (day 365) against 1
        // Jan (day 1) of the next year gives true.
        if (first.get(Calendar.YEAR) != second.get(Calendar.YEAR)) {
            return first.get(Calendar.YEAR) < second.get(Calendar.YEAR);
        }
        // The same day gives false, and so does a firstTime later than secondTime.
        return first.get(Calendar.DAY_OF_YEAR) < second.get(Calendar.DAY_OF_YEAR);
    }

    public static boolean isEmtpty(String str) {
        return TextUtils.isEmpty(str);
    }

    public static int dip2pixel(Context context, int dip) {
        // density is px per dp. At 2.0, 10 dp gives 20 px; at 1.5, 1 dp gives 1.5, which
        // Math.round rounds up to 2.
        return Math.round(dip * context.getResources().getDisplayMetrics().density);
    }

    /**
     * The sub channel id (meta-data com.sub.channelid) as a string.
     */
    public static String getChannelId(Activity activity) {
        return String.valueOf(IUtils.getChannel(activity));
    }

    /**
     * The app key (meta-data com.sfchannel.appkey); null when it is missing.
     */
    public static String getChannelKey(Activity activity) {
        return IUtils.getMetaDataString(activity, "com.sfchannel.appkey");
    }
}
