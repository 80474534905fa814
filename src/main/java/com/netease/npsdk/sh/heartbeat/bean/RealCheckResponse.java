/*
 * Holder for the real-name status answer. RealnameResponse extends it without changes, so the
 * query's answer and the registration's answer are both read through these same getters.
 */
package com.netease.npsdk.sh.heartbeat.bean;

/**
 * Answer of the real-name status query (/admin/AntiAddiction/realStatusQuery), filled by
 * AntiAddictionApi.realStatusQuery. Its status is the server's status, or -3 when the request
 * failed.
 */
public class RealCheckResponse {
    private int status;
    private String message;
    private String userId;
    private int appId;
    private int channelId;
    /**
     * Only the values 0, 1 and 2 are described on the getter below; nothing here checks the range.
     */
    private int realCheckStatus;
    /**
     * Whether the server counts the user as an adult, taken from the answer as it is.
     */
    private boolean adult;
    private boolean visitor;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public void setStatus(int status) {
        this.status = status;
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

    /**
     * 0 not registered, 1 submitted and waiting for the check, 2 the check failed.
     */
    public int getRealCheckStatus() {
        return realCheckStatus;
    }

    public void setRealCheckStatus(int realCheckStatus) {
        this.realCheckStatus = realCheckStatus;
    }

    public boolean isAdult() {
        return adult;
    }

    public void setAdult(boolean adult) {
        this.adult = adult;
    }

    public void setVisitor(boolean visitor) {
        this.visitor = visitor;
    }
}
