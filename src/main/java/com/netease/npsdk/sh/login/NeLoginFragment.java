/*
 * Builds a phone and SMS code window on the phone-password base, with the code box in place of the
 * password box, so the base's login button sends the number, the code and the type stored in the
 * arguments. The extra "re_send" button leads through onNoDoubleClick to requestCode. requestCode
 * writes a binary request with IPW, sends it with ComReq and reads the reply with IPR in the same
 * field order. It shows a toast for every outcome and changes no state.
 */
package com.netease.npsdk.sh.login;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.netease.npsdk.base.LoginConst;
import com.netease.npsdk.base.NPConst;
import com.netease.npsdk.protocol.NPSdkProtocol;
import com.netease.npsdk.sh.login.bean.LoginInfo;
import com.netease.npsdk.sh.tool.ToastUtils;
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
public class NeLoginFragment extends NePhonePassWordFragment {

    /** Shows the close button, which ends the login UI (loginUiClose). */
    private static final String ARG_SHOW_CLOSE = "isclose";
    /** The LoginConst type the number and code are sent with. */
    private static final String ARG_LOGIN_TYPE = "loginType";

    /**
     * Logs in with LoginConst.LOGIN_TYPE_PHONE_SMS.
     */
    public static NeLoginFragment newInstance(boolean showOtherWays, boolean showClose, boolean isSecond) {
        return newInstance(showOtherWays, showClose, isSecond, LoginConst.LOGIN_TYPE_PHONE_SMS);
    }

    /**
     * Every flag and the type go into the arguments, so they survive the fragment being recreated;
     * bindViews and loginType read them back from there.
     */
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
    protected String layoutName() {
        return "ne_sh_login_fragment";
    }

    @Override
    protected void bindViews(View rootView, Bundle args) {
        // The base class already set the close listener; only its visibility follows "isclose",
        // which is false when the argument is missing.
        rootView.findViewById(id("close")).setVisibility(args.getBoolean(ARG_SHOW_CLOSE) ? View.VISIBLE : View.GONE);
        showBack(rootView, args.getBoolean(ARG_SECOND));
        showAreaCode(rootView);
        bindForm(rootView, "phone_number", "ed_code", "verify_login");
        rootView.findViewById(id("re_send")).setOnClickListener(this);
        showOtherWays(rootView, args.getBoolean(ARG_SHOW_OTHER_WAYS));
    }

    @Override
    protected int loginType() {
        // With the three-argument newInstance this is LOGIN_TYPE_PHONE_SMS; OnekeyLoginFragment
        // passes that same type explicitly.
        return getArguments().getInt(ARG_LOGIN_TYPE);
    }

    @Override
    public void onNoDoubleClick(View v) {
        // Only the resend button is handled here; the login, back and close buttons fall through
        // to the base class.
        if (v.getId() == id("re_send")) {
            requestCode();
        } else {
            super.onNoDoubleClick(v);
        }
    }

    /**
     * VERIFY_CODE_REQ for the typed number; the reply's result 0 means the code was sent,
     * otherwise its message says why not.
     */
    private void requestCode() {
        final Activity activity = getActivity();
        // Spaces are stripped before the check and the send, so "12 34" goes out as "1234" and a
        // box holding only spaces counts as empty.
        String phone = edAccount.getText().toString().replace(" ", "");
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showToast(activity, ResourceUtils.getString(activity, "toastmsg_phoneno_wrong"));
            return;
        }
        IPW ipw = new IPW();
        // Field order is the request layout: the kind byte, then the area code, then the number,
        // each string being UTF-8 with a ULEB128 length prefix.
        ipw.writeU8(NPConst.GET_VERITY_CODE_BY_PHONE);
        ipw.writeUTF8WithULEB128Length(LoginInfo.mAreaCode);
        ipw.writeUTF8WithULEB128Length(phone);
        new ComReq().request(activity, 1, false, ipw, NPSdkProtocol.VERIFY_CODE_REQ, NPSdkProtocol.VERIFY_CODE_RESP,
                new IHttpListener() {
                    @Override
                    public void response(boolean result, IPR read, String notes) {
                        // A false result means the exchange itself failed, so read is not touched
                        // and a generic network toast is shown; notes only reaches the log.
                        if (!result) {
                            LogHelper.log("verify code request failed: " + notes);
                            ToastUtils.showToast(activity, ResourceUtils.getString(activity, "toastmsg_network_error"));
                            return;
                        }
                        // The reply's fields must be read in order: the 16-bit result before the
                        // length-prefixed message.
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
}
