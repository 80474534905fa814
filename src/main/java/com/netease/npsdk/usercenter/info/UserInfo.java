/*
 * Holds the current user's login state as process-wide static fields. Setters write the fields one
 * by one, and any code reads them through the getters. The private constructor blocks instances,
 * so every caller shares the same values. getExtend packs a subset of them into a JSON string for
 * the game. No method here resets the fields, so values from an earlier login remain until a
 * setter overwrites them.
 */
package com.netease.npsdk.usercenter.info;

import com.netease.npsdk.utils.LogHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The logged-in user, as the last login reply set it. Static state for the whole process; the
 * strings are "" and the numbers 0 until a login fills them.
 */
public class UserInfo {

    private static long userId = 0;
    private static String userName = "";
    private static String sessionId = "";
    private static long expireAt = 0;
    private static int verified = 0;
    private static String ticket = "";
    private static long loginTime = 0;
    private static String account = "";
    private static String avatarUrl = "";
    private static int adult = 0;
    private static String userTag = "";
    private static int hasPswd = 0;
    private static int realCheckStatus = 0;
    private static int isNewUser = 0;
    private static int loginType = 0;

    private UserInfo() {
    }

    public static long getUserId() {
        return userId;
    }

    public static void setUserId(long userId) {
        UserInfo.userId = userId;
    }

    public static String getUserName() {
        return userName;
    }

    public static void setUserName(String userName) {
        // A null is stored as given, so getUserName can then return null despite the "" default;
        // the other string setters behave the same way.
        UserInfo.userName = userName;
    }

    public static String getSessionId() {
        return sessionId;
    }

    public static void setSessionId(String sessionId) {
        UserInfo.sessionId = sessionId;
    }

    public static long getExpireAt() {
        return expireAt;
    }

    public static void setExpireAt(long expireAt) {
        UserInfo.expireAt = expireAt;
    }

    /**
     * 1 when the user passed real-name verification.
     */
    public static int getVerified() {
        return verified;
    }

    public static void setVerified(int verified) {
        UserInfo.verified = verified;
    }

    public static void setTicket(String ticket) {
        UserInfo.ticket = ticket;
    }

    /**
     * Local clock (ms) when the login reply was handled.
     */
    public static void setLoginTime(long loginTime) {
        UserInfo.loginTime = loginTime;
    }

    public static String getAccount() {
        return account;
    }

    public static void setAccount(String account) {
        UserInfo.account = account;
    }

    public static String getAvatarUrl() {
        return avatarUrl;
    }

    public static void setAvatarUrl(String avatarUrl) {
        UserInfo.avatarUrl = avatarUrl;
    }

    /**
     * 1 for an adult.
     */
    public static int getAdult() {
        return adult;
    }

    public static void setAdult(int adult) {
        UserInfo.adult = adult;
    }

    public static String getUserTag() {
        return userTag;
    }

    public static void setUserTag(String userTag) {
        UserInfo.userTag = userTag;
    }

    /**
     * 0 when the account has no password yet.
     */
    public static int getHasPswd() {
        return hasPswd;
    }

    public static void setHasPswd(int hasPswd) {
        UserInfo.hasPswd = hasPswd;
    }

    /**
     * 0 not registered, 1 submitted and waiting, 2 failed.
     */
    public static int getRealCheckStatus() {
        return realCheckStatus;
    }

    public static void setRealCheckStatus(int realCheckStatus) {
        UserInfo.realCheckStatus = realCheckStatus;
    }

    public static int getIsNewUser() {
        return isNewUser;
    }

    public static void setIsNewUser(int isNewUser) {
        UserInfo.isNewUser = isNewUser;
    }

    /**
     * A LoginConst type: 1 phone SMS, 2 phone password, 3 email, 5 guest, 7 WeChat, 11 one-key.
     */
    public static int getLoginType() {
        return loginType;
    }

    public static void setLoginType(int loginType) {
        UserInfo.loginType = loginType;
    }

    /**
     * The extra user data handed to the game in NPUserInfo, as a JSON object string with account,
     * loginType, userTag, adult, verified, realCheckStatus and isNewUser.
     */
    public static String getExtend() {
        // Builds a new object on every call, so the string reflects the fields at call time;
        // before any login it holds "" strings and 0 numbers.
        JSONObject extend = new JSONObject();
        try {
            // If a string field was set to null, put with a null value removes the key, so that
            // key is absent from the result.
            extend.put("account", account);
            extend.put("loginType", loginType);
            extend.put("userTag", userTag);
            extend.put("adult", adult);
            extend.put("verified", verified);
            extend.put("realCheckStatus", realCheckStatus);
            extend.put("isNewUser", isNewUser);
        } catch (JSONException e) {
            LogHelper.log("getExtend JSONException:" + e.getMessage());
        }
        // For example, with account "g1", loginType 5 and every other field at its default, the
        // result holds account "g1", loginType 5, userTag "" and the four numeric keys at 0.
        return extend.toString();
    }
}
