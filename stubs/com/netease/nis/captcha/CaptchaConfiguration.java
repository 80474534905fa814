package com.netease.nis.captcha;

import android.content.Context;

/**
 * Stand-in for the captcha service's configuration (see Captcha): it keeps the captcha id and the
 * listener; the display options don't matter to the stand-in.
 */
public class CaptchaConfiguration {

    public enum LangType {LANG_ZH_CN, LANG_ZH_TW, LANG_EN}

    public enum ModeType {MODE_CAPTCHA}

    final String captchaId;
    final CaptchaListener listener;

    private CaptchaConfiguration(Builder builder) {
        captchaId = builder.captchaId;
        listener = builder.listener;
    }

    public static class Builder {
        private String captchaId;
        private CaptchaListener listener;

        public Builder captchaId(String id) {
            captchaId = id;
            return this;
        }

        /**
         * mode, languageType and touchOutsideDisappear ignore their arguments here, and build
         * ignores its context; the real builder applies them to the captcha it shows.
         */
        public Builder mode(ModeType mode) {
            return this;
        }

        public Builder languageType(LangType type) {
            return this;
        }

        public Builder touchOutsideDisappear(boolean disappear) {
            return this;
        }

        public Builder listener(CaptchaListener captchaListener) {
            listener = captchaListener;
            return this;
        }

        public CaptchaConfiguration build(Context context) {
            return new CaptchaConfiguration(this);
        }
    }
}
