/*
 * Immutable value object that carries a logged-in user's id, name, session and extend JSON to the
 * game; the constructor sets every field once and the getters only read them back.
 */
package com.netease.npsdk.usercenter;

/**
 * The logged-in user handed to the game; extend is UserInfo.getExtend()'s JSON.
 */
public class NPUserInfo {
    private final long userId;
    private final String userName;
    private final String sessionId;
    private final String extend;

    public NPUserInfo(long userId, String userName, String sessionId, String extend) {
        this.userId = userId;
        this.userName = userName;
        this.sessionId = sessionId;
        this.extend = extend;
    }

    public long getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getExtend() {
        return extend;
    }

    @Override
    public String toString() {
        // Leaves sessionId out, so logging this object never prints the session.
        return "NPUserInfo{userId=" + userId + ", userName='" + userName + "', extend=" + extend + "}";
    }
}
