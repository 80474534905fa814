package com.reyun.tracking.sdk;

import android.app.Application;
import android.util.Log;

import com.reyun.tracking.utils.IDeepLinkListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Reyun Tracking SDK (an analytics service): it records each call, {method,
 * arguments as strings}, in order, and logs a line.
 */
public class Tracking {

    public static final List<String[]> calls = Collections.synchronizedList(new ArrayList<String[]>());

    /**
     * Only records and logs: nothing is reported to the Reyun servers, unlike the real SDK.
     */
    private static void record(String... call) {
        calls.add(call);
        StringBuilder line = new StringBuilder(call[0]);
        for (int i = 1; i < call.length; i++) {
            line.append(i == 1 ? " " : ", ").append(call[i]);
        }
        Log.i("Tracking", line.toString());
    }

    public static void setDeepLinkListener(IDeepLinkListener listener) {
        record("setDeepLinkListener", listener == null ? "null" : listener.getClass().getName());
    }

    public static void initWithKeyAndChannelId(Application application, InitParameters parameters) {
        record("initWithKeyAndChannelId", parameters.appKey, parameters.channelId,
                parameters.assetFileName, parameters.oaidLibraryString);
    }

    public static void exitSdk() {
        record("exitSdk");
    }

    public static void setRegisterWithAccountID(String accountId) {
        record("setRegisterWithAccountID", accountId);
    }

    public static void setLoginSuccessBusiness(String accountId) {
        record("setLoginSuccessBusiness", accountId);
    }

    public static void setOrder(String transactionId, String currencyType, float amount) {
        record("setOrder", transactionId, currencyType, String.valueOf(amount));
    }

    public static void setPayment(String transactionId, String paymentType, String currencyType, float amount) {
        record("setPayment", transactionId, paymentType, currencyType, String.valueOf(amount));
    }

    public static void setEvent(String eventName) {
        record("setEvent", eventName);
    }

    public static void setEvent(String eventName, Map<String, String> extra) {
        record("setEvent", eventName, String.valueOf(extra));
    }
}
