/*
 * realNameRegister maps the server's success to realNameRegSuccess. Both failure and error replies
 * go to realNameRegFail with the reply's own status and message.
 */
package com.netease.npsdk.usercenter;

/**
 * The verdict of NPSDKHelper.realNameRegister.
 */
public interface NPRealNameRegListener {
    /**
     * @param adult whether the server found the user an adult
     * @param realCheckStatus 0 not registered, 1 submitted, 2 failed
     */
    void realNameRegSuccess(boolean adult, int realCheckStatus);

    void realNameRegFail(int status, String msg);
}
