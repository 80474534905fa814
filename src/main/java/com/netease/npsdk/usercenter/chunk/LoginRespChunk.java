/*
 * Plain holder for what LoginRespChunkParser reads from a login reply, with public mutable fields
 * that the parser fills and callers read.
 */
package com.netease.npsdk.usercenter.chunk;

/**
 * A parsed LOGIN_RESP chunk. The user fields are set only when result is 0.
 */
public class LoginRespChunk {
    /**
     * Holds an unsigned 16-bit value; when it is nonzero, the strings stay null and the numbers
     * stay 0.
     */
    public int result;
    public String msg;
    public String userName;
    public long userId;
    public String sessionId;
    public long expireAt;
    public int realAuth;
    public String ticket;
    public String account;
    public String avatar;
    public int adult;
    public String userTag;
    public int hasPswd;
    public int realCheckStatus;
    public int isNewUser;

    @Override
    public String toString() {
        // sessionId and ticket print as asterisks, so the object can be logged without exposing
        // them.
        return "LoginRespChunk{result=" + result + ", msg='" + msg + "', userName='" + userName
                + "', userId=" + userId + ", sessionId='******', expireAt=" + expireAt
                + ", realAuth=" + realAuth + ", ticket='******', account='" + account
                + "', avatar='" + avatar + "', adult=" + adult + ", userTag='" + userTag
                + "', hasPswd=" + hasPswd + ", realCheckStatus=" + realCheckStatus
                + ", isNewUser=" + isNewUser + '}';
    }
}
