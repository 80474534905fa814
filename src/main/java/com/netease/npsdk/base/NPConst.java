/*
 * Holds SDK-wide constants and mutable global state: fixed codes and string keys for login types,
 * scenes, response codes and WeChat results, plus flags such as init success, visitor switching
 * and anti-addiction prompts. init() reads the server environment from NPEnvironment and fills
 * every URL field from two bases, one for the API server and one for the H5 pages. Those fields
 * stay null until init() runs, so it must be called before any code reads them. The mutable
 * statics are shared by the whole process.
 */
package com.netease.npsdk.base;

public class NPConst {
    public static String NPSDK_VERSION = "1.8.4";
    /**
     * 初始化结果
     */
    public static final String INIT_FAIL = "init_fail";
    /**
     * Set by init() in the same branch as the H5 page base; unlike BASE_URL, each value ends with
     * a slash, so paths appended to it need no leading slash.
     */
    public static String NPL_BASE_URL;
    public static final String NOT_ADULTS_AUTH = "not_adults_auth";
    /**
     * 用户不同意实名认证
     */
    public static final String NOT_REAL_NAME = "not_real_name_auth";
    public static final String CANCLE_USERPROTOCOL = "cancle_user_protocol";

    /**
     * 初始化成功标志
     */
    public static boolean INIT_SUCCESS = false;
    /**
     * String login-type names, distinct from the integer codes in LoginConst.
     */
    public static final String LOGIN_TYPE_MOBILE = "mobile";
    public static final String LOGIN_TYPE_MOBILE_PASSWORD = "mobile_pass";
    public static final String LOGIN_TYPE_EMAIL = "email";
    public static final String LOGIN_TYPE_FACEBOOK = "facebook";
    public static final String LOGIN_TYPE_GOOGLE = "google";
    public static final String LOGIN_TYPE_VISITOR = "visitor";
    public static final String LOGIN_TYPE_WECHAT = "wechat";
    public static String LOGIN_TYPE_DEFAULT = "";//自动登录,使用第三方，默认游客
    /**
     * 切换Visitor账号标记,登录成功后清理
     */
    public static boolean IS_CCF_VISITOR = false;
    /**
     * 用户是否有支付权
     */
    public static boolean IS_PERMISSION = false;
    /**
     * Null until init() runs; init() sets BASE_URL from the environment, builds each API URL below
     * from it, and builds each page URL from the H5 base.
     */
    public static String BASE_URL;
    public static String REQUEST_SERVER_URL;
    public static String GET_USER_AVATARS;
    public static String STATISTIC_URL;
    public static String ACCOUNT_AGENT_GET_URL;
    public static String ACCOUNT_AGENT_POST_URL;
    public static String USER_HELP;
    public static String REGISTER_URL;
    public static String BIND_ACCOUNT_URL;
    public static String RESET_PASSWPRD_URL;
    public static String REAL_NAME_URL;
    public static String USER_MANNAGE;
    public static String CUSTOMER_SERVICE_URL;

    /**
     * 是否在游戏中显示
     */
    public static boolean IS_SHOW_FLOAT = true;
    /**
     * 返回的语言类型
     */
    public static String LANG = "";
    public static final String CCF_VISITOR = "ccf_visitor";
    /**
     * 需不需要提示防沉迷信息
     */
    public static volatile boolean SHOW_CAIS = false;
    /**
     * Both anti-addiction flags are volatile, so a write made on one thread is seen by reads on
     * other threads without locking.
     */
    public static volatile boolean SHOW_CAIS_15 = false;
    public static String PACKAGE_ID = "";  //礼包id

    /**
     * Payment error codes in the 30000 range, kept apart from the 3xxx and 20xxx codes in
     * RespCode.
     */
    public static final int PAY_WECHAT_PREPAY_FAIL = 30100;
    public static final int PAY_SAVE_ORDERNUM_FAIL = 30200;

    /**
     * Reads the environment at call time, so a later change of environment takes effect only when
     * init() is called again, which rebuilds every URL.
     */
    public static void init() {
        NPEnvironment.ServerEnv env = NPEnvironment.getInstance().getServerEnv();
        if (env == NPEnvironment.ServerEnv.FORMAL) {
            BASE_URL = "https://api.payserver.example/payserver";
        } else if (env == NPEnvironment.ServerEnv.QA) {
            BASE_URL = "http://qa.api.payserver.example/payserver";
        } else if (env == NPEnvironment.ServerEnv.QASDK) {
            BASE_URL = "http://qasdk.api.payserver.example/payserver";
        } else if (env == NPEnvironment.ServerEnv.DEV) {
            BASE_URL = "http://dev.api.payserver.example/payserver";
        } else {
            //正式
            BASE_URL = "https://api.payserver.example/payserver";
        }
        REQUEST_SERVER_URL = BASE_URL + "/fs/service";
        GET_USER_AVATARS = BASE_URL + "/bs/avatars";
        STATISTIC_URL = BASE_URL + "/statistic";
        ACCOUNT_AGENT_GET_URL = BASE_URL + "/bs/account/get";
        ACCOUNT_AGENT_POST_URL = BASE_URL + "/bs/account/post";

        // A second, separate choice of hosts: here FORMAL has no branch of its own and, like any
        // unmatched value, takes the final else with the public https hosts.
        String base_h5_url;
        if (env == NPEnvironment.ServerEnv.QA) {
            base_h5_url = "http://qa.web.sdkhost.example";
            NPL_BASE_URL = "http://qa.upc.sdkhost.example/";
        } else if (env == NPEnvironment.ServerEnv.QASDK) {
            base_h5_url = "http://qasdk.web.sdkhost.example";
            NPL_BASE_URL = "http://qasdk.upc.sdkhost.example/";
        } else if (env == NPEnvironment.ServerEnv.DEV) {
            base_h5_url = "http://dev.web.sdkhost.example";
            NPL_BASE_URL = "http://dev.upc.sdkhost.example/";
        } else {
            base_h5_url = "https://public.web.sdkhost.example";
            NPL_BASE_URL = "https://upc.sdkhost.example/";
        }

        USER_HELP = base_h5_url + "/pass/help";
        REGISTER_URL = base_h5_url + "/pass/sdk";
        // Binding opens the same page as registration, so the two fields hold equal strings.
        BIND_ACCOUNT_URL = base_h5_url + "/pass/sdk";
        RESET_PASSWPRD_URL = base_h5_url + "/pass/sdk/resetpwd";
        REAL_NAME_URL = base_h5_url + "/pass/sdk/realname";
        USER_MANNAGE = base_h5_url + "/pass/sdk/manageNew";
        CUSTOMER_SERVICE_URL = base_h5_url + "/pass/qiyu";
    }

    /**
     * Server response codes that login handling compares against; the two captcha codes both call
     * for a second verification step.
     */
    public static class RespCode{
        public static final int IN_AUTH_FORBIDDEN_LOGIN = 20108;
        /**要求进行易盾验证码二次验证*/
        public static final int YD_CAPTCHA_1 = 3109;
        public static final int YD_CAPTCHA_2 = 3110;
        /**账号被封禁*/
        public static final int BE_BANNED = 3113;
        public static final int AGE_APPROPRIATE = 3111;
    }

    /**
     * Login outcomes: positive values for results returned by the login flow, and -1 for a network
     * failure.
     */
    public static class LoginResult {
        public static final int LOGIN_SUCCESS = 1;
        public static final int LOGIN_ERROR = 2;
        /** 防沉迷弹出后取消登录导致失败 */
        public static final int ANTI_LOGIN_FAIL = 3;
        public static final int NETWORK_ERROR = -1;
    }

    public static class Message {
        /**
         * 网络连接错误
         */
        public static final String NETWORK_ERROR = "user_center";
    }

    public static class ACTION {

    }

    public static class Scene {
        /**
         * 用户中心
         */
        public static final String USER_CENTER = "user_center";
        /**
         * 用户支付
         */
        public static final String USER_PAY = "user_pay";
        /**
         * 自动登录
         */
        public static final String AUTO_LOGIN = "auto_login";
        /**
         * 手动登录
         */
        public static final String NO_AUTO_LOGIN = "no_auto_login";
        /**
         * 用户邮箱注册
         */
        public static final String EMAIL_REGISTER_WEB = "email_register_web";
        /**
         * 未登录浏览网页界面
         */
        public static final String NOT_LOGIN_BROWSE_WEB = "not_login_browse_web";
        /**
         * 防沉迷登录网页
         */
        public static final String USER_LOGIN_IN_ANTI_ADDICTION = "user_login_in_anti_addiction";
        /**
         * 防沉迷支付网页
         */
        public static final String USER_PAY_IN_ANTI_ADDICTION = "user_pay_in_anti_addiction";
        public static final String ANTI_ADDICTION_TIP_REALNAME = "anti_addiction_tip_realname";
        /**
         * 防沉迷中游戏中提示的用户信息
         */
        public static final String USER_PLAYING_IN_ANTI_ADDICTION = "user_playing_in_anti_addiction";
        public static final String USER_REALNAME_FAILED = "user_realname_failed";
    }

    public static class ExtraName {
        public static final String SCENE = "scene";
    }

    /**
     * URS_LOGIN/URS_BIND and UNBIND_PHONE/UNBIND_EMAIL reuse the values 1 and 2, so each pair only
     * has meaning within its own call.
     */
    public static final int URS_LOGIN = 1;

    public static final int URS_BIND = 2;

    public static final int UNBIND_PHONE = 1;
    public static final int UNBIND_EMAIL = 2;


    /**
     * Tracker ids (1 to 3) and the START/END markers share the values 1 and 3, so a bare int
     * cannot tell a tracker from a marker.
     */
    public interface TrackerConstants {
        int TOUTIAO = 1;
        int HUME = 2;
        int REYUN = 3;
        int START = 1;
        int END = 3;
    }

    /**
     * 通过手机号获得验证码
     **/
    public static final int GET_VERITY_CODE_BY_PHONE = 1;
    /**
     * 通过邮箱获得验证码
     **/
    public static final int GET_VERITY_CODE_BY_EMAIL = 2;

    /**
     * 绑定成功
     */
    public static final String WX_BIND_SUCCESS = "WX_BIND_SUCCESS";
    /**
     * 绑定失败
     */
    public static final String WX_BIND_FAILED = "WX_BIND_FAILED";
    /**
     * 关闭页面
     */
    public static final String WX_CLOSE = "CLOSE_WX";
    /**
     * 取消支付
     */
    public static final String WX_PAY_CANCEL = "WX_PAY_CANCEL";
    /**
     * 支付失败
     */
    public static final String WX_PAY_FAILED = "WX_PAY_FAILED";
    public static final String WX_HOME = "WX_HOME";
}
