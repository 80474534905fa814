/*
 * Generic callback that reports either a typed result or an error message.
 */
package com.netease.npsdk.common;

public interface CommonCallback<T> {
    void onSuccess(T result);
    void onFailure(String errorMsg);
}
