package com.netease.npsdk.sh.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.npsdk.base.LoginConst;
import com.netease.npsdk.sh.customview.BaseFragment;
import com.netease.npsdk.sh.customview.SubLoginView;
import com.netease.npsdk.sh.login.bean.LoginInfo;
import com.netease.npsdk.sh.login.bean.LoginType;
import com.netease.npsdk.usercenter.NPUserCenter;
import com.netease.npsdk.utils.BoltrendLoginUtils;
import com.netease.npsdk.utils.ResourceUtils;

/**
 * Phone number and password login, the number box prefilled with the given account.
 */
public class NePhonePassWordFragment extends BaseFragment {

    /** Shows the row of the other login ways. */
    private static final String ARG_SHOW_OTHER_WAYS = "isshow";
    private static final String ARG_ACCOUNT = "account";

    private EditText edPhone;
    private EditText edPassword;

    public static NePhonePassWordFragment newInstance(boolean showOtherWays, String account) {
        NePhonePassWordFragment fragment = new NePhonePassWordFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(ARG_SHOW_OTHER_WAYS, showOtherWays);
        bundle.putString(ARG_ACCOUNT, account);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(ResourceUtils.getLayoutId(getActivity(), "ne_sh_phone_password_fragment"), container);
        Bundle args = getArguments();

        rootView.findViewById(id("close")).setOnClickListener(this);
        TextView areaCode = rootView.findViewById(id("area_code"));
        areaCode.setText("+" + LoginInfo.mAreaCode);
        edPhone = rootView.findViewById(id("phone_number"));
        edPhone.setText(args.getString(ARG_ACCOUNT));
        edPassword = rootView.findViewById(id("ed_pass_word"));
        rootView.findViewById(id("password_login")).setOnClickListener(this);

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
        if (vid == id("password_login")) {
            BoltrendLoginUtils.getInstance().onLogin(getActivity(), edPhone.getText().toString(),
                    edPassword.getText().toString(), LoginConst.LOGIN_TYPE_PHONE_PSWD);
        } else if (vid == id("close")) {
            NPUserCenter.instance().getLoginListener().loginUiClose();
            close();
        }
    }

    private int id(String name) {
        return ResourceUtils.getResourceId(getActivity(), name);
    }
}
