/*
 * Callback pair for loading the init config: one method for success, and one for failure carrying
 * a message.
 */
package com.netease.npsdk.sh.login.callback;

/**
 * The result of loading the SDK's init config (LoginInfo.initLoginConfig).
 */
public interface NeInitCallBack {

    void onInitSuccess();

    void onInitFail(String msg);
}
