package com.netease.npsdk.sh.login;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.npsdk.base.LoginConst;
import com.netease.npsdk.base.NPConst;
import com.netease.npsdk.protocol.NPSdkProtocol;
import com.netease.npsdk.sh.customview.BaseFragment;
import com.netease.npsdk.sh.customview.SubLoginView;
import com.netease.npsdk.sh.login.bean.LoginInfo;
import com.netease.npsdk.sh.login.bean.LoginType;
import com.netease.npsdk.sh.tool.ToastUtils;
import com.netease.npsdk.usercenter.NPUserCenter;
import com.netease.npsdk.utils.BoltrendLoginUtils;
import com.netease.npsdk.utils.ComReq;
import com.netease.npsdk.utils.IHttpListener;
import com.netease.npsdk.utils.IPR;
import com.netease.npsdk.utils.IPW;
import com.netease.npsdk.utils.LogHelper;
import com.netease.npsdk.utils.ResourceUtils;

/**
 * Phone number and SMS code login. "Get code" asks the server to text a code to the number (with
 * LoginInfo.mAreaCode); the login button sends the number and the code.
 */
public class NeLoginFragment extends BaseFragment {

    /** Shows the row of the other login ways. */
    private static final String ARG_SHOW_OTHER_WAYS = "isshow";
    /** Shows the close button, which ends the login UI (loginUiClose). */
    private static final String ARG_SHOW_CLOSE = "isclose";
    /** Opened over another login window: a back button returns to it. */
    private static final String ARG_SECOND = "issecond";
    /** The LoginConst type the number and code are sent with. */
    private static final String ARG_LOGIN_TYPE = "loginType";

    private EditText edPhone;
    private EditText edCode;

    /**
     * Logs in with LoginConst.LOGIN_TYPE_PHONE_SMS.
     */
    public static NeLoginFragment newInstance(boolean showOtherWays, boolean showClose, boolean isSecond) {
        return newInstance(showOtherWays, showClose, isSecond, LoginConst.LOGIN_TYPE_PHONE_SMS);
    }

    public static NeLoginFragment newInstance(boolean showOtherWays, boolean showClose, boolean isSecond, int loginType) {
        NeLoginFragment fragment = new NeLoginFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(ARG_SHOW_OTHER_WAYS, showOtherWays);
        bundle.putBoolean(ARG_SHOW_CLOSE, showClose);
        bundle.putBoolean(ARG_SECOND, isSecond);
        bundle.putInt(ARG_LOGIN_TYPE, loginType);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(ResourceUtils.getLayoutId(getActivity(), "ne_sh_login_fragment"), container);
        Bundle args = getArguments();

        View close = rootView.findViewById(id("close"));
        close.setVisibility(args.getBoolean(ARG_SHOW_CLOSE) ? View.VISIBLE : View.GONE);
        close.setOnClickListener(this);
        View back = rootView.findViewById(id("back"));
        back.setVisibility(args.getBoolean(ARG_SECOND) ? View.VISIBLE : View.GONE);
        back.setOnClickListener(this);

        TextView areaCode = rootView.findViewById(id("area_code"));
        areaCode.setText("+" + LoginInfo.mAreaCode);
        edPhone = rootView.findViewById(id("phone_number"));
        edCode = rootView.findViewById(id("ed_code"));
        rootView.findViewById(id("re_send")).setOnClickListener(this);
        rootView.findViewById(id("verify_login")).setOnClickListener(this);

        View otherWays = rootView.findViewById(id("rl_other_login"));
        if (args.getBoolean(ARG_SHOW_OTHER_WAYS)) {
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
        return rootView;
    }

    @Override
    public void onNoDoubleClick(View v) {
        int vid = v.getId();
        if (vid == id("re_send")) {
            requestCode();
        } else if (vid == id("verify_login")) {
            BoltrendLoginUtils.getInstance().onLogin(getActivity(), edPhone.getText().toString(),
                    edCode.getText().toString(), getArguments().getInt(ARG_LOGIN_TYPE));
        } else if (vid == id("back")) {
            dismissAllowingStateLoss();
        } else if (vid == id("close")) {
            NPUserCenter.instance().getLoginListener().loginUiClose();
            close();
        }
    }

    /**
     * VERIFY_CODE_REQ for the typed number; the reply's result 0 means the code was sent,
     * otherwise its message says why not.
     */
    private void requestCode() {
        final Activity activity = getActivity();
        String phone = edPhone.getText().toString().replace(" ", "");
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showToast(activity, ResourceUtils.getString(activity, "toastmsg_phoneno_wrong"));
            return;
        }
        IPW ipw = new IPW();
        ipw.writeU8(NPConst.GET_VERITY_CODE_BY_PHONE);
        ipw.writeUTF8WithULEB128Length(LoginInfo.mAreaCode);
        ipw.writeUTF8WithULEB128Length(phone);
        new ComReq().request(activity, 1, false, ipw, NPSdkProtocol.VERIFY_CODE_REQ, NPSdkProtocol.VERIFY_CODE_RESP,
                new IHttpListener() {
                    @Override
                    public void response(boolean result, IPR read, String notes) {
                        if (!result) {
                            LogHelper.log("verify code request failed: " + notes);
                            ToastUtils.showToast(activity, ResourceUtils.getString(activity, "toastmsg_network_error"));
                            return;
                        }
                        int code = read.readU16();
                        String msg = read.readUTF8AsStringWithULEB128Length();
                        LogHelper.log("verify code result=" + code + " msg=" + msg);
                        if (code == 0) {
                            ToastUtils.showToast(activity, ResourceUtils.getString(activity, "toastmsg_captcha_sent"));
                        } else {
                            ToastUtils.showToast(activity, msg);
                        }
                    }
                });
    }

    private int id(String name) {
        return ResourceUtils.getResourceId(getActivity(), name);
    }
}
