/*
 * NPUserCenter.bindAccount keeps this listener, and getBindAccountListener hands it out.
 */
package com.netease.npsdk.usercenter;

/**
 * Told when the user bound an account from the bind-account screen.
 */
public interface NPBindAccountListener {
    void bindSuccess(String userInfo);

    void bindFail(String msg);
}
