/*
 * NPUserCenter holds one instance and calls it on login, failure, logout and change of user, for
 * example logoutSuccess(90881, "change_user").
 */
package com.netease.npsdk.usercenter;

/**
 * The game's login listener.
 */
public interface NPLoginListener {
    void loginSuccess(NPUserInfo userInfo);

    void loginFail(String msg);

    void logoutSuccess(int code, String msg);

    /**
     * The user closed the login window without logging in.
     */
    void loginUiClose();
}
