/*
 * Integer codes for each login method, separate from the string login-type names in NPConst. The
 * values are not contiguous: one-key login takes 11, while deprecated methods keep 4, 6, 8 to 10
 * and the negatives -1 and -2.
 */
package com.netease.npsdk.base;

/**
 * 登录方式
 *
 */
public class LoginConst {
    public static final int LOGIN_TYPE_DEFAULT = 0;
    public static final int LOGIN_TYPE_PHONE_SMS = 1;
    public static final int LOGIN_TYPE_PHONE_PSWD = 2;
    public static final int LOGIN_TYPE_EMAIL_PSWD = 3;
    public static final int LOGIN_TYPE_ONEKEY = 11;
    @Deprecated
    public static final int LOGIN_TYPE_URS_EMAIL = 4;
    public static final int LOGIN_TYPE_VISITOR = 5;
    @Deprecated
    public static final int LOGIN_TYPE_VG = 6;
    public static final int LOGIN_TYPE_WX = 7;
    @Deprecated
    public static final int LOGIN_TYPE_FACEBOOK = 8;
    @Deprecated
    public static final int LOGIN_TYPE_GOOGLE = 9;
    @Deprecated
    public static final int LOGIN_TYPE_QQ = 10;
    @Deprecated
    public static final int LOGIN_TYPE_MORE = -2;
    @Deprecated
    public static final int LOGIN_TYPE_CCF = -1;
}
