/*
 * checkGiftCode calls it once per check, giving -1 or -3 for its own failures.
 */
package com.netease.npsdk.helper;

/**
 * Answers an information request (anti-addiction query, gift code check): the server's status
 * and its message or data.
 */
public interface NPInfoListener {
    void onInfo(int status, String info);
}
