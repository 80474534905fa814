package com.netease.npsdk.sh.heartbeat;

/**
 * The answer of an anti-addiction request: onSuccess for status 200, onFailure for any other
 * status the server gives, onError when the server could not be reached.
 */
public interface AntiAddictionCallback<T> {
    void onSuccess(T response);

    void onFailure(T response);

    void onError(T response);
}
