package com.netease.npsdk.tracking

/**
 *
 * 数据收集事件枚举类
 *
 */
enum class Events(val code: String, val desc: String) {
    /**APP被启动*/
    start("_np_start", "启动APP"),

    /**SDK初始化接口被调用*/
    initial("_np_initial", "调用初始化接口"),

    /**SDK初始化接口被成功调用*/
    initial_true("_np_initial_true", "初始化成功"),

    /**SDK登录被调用*/
    login("_np_login", "调用login接口"),

    /**发起一次登录请求 */
    login_first("_np_login_first", "发起一次登录请求"),

    /**发起自动登录请求*/
    login_auto("_np_login_auto", "发起自动登录请求"),

    /**发起了SDK的登录请求,被调起*/
    login_first_true("_np_login_first_true", "成功调起SDK登录弹窗"),

    /**发起了SDK二次弹窗的登录请求*/
    login_second_true("_np_login_second_true", "成功调起SDK二次登录弹窗"),

    /**点击立即注册按钮*/
    register_mail_click("_np_register_mail_click", "点击SDK登录弹窗中的“立即注册”按钮"),

    /**自动登录成功*/
    login_auto_true("_np_login_auto_true", "用户自动登录成功"),

    /**点击游客按钮 */
    login_visitor("_np_login_visitor", "点击游客登录按钮"),

    /**游客调用登录*/
    login_visitor_true("_np_login_visitor_true", "游客登录成功"),

    /**点击微信登录按钮 */
    login_wechat("_np_login_wechat", "点击微信登录按钮"),

    /**微信登录*/
    login_wechat_true("_np_login_wechat_true", "微信登录成功"),

    /**点击手机验证码登录 */
    login_phonesms("_np_login_phonesms", "进入手机验证码界面"),

    /**点击下一步按钮 */
    login_phonesms_next("_np_login_phonesms_next", "点击“下一步”获取手机验证码"),

    /**点击输入验证码 */
    login_phonesms_input("_np_login_phonesms_input", "用户输入验证码"),

    /**手机验证码登录游戏*/
    login_phonesms_true("_np_login_phonesms_true", "手机验证码登录成功"),

    /**进入手机密码登录页面 */
    login_phonepassword("_np_login_phonepassword", "进入手机密码登录页面"),

    /**点击登录按钮 */
    login_phonepassword_submit("_np_login_phonepassword_submit", "点击登录按钮"),

    /**手机密码登录游戏*/
    login_phonepassword_true("_np_login_phonepassword_true", "手机密码登录成功"),

    /**点击一键登录按钮 */
    login_quick("_np_login_quick", "点击一键登录按钮"),

    /*一键登录游戏*/
    login_quick_true("_np_login_quick_true", "一键登录成功"),

    /**进入邮箱登录页面 */
    login_mail("_np_login_mail", "进入邮箱登录页面"),

    /**点击邮箱登录按钮 */
    login_mail_click("_np_login_mail_click", "点击邮箱登录按钮"),

    /*邮箱登录游戏*/
    login_mail_true("_np_login_mail_true", "邮箱登录成功"),

    /*最终成功给出登录总成功回调*/
    login_true("_np_login_true", "最终成功给出登录总成功回调"),

    /*客户端调用支付接口*/
    pay("_np_pay", "客户端调用支付接口"),

    /*成功打开SDK支付弹窗*/
    pay_official("_np_pay_official", "成功打开SDK支付弹窗"),

    /*点击官方提交支付*/
    pay_official_submit("_np_pay_official_submit", "点击支付弹窗的提交按钮"),

    /*客户端调用微信支付*/
    pay_wechat("_np_pay_wechat", "调起微信支付"),

    /*调起微信支付成功*/
    pay_wechat_true("_np_pay_wechat_true", "微信支付成功"),

    /*客户端调用支付宝支付*/
    pay_ali("_np_pay_ali", "调起支付宝支付"),

    /*调起支付宝支付成功*/
    pay_ali_true("_np_pay_ali_true", "支付宝支付成功"),

    /*客户端调用支付宝s2p支付*/
    pay_alis2p("_np_pay_alis2p", "调起支付宝s2p支付"),

    /*调起支付宝s2p支付成功*/
    pay_alis2p_true("_np_pay_alis2p_true", "支付宝s2p支付成功"),

    /*点击登录主弹窗关闭按钮*/
    login_first_close("_np_login_first_close", "点击sdk主登录弹窗关闭按钮"),

    /*点击登二次登录弹窗关闭按钮*/
    login_second_close("_np_login_second_close", "点击sdk二次登录弹窗关闭按钮"),

    /*点击手机号验证码页面关闭按钮*/
    login_phonesms_close("_np_login_phonesms_close", "点击手机号验证码页面关闭按钮"),

    /*点击手机号密码页面关闭按钮*/
    login_phonepassword_close("_np_login_phonepassword_close", "点击手机号密码页面关闭按钮"),

    /*点击其他登录方式页面页面关闭按钮*/
    login_other_close("_np_login_other_close", "点击其他登录方式页面页面关闭按钮"),

    /*点击登录按钮*/
    login_mail_close("_np_login_mail_close", "点击邮箱登录页面登录按钮"),

    /*点击sdk支付弹窗取消按钮*/
    pay_official_close("_np_pay_official_close", "点击sdk支付弹窗“取消”按钮");
}
