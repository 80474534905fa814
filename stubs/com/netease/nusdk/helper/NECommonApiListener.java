package com.netease.nusdk.helper;

/**
 * Stand-in for the online service's callback of a common API call.
 */
public interface NECommonApiListener {
    void onResponse(int code, String apiName, String result);
}
