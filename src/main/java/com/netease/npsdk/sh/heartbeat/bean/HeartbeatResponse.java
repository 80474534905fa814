/*
 * A plain data holder. AntiAddictionApi fills it through the setters, while callers such as
 * HeartbeatWorker2 read it only through the status, message, adult and realCheckStatus getters.
 */
package com.netease.npsdk.sh.heartbeat.bean;

/**
 * Answer of one anti-addiction heartbeat (AntiAddiction/heartBeat), filled by
 * AntiAddictionApi.heartbeat. Its status is the server's status, or -3 when the request failed.
 */
public class HeartbeatResponse {
    /**
     * HeartbeatWorker2 checks this against 401 and against HeartbeatConfig.isBlockingStatus to
     * decide whether to stop the beats and show a notice.
     */
    private int status;
    private String message;
    private String userId;
    private int appId;
    private int channelId;
    private String token;
    private double playedTime;
    private double leftTime;
    /**
     * HeartbeatWorker2 only logs this value after a successful beat.
     */
    private boolean adult;
    private boolean realName;
    private boolean appAccessFlag;
    private int realCheckStatus;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setPlayedTime(double playedTime) {
        this.playedTime = playedTime;
    }

    public void setLeftTime(double leftTime) {
        this.leftTime = leftTime;
    }

    public boolean isAdult() {
        return adult;
    }

    public void setAdult(boolean adult) {
        this.adult = adult;
    }

    public void setRealName(boolean realName) {
        this.realName = realName;
    }

    public void setAppAccessFlag(boolean appAccessFlag) {
        this.appAccessFlag = appAccessFlag;
    }

    public int getRealCheckStatus() {
        return realCheckStatus;
    }

    public void setRealCheckStatus(int realCheckStatus) {
        this.realCheckStatus = realCheckStatus;
    }
}
