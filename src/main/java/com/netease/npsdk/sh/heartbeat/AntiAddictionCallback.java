/*
 * All three methods receive the same response type, so a failure or an error also arrives as a T
 * whose status and message the caller can read.
 */
package com.netease.npsdk.sh.heartbeat;

/**
 * The answer of an anti-addiction request: onSuccess for status 200 with its data, onFailure for
 * any other status the server gives or an answer that cannot be read, onError when the server
 * could not be reached.
 */
public interface AntiAddictionCallback<T> {
    void onSuccess(T response);

    void onFailure(T response);

    void onError(T response);
}
