package com.netease.npsdk.sh.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.netease.npsdk.base.LoginConst;
import com.netease.npsdk.sh.customview.BaseFragment;
import com.netease.npsdk.sh.customview.SubLoginView;
import com.netease.npsdk.sh.login.bean.LoginType;
import com.netease.npsdk.usercenter.NPUserCenter;
import com.netease.npsdk.usercenter.info.UserInfo;
import com.netease.npsdk.utils.BoltrendLoginUtils;
import com.netease.npsdk.utils.ResourceUtils;

/**
 * Email and password login. Arguments: "oType" (callers pass 1, NPConst.URS_LOGIN: the window
 * logs in) and "noShowNumber": true leaves the email box empty; otherwise it shows the last
 * user's account (UserInfo.getAccount()), as when that user's saved login failed.
 */
public class NeEmailLoginFragment extends BaseFragment {

    private EditText edEmail;
    private EditText edPassword;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(ResourceUtils.getLayoutId(getActivity(), "ne_sh_email_login_fragment"), container);

        rootView.findViewById(id("close")).setOnClickListener(this);
        edEmail = rootView.findViewById(id("ed_email"));
        if (!getArguments().getBoolean("noShowNumber")) {
            edEmail.setText(UserInfo.getAccount());
        }
        edPassword = rootView.findViewById(id("ed_pass_word"));
        rootView.findViewById(id("email_login")).setOnClickListener(this);

        SubLoginView subLoginView = rootView.findViewById(id("login_types"));
        subLoginView.initSubLoginList(getActivity());
        subLoginView.setLoginTypeClickListener(new SubLoginView.LoginTypeClickListener() {
            @Override
            public void onLoginTypeClick(LoginType loginType) {
                processLoginTypeClick(loginType);
            }
        });
        return rootView;
    }

    @Override
    public void onNoDoubleClick(View v) {
        int vid = v.getId();
        if (vid == id("email_login")) {
            BoltrendLoginUtils.getInstance().onLogin(getActivity(), edEmail.getText().toString(),
                    edPassword.getText().toString(), LoginConst.LOGIN_TYPE_EMAIL_PSWD);
        } else if (vid == id("close")) {
            NPUserCenter.instance().getLoginListener().loginUiClose();
            close();
        }
    }

    private int id(String name) {
        return ResourceUtils.getResourceId(getActivity(), name);
    }
}
