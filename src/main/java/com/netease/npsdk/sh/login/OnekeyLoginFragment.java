/*
 * Extends the phone-password base only for its layout, close button and other-ways row. It binds
 * no account form, so the base's login button check never matches. bindViews asks OneKeyManager
 * for a number to display, and the "one_pass" button asks again for a number and token to log in
 * with. Any failure, including an uninitialised manager, leads to smsLogin, which opens
 * NeLoginFragment in this window's place.
 */
package com.netease.npsdk.sh.login;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.netease.npsdk.base.LoginConst;
import com.netease.npsdk.utils.BoltrendLoginUtils;
import com.netease.npsdk.utils.LogHelper;

/**
 * One-key login with the SIM's number as OneKeyManager fetches it: the number is shown, and the
 * login button sends it with the carrier token. When OneKeyManager cannot give a number, phone
 * and SMS code login replaces this window.
 */
public class OnekeyLoginFragment extends NePhonePassWordFragment {

    private TextView tvNumber;

    public static OnekeyLoginFragment newInstance(boolean showOtherWays) {
        OnekeyLoginFragment fragment = new OnekeyLoginFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(ARG_SHOW_OTHER_WAYS, showOtherWays);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected String layoutName() {
        return "ne_sh_onekey_login_fragment";
    }

    @Override
    protected void bindViews(View rootView, Bundle args) {
        tvNumber = rootView.findViewById(id("show_number"));
        rootView.findViewById(id("one_pass")).setOnClickListener(this);
        rootView.findViewById(id("other_phone_login")).setOnClickListener(this);
        showOtherWays(rootView, args.getBoolean(ARG_SHOW_OTHER_WAYS));

        // On error the number view stays empty; unlike the login button, this call does not fall
        // back to SMS login.
        OneKeyManager.getInstance().getPreMobileNumber(new OneKeyManager.CustomPreMobileListener() {
            @Override
            public void onGetMobileNumberSuccess(String YDToken, String mobileNumber) {
                tvNumber.setText(mobileNumber);
            }

            @Override
            public void onGetMobileNumberError(String YDToken, String msg) {
                LogHelper.log("onekey number not available: " + msg);
            }
        });
    }

    @Override
    public void onNoDoubleClick(View v) {
        int vid = v.getId();
        if (vid == id("one_pass")) {
            oneKeyLogin();
        } else if (vid == id("other_phone_login")) {
            smsLogin();
        } else {
            super.onNoDoubleClick(v);
        }
    }

    /**
     * Logs in with a fresh number and token from OneKeyManager (a token is good for one login).
     */
    private void oneKeyLogin() {
        // Checked first, so an uninitialised manager goes straight to SMS login without a number
        // request.
        if (!OneKeyManager.getInstance().isInitSuccess()) {
            smsLogin();
            return;
        }
        OneKeyManager.getInstance().getPreMobileNumber(new OneKeyManager.CustomPreMobileListener() {
            @Override
            public void onGetMobileNumberSuccess(String YDToken, String mobileNumber) {
                // The number and token fill the account and password slots of onLogin.
                BoltrendLoginUtils.getInstance().onLogin(getActivity(), mobileNumber, YDToken, LoginConst.LOGIN_TYPE_ONEKEY);
            }

            @Override
            public void onGetMobileNumberError(String YDToken, String msg) {
                LogHelper.log("onekey [onGetMobileNumberError] callback error msg is:" + msg);
                smsLogin();
            }
        });
    }

    /**
     * Phone and SMS code login takes this window's place.
     */
    private void smsLogin() {
        // The new window shows other ways and close and is not opened as a second window, so it
        // has no back button leading to this one.
        NeLoginFragment.newInstance(true, true, false, LoginConst.LOGIN_TYPE_PHONE_SMS)
                .showAllowingStateLoss(getActivity().getFragmentManager(), "NeLoginFragment");
        // Dismissed only after the new window is shown, while getActivity still returns this
        // window's activity.
        dismissAllowingStateLoss();
    }
}
