/*
 * Keeps one process-wide instance that records the SIM's carrier and answers number requests. init
 * reads the carrier into operatorType and leaves initSuccess false; no shown code sets it true, so
 * callers that check isInitSuccess take their fallback. getPreMobileNumber answers at once, on the
 * caller's thread, with an error and a null token.
 */
package com.netease.npsdk.sh.login;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.netease.npsdk.utils.LogHelper;

/**
 * One-key (carrier) login. It needs a carrier SDK that this build does not ship, so init never
 * succeeds: isInitSuccess() stays false and getPreMobileNumber reports an error, which sends the
 * callers to SMS login. The SIM's carrier is still read for getOperatorType.
 */
public class OneKeyManager {

    /**
     * The answer of getPreMobileNumber.
     */
    public interface CustomPreMobileListener {
        void onGetMobileNumberSuccess(String YDToken, String mobileNumber);

        void onGetMobileNumberError(String YDToken, String msg);
    }

    /**
     * Volatile, so the double-checked locking in getInstance never hands out a half-built
     * instance.
     */
    private static volatile OneKeyManager sInstance;

    private boolean initSuccess = false;
    private boolean prefetching = false;
    private boolean ydTokenValid = false;
    /**
     * Stays 0 until init runs.
     */
    private int operatorType = 0;

    private OneKeyManager() {
    }

    public static OneKeyManager getInstance() {
        // Checked again inside the lock, so two threads racing here still create only one
        // instance.
        if (sInstance == null) {
            synchronized (OneKeyManager.class) {
                if (sInstance == null) {
                    sInstance = new OneKeyManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Reads the SIM's carrier; one-key login itself stays uninitialised, as no carrier SDK is
     * present.
     */
    public static void init(Context context) {
        OneKeyManager manager = getInstance();
        manager.operatorType = operatorOf(context);
        manager.initSuccess = false;
        LogHelper.log("OneKeyManager init: no carrier SDK, one-key login unavailable, operatorType="
                + manager.operatorType);
    }

    /**
     * 1 China Telecom, 2 China Mobile, 3 China Unicom, 0 unknown or no SIM.
     */
    private static int operatorOf(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A missing telephony service gives a null code, which matches nothing and yields 0.
        String operator = tm == null ? null : tm.getSimOperator();
        // Codes are matched as exact strings; for example, "46001" fails this first test and
        // returns 3 at the second.
        if ("46000".equals(operator) || "46002".equals(operator) || "46004".equals(operator)
                || "46007".equals(operator) || "46008".equals(operator)) {
            return 2;
        }
        if ("46001".equals(operator) || "46006".equals(operator) || "46009".equals(operator)) {
            return 3;
        }
        if ("46003".equals(operator) || "46005".equals(operator) || "46011".equals(operator)) {
            return 1;
        }
        return 0;
    }

    /**
     * Forgets the prefetched number's token, as after a logout.
     */
    public void clear() {
        prefetching = false;
        ydTokenValid = false;
    }

    public void setYDTokenValid(boolean valid) {
        ydTokenValid = valid;
    }

    public boolean isInitSuccess() {
        return initSuccess;
    }

    public boolean isPrefetching() {
        return prefetching;
    }

    /**
     * Without a carrier SDK no number can be fetched: the listener, when given, gets
     * onGetMobileNumberError at once.
     */
    public void getPreMobileNumber(CustomPreMobileListener listener) {
        // ydTokenValid is only logged here; no token is ever returned.
        LogHelper.log("getPreMobileNumber: one-key login is not initialised, ydTokenValid=" + ydTokenValid);
        if (listener != null) {
            // The error arrives synchronously, before this method returns, so a caller's fallback
            // runs inside its own call.
            listener.onGetMobileNumberError(null, "onekey_not_init");
        }
    }

    public int getOperatorType() {
        return operatorType;
    }
}
