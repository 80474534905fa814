/*
 * Data holder for the online check. HeartbeatWorker2 also builds one from a heartbeat's status and
 * message so that LoginCommon.handleAntiResponse can show the matching notice. In such a built
 * object every other field keeps its default: 0, null or false.
 */
package com.netease.npsdk.sh.heartbeat.bean;

/**
 * Answer of the anti-addiction online check (/admin/AntiAddiction/online), filled by
 * AntiAddictionApi.userOnline. Its status is 200 when play may start, the server's type code when
 * it sent one, or -3 when the request failed or its answer could not be read. AntiAddictionCenter
 * keeps the last one; the heartbeat and pay check send its user id, app id, channel id and token
 * as headers.
 */
public class OnlineResponse {
    /**
     * What LoginCommon and HeartbeatConfig.isBlockingStatus look at; 200 and -3 are both values
     * that do not block.
     */
    private int status;
    private String message;
    private int appId;
    private String userId;
    private int channelId;
    private String token;
    private int ver;
    private double playedTime;
    private double leftTime;
    private int realCheckStatus;
    private int type;
    /**
     * Defaults to false, so an OnlineResponse built in code without setting this field reads as
     * not allowed in.
     */
    private boolean appAccessFlag;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getAppId() {
        return appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getChannelId() {
        return channelId;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setVer(int ver) {
        this.ver = ver;
    }

    public void setPlayedTime(double playedTime) {
        this.playedTime = playedTime;
    }

    public void setLeftTime(double leftTime) {
        this.leftTime = leftTime;
    }

    public void setRealCheckStatus(int realCheckStatus) {
        this.realCheckStatus = realCheckStatus;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * False when the server does not let this user into the game while the real-name check is
     * pending.
     */
    public boolean isAppAccessFlag() {
        return appAccessFlag;
    }

    public void setAppAccessFlag(boolean appAccessFlag) {
        this.appAccessFlag = appAccessFlag;
    }
}
