package com.netease.nusdk.helper;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the online service's helper: it records each call, {method, key or api name,
 * value or JSON}, and answers callCommonApi through the listener with code 0 and the JSON it was
 * given.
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
        listener.onResponse(0, apiName, json);
    }
}
