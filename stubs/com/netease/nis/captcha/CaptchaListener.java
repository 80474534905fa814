package com.netease.nis.captcha;

/**
 * Stand-in for the captcha service's listener interface (see Captcha).
 */
public interface CaptchaListener {
    void onReady();

    void onValidate(String result, String validate, String msg);

    void onError(int code, String msg);

    void onClose(Captcha.CloseType closeType);
}
