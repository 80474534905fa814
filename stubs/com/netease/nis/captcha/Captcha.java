package com.netease.nis.captcha;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the captcha service's client. validate() plays the user at the captcha on the main
 * thread: the listener gets onReady, then, when userSolves is true, onValidate with a new validate
 * token and onClose(VERIFY_SUCCESS_CLOSE); when false, onClose(USER_CLOSE), as if the user closed
 * it. lastValidate is the token last handed out; verify is the service's own check of a token,
 * which a server makes before it trusts one.
 */
public class Captcha {

    public enum CloseType {USER_CLOSE, VERIFY_SUCCESS_CLOSE}

    public static volatile boolean userSolves = true;
    public static volatile String lastValidate;

    private static final Captcha INSTANCE = new Captcha();
    private static final Set<String> unchecked = Collections.synchronizedSet(new HashSet<String>());

    private CaptchaConfiguration configuration;

    public static Captcha getInstance() {
        return INSTANCE;
    }

    public Captcha init(CaptchaConfiguration config) {
        configuration = config;
        return this;
    }

    /**
     * Nothing is shown and no service is asked here; the outcome comes from userSolves alone,
     * unlike the real client, whose validate shows the captcha to the user.
     */
    public void validate() {
        final CaptchaListener listener = configuration.listener;
        final String captchaId = configuration.captchaId;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onReady();
                if (userSolves) {
                    lastValidate = captchaId + ":" + UUID.randomUUID();
                    unchecked.add(lastValidate);
                    Log.i("Captcha", "captcha solved for " + captchaId);
                    listener.onValidate("true", lastValidate, "");
                    listener.onClose(CloseType.VERIFY_SUCCESS_CLOSE);
                } else {
                    Log.i("Captcha", "captcha closed by the user");
                    listener.onClose(CloseType.USER_CLOSE);
                }
            }
        });
    }

    /**
     * Whether validate is a token that validate() handed out for captchaId; each token passes once.
     */
    public static boolean verify(String captchaId, String validate) {
        return validate.startsWith(captchaId + ":") && unchecked.remove(validate);
    }
}
