/*
 * Receives the outcome of httpPostAsync: json is the whole reply decoded as UTF-8, info is the
 * IOException's toString.
 */
package com.netease.npsdk.sh.tool;

/**
 * The answer of an HttpUtils post, on the main thread: the reply body, or why it failed.
 */
public interface HttpCallback {
    void onNetworkSuccess(String json);

    void onNetworkFailure(String info);
}
