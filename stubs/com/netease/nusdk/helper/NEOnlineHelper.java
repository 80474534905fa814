package com.netease.nusdk.helper;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the online service's helper: it records each call, {method, key or api name,
 * value or JSON}. The service itself is not here, so callCommonApi gives the listener no answer.
 */
public class NEOnlineHelper {

    public static final List<String[]> calls = Collections.synchronizedList(new ArrayList<String[]>());

    public static void setData(Context context, String key, String value) {
        calls.add(new String[]{"setData", key, value});
        Log.i("NEOnlineHelper", "setData " + key + "=" + value);
    }

    public static void callCommonApi(Context context, String apiName, String json, NECommonApiListener listener) {
        calls.add(new String[]{"callCommonApi", apiName, json});
        Log.i("NEOnlineHelper", "callCommonApi " + apiName + " " + json);
    }
}
