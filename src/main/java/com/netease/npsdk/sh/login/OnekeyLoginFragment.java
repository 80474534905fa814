package com.netease.npsdk.sh.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.npsdk.base.LoginConst;
import com.netease.npsdk.sh.customview.BaseFragment;
import com.netease.npsdk.sh.customview.SubLoginView;
import com.netease.npsdk.sh.login.bean.LoginType;
import com.netease.npsdk.usercenter.NPUserCenter;
import com.netease.npsdk.utils.BoltrendLoginUtils;
import com.netease.npsdk.utils.LogHelper;
import com.netease.npsdk.utils.ResourceUtils;

/**
 * One-key login with the SIM's number as OneKeyManager fetches it: the number is shown, and the
 * login button sends it with the carrier token. When OneKeyManager cannot give a number, phone
 * and SMS code login replaces this window.
 */
public class OnekeyLoginFragment extends BaseFragment {

    /** Shows the row of the other login ways. */
    private static final String ARG_SHOW_OTHER_WAYS = "isshow";

    private TextView tvNumber;

    public static OnekeyLoginFragment newInstance(boolean showOtherWays) {
        OnekeyLoginFragment fragment = new OnekeyLoginFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(ARG_SHOW_OTHER_WAYS, showOtherWays);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(ResourceUtils.getLayoutId(getActivity(), "ne_sh_onekey_login_fragment"), container);

        rootView.findViewById(id("close")).setOnClickListener(this);
        tvNumber = rootView.findViewById(id("show_number"));
        rootView.findViewById(id("one_pass")).setOnClickListener(this);
        rootView.findViewById(id("other_phone_login")).setOnClickListener(this);

        View otherWays = rootView.findViewById(id("rl_other_login"));
        if (getArguments().getBoolean(ARG_SHOW_OTHER_WAYS)) {
            SubLoginView subLoginView = rootView.findViewById(id("login_types"));
            subLoginView.initSubLoginList(getActivity());
            subLoginView.setLoginTypeClickListener(new SubLoginView.LoginTypeClickListener() {
                @Override
                public void onLoginTypeClick(LoginType loginType) {
                    processLoginTypeClick(loginType);
                }
            });
        } else {
            otherWays.setVisibility(View.GONE);
        }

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
        return rootView;
    }

    @Override
    public void onNoDoubleClick(View v) {
        int vid = v.getId();
        if (vid == id("one_pass")) {
            oneKeyLogin();
        } else if (vid == id("other_phone_login")) {
            smsLogin();
        } else if (vid == id("close")) {
            NPUserCenter.instance().getLoginListener().loginUiClose();
            close();
        }
    }

    /**
     * Logs in with a fresh number and token from OneKeyManager (a token is good for one login).
     */
    private void oneKeyLogin() {
        if (!OneKeyManager.getInstance().isInitSuccess()) {
            smsLogin();
            return;
        }
        OneKeyManager.getInstance().getPreMobileNumber(new OneKeyManager.CustomPreMobileListener() {
            @Override
            public void onGetMobileNumberSuccess(String YDToken, String mobileNumber) {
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
        NeLoginFragment.newInstance(true, true, false, LoginConst.LOGIN_TYPE_PHONE_SMS)
                .showAllowingStateLoss(getActivity().getFragmentManager(), "NeLoginFragment");
        dismissAllowingStateLoss();
    }

    private int id(String name) {
        return ResourceUtils.getResourceId(getActivity(), name);
    }
}
