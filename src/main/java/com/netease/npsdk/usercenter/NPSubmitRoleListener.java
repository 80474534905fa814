/*
 * submitRoleInfo calls submitSuccess on a reply status of 200, and otherwise submitFail with a
 * localized or server message.
 */
package com.netease.npsdk.usercenter;

public interface NPSubmitRoleListener {
    void submitSuccess();

    void submitFail(String msg);
}
