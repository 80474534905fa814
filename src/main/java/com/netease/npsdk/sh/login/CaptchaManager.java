/*
 * Shows a pop-up captcha from the captcha library and reports a passed check back through a small
 * Callback. A lazily created singleton offers login and register shortcuts that pass a fixed
 * captcha id to showCaptcha. showCaptcha builds a listener, picks the display language from the
 * app locale, configures the library and calls validate at once to show the dialog. Only two
 * outcomes reach the caller: onSuccess with the id and the validate token, and onClose when the
 * user dismisses the dialog. Failed checks and errors are only logged.
 */
package com.netease.npsdk.sh.login;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.netease.nis.captcha.Captcha;
import com.netease.nis.captcha.CaptchaConfiguration;
import com.netease.nis.captcha.CaptchaListener;
import com.netease.npsdk.utils.LanguageUtil;

import java.util.Locale;

public class CaptchaManager {

    public static final String BID_LOGIN_MAINLAND = "YOUR_LOGIN_CAPTCHA_ID";
    public static final String BID_REGISTER_MAINLAND = "YOUR_REGISTER_CAPTCHA_ID";

    /**
     * volatile so that the double-checked locking in getInstance hands other threads a fully
     * constructed object.
     */
    private static volatile CaptchaManager instance;

    public static CaptchaManager getInstance() {
        // The outer check avoids locking once the instance exists. The inner check stops two
        // threads that both saw null from each creating an instance.
        if (instance == null) {
            synchronized (CaptchaManager.class) {
                if (instance == null) {
                    instance = new CaptchaManager();
                }

            }
        }
        return instance;
    }

    private CaptchaManager() {
    }

    public void showRegisterCaptcha(Context context, Callback callback) {
        showCaptcha(context, BID_REGISTER_MAINLAND, callback);
    }

    public void showLoginCaptcha(Context context, Callback callback) {
        showCaptcha(context, BID_LOGIN_MAINLAND, callback);
    }

    public void showCaptcha(Context context, String captchaId, Callback callback) {
        // The listener captures captchaId and callback, so each success is reported with the id
        // that this dialog was shown with.
        CaptchaListener captchaListener = new CaptchaListener() {
            @Override
            public void onReady() {
                //验证码加载完毕回调，参数：无
            }

            @Override
            public void onValidate(String result, String validate, String msg) {
                //校验结果回调，validate 非空时视为验证成功
                if (!TextUtils.isEmpty(validate)) {
                    Log.e("Captcha", "验证成功:" + "result:\n" + result + " validate:" + validate + "\nmsg:" + msg);
                    // The token reaches the caller as pic_validate. An empty token is only logged,
                    // and no callback method runs for it.
                    callback.onSuccess(captchaId, validate);
                } else {
                    Log.e("Captcha", "验证失败");
                }
            }

            @Override
            public void onError(int code, String msg) {
                //验证出错回调，参数：code:错误码 msg:错误信息
                Log.e("Captcha", "验证出错，错误码:" + code + " 错误信息:" + msg);
            }

            @Override
            public void onClose(Captcha.CloseType closeType) {
                //无论哪种方式关闭验证码,回调这个方法
                if (closeType == Captcha.CloseType.USER_CLOSE) {
                    // 用户点击的关闭按钮
                    Log.e("Captcha", "用户关闭验证码");
                    // Only a user close reaches the callback. The automatic close after success is
                    // just logged, so a passed check calls onSuccess but never onClose.
                    callback.onClose();

                } else if (closeType == Captcha.CloseType.VERIFY_SUCCESS_CLOSE) {
                    // 验证成功流程自动关闭
                    Log.e("Captcha", "校验通过，流程自动关闭");
                }
            }
        };
        Locale locale = LanguageUtil.getLanguage(context);
        CaptchaConfiguration.LangType langType;
        // Example: zh-CN gives simplified Chinese, zh-TW or zh-HK gives traditional Chinese, and
        // any other language, such as fr-FR, falls back to English.
        if ("zh".equalsIgnoreCase(locale.getLanguage())) {
            // 此处只区分中文简体和繁体
            if ("CN".equalsIgnoreCase(locale.getCountry())) {
                langType = CaptchaConfiguration.LangType.LANG_ZH_CN;
            } else {
                langType = CaptchaConfiguration.LangType.LANG_ZH_TW;
            }
        } else {
            langType = CaptchaConfiguration.LangType.LANG_EN;
        }
        // touchOutsideDisappear(false) keeps the dialog open when the user taps outside it.
        CaptchaConfiguration configuration = new CaptchaConfiguration.Builder()
                .captchaId(captchaId)
                .mode(CaptchaConfiguration.ModeType.MODE_CAPTCHA)
                .languageType(langType)
                .touchOutsideDisappear(false)
                .listener(captchaListener)
                .build(context);
        // The configuration, including the listener, must be applied through init before validate
        // shows the dialog.
        final Captcha captcha = Captcha.getInstance().init(configuration);// 初始化配置
        captcha.validate();//校验, 即弹出验证码
    }

    public interface Callback {
        void onSuccess(String captchaId, String pic_validate);

        void onFailure(String msg);

        void onClose();
    }
}
