/*
 * Static, writable holders for the WeChat login and pay settings, which other classes set and read
 * directly.
 */
package com.netease.npsdk.pay.channel;

/**
 * The WeChat ids for login and pay, filled by LoginInfo from the init config ("" until then).
 */
public class WXfg {
    public static String APPID = "";
    public static String APP_SECRET = "";
    public static String MCHID = "";
    public static String APIKEY = "";
    public static String NOTIFY_URL = "";
}
