/*
 * Keeps one user's login state and this device's account list in a private SharedPreferences file,
 * and copies them to and from the in-memory UserInfo. recordAccount and loadAccount are a pair:
 * loadAccount reads back into UserInfo exactly what recordAccount wrote from it, so both must use
 * the same keys and value types. updateHistoryAccount and getHistoryAccounts share the list as a
 * JSON array string. Every write uses apply, so it returns before the file is written, yet a read
 * in the same process already sees the new values.
 */
package com.netease.npsdk.sh.tool;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.netease.npsdk.usercenter.info.UserInfo;
import com.netease.npsdk.utils.IUtils;
import com.netease.npsdk.utils.LogHelper;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * The saved account state, in the "npsdk_account" preferences: the last user (account, user id, name,
 * login token = session id, login type), whether that user is still logged in (so a later start
 * can log in again on its own), the accounts used on this device (newest first) and the guest
 * account (user id and its session as password).
 */
public class AccountUtil {

    /**
     * All keys below live in this one file. Renaming the file or a key leaves values saved by
     * earlier runs unread.
     */
    private static final String PREFS_ACCOUNT = "npsdk_account";
    private static final String KEY_ACCOUNT = "account";
    private static final String KEY_USER_ID = "userId";
    private static final String KEY_USER_NAME = "userName";
    private static final String KEY_LOGIN_TOKEN = "loginToken";
    private static final String KEY_LOGIN_TYPE = "loginType";
    /**
     * Written by both recordAccount and setLoginFlag; loadAccount returns it.
     */
    private static final String KEY_LOGIN_FLAG = "loginFlag";
    /**
     * Holds a JSON array of strings such as ["b","a"]. It is stored as text because
     * SharedPreferences keeps no ordered lists.
     */
    private static final String KEY_HISTORY_ACCOUNTS = "historyAccounts";
    private static final String KEY_GUEST_ACCOUNT = "guestAccount";
    private static final String KEY_GUEST_PWD = "guestPwd";

    /**
     * MODE_PRIVATE lets only this app read the file; every method here goes through this lookup.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_ACCOUNT, Context.MODE_PRIVATE);
    }

    /**
     * Saves UserInfo's current user and the login flag; loggedIn false keeps the user but marks
     * the session as ended.
     */
    public static void recordAccount(Context context, boolean loggedIn) {
        // A single editor writes all six values, so they are committed together. loggedIn false
        // still stores the user, so loadAccount can fill in the account on the next start.
        prefs(context).edit()
                .putString(KEY_ACCOUNT, UserInfo.getAccount())
                .putLong(KEY_USER_ID, UserInfo.getUserId())
                .putString(KEY_USER_NAME, UserInfo.getUserName())
                .putString(KEY_LOGIN_TOKEN, UserInfo.getSessionId())
                .putInt(KEY_LOGIN_TYPE, UserInfo.getLoginType())
                .putBoolean(KEY_LOGIN_FLAG, loggedIn)
                .apply();
        LogHelper.log("recordAccount userId=" + UserInfo.getUserId() + " loggedIn=" + loggedIn);
    }

    /**
     * Moves UserInfo's current account to the front of accountList (adding it when absent) and
     * saves the list. A login without an account name (a guest) leaves the list as it is.
     */
    public static void updateHistoryAccount(Context context, List<String> accountList) {
        String account = UserInfo.getAccount();
        if (!TextUtils.isEmpty(account)) {
            // remove drops the first equal entry, so an existing account moves rather than
            // repeats: ["a","b","c"] with account "b" becomes ["b","a","c"]. The caller's list is
            // changed in place.
            accountList.remove(account);
            accountList.add(0, account);
        }
        // Saved even when the account was empty, so the stored list always mirrors the list passed
        // in.
        prefs(context).edit().putString(KEY_HISTORY_ACCOUNTS, new JSONArray(accountList).toString()).apply();
    }

    /**
     * Puts the last saved user back into UserInfo (account, user id, name, session, login type) and
     * returns whether that user was still logged in when the app last ran.
     */
    public static boolean loadAccount(Context context) {
        SharedPreferences sp = prefs(context);
        // Missing keys give "", 0 and false, so on a first run UserInfo is reset to an empty user
        // and the method returns false.
        UserInfo.setAccount(sp.getString(KEY_ACCOUNT, ""));
        UserInfo.setUserId(sp.getLong(KEY_USER_ID, 0));
        UserInfo.setUserName(sp.getString(KEY_USER_NAME, ""));
        UserInfo.setSessionId(sp.getString(KEY_LOGIN_TOKEN, ""));
        UserInfo.setLoginType(sp.getInt(KEY_LOGIN_TYPE, 0));
        return sp.getBoolean(KEY_LOGIN_FLAG, false);
    }

    /**
     * The accounts used on this device, newest first, as updateHistoryAccount saved them.
     */
    public static List<String> getHistoryAccounts(Context context) {
        List<String> accounts = new ArrayList<String>();
        try {
            // The "[]" default gives an empty list before anything was saved. A stored value that
            // is not a JSON array is caught below and also yields an empty list.
            JSONArray array = new JSONArray(prefs(context).getString(KEY_HISTORY_ACCOUNTS, "[]"));
            for (int i = 0; i < array.length(); i++) {
                accounts.add(array.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return accounts;
    }

    /**
     * Uses keys separate from the last user's, so a guest and a named account can both be
     * remembered.
     */
    public static void recordGuestAccount(Context context, String uid, String session) {
        prefs(context).edit()
                .putString(KEY_GUEST_ACCOUNT, uid)
                .putString(KEY_GUEST_PWD, session)
                .apply();
    }

    /**
     * The guest's user id, "" when none was saved.
     */
    public static String getGuestAccount(Context context) {
        return prefs(context).getString(KEY_GUEST_ACCOUNT, "");
    }

    /**
     * The guest's session, "" when none was saved.
     */
    public static String getGuestPwd(Context context) {
        return prefs(context).getString(KEY_GUEST_PWD, "");
    }

    /**
     * Changes only the stored account, not UserInfo or the other saved fields.
     */
    public static void setAccount(Context context, String account) {
        prefs(context).edit().putString(KEY_ACCOUNT, account).apply();
    }

    public static void setLoginToken(Context context, String token) {
        prefs(context).edit().putString(KEY_LOGIN_TOKEN, token).apply();
    }

    /**
     * Saves the flag and sets IUtils' in-memory login flag to the same value.
     */
    public static void setLoginFlag(Context context, boolean loggedIn) {
        prefs(context).edit().putBoolean(KEY_LOGIN_FLAG, loggedIn).apply();
        // The stored flag is written first, then the in-memory one, so both agree once this
        // returns.
        IUtils.setLoginFlag(loggedIn);
    }
}
