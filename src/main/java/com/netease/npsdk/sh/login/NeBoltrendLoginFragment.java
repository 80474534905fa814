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
import com.netease.npsdk.utils.BoltrendLoginUtils;
import com.netease.npsdk.utils.ResourceUtils;

/**
 * The account window of login style 3: account or email and password. Arguments: "isshow" shows
 * the row of the other login ways, "issecond" (opened over another login window) shows a back
 * button that returns to it.
 */
public class NeBoltrendLoginFragment extends BaseFragment {

    private EditText edAccount;
    private EditText edPassword;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(ResourceUtils.getLayoutId(getActivity(), "ne_sh_boltrend_login_fragment"), container);
        Bundle args = getArguments();

        rootView.findViewById(id("close")).setOnClickListener(this);
        View back = rootView.findViewById(id("back"));
        back.setVisibility(args.getBoolean("issecond") ? View.VISIBLE : View.GONE);
        back.setOnClickListener(this);
        edAccount = rootView.findViewById(id("ed_email"));
        edPassword = rootView.findViewById(id("ed_pass_word"));
        rootView.findViewById(id("email_login")).setOnClickListener(this);

        View otherWays = rootView.findViewById(id("rl_other_login"));
        if (args.getBoolean("isshow")) {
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
        if (vid == id("email_login")) {
            BoltrendLoginUtils.getInstance().onLogin(getActivity(), edAccount.getText().toString(),
                    edPassword.getText().toString(), LoginConst.LOGIN_TYPE_EMAIL_PSWD);
        } else if (vid == id("back")) {
            dismissAllowingStateLoss();
        } else if (vid == id("close")) {
            NPUserCenter.instance().getLoginListener().loginUiClose();
            close();
        }
    }

    private int id(String name) {
        return ResourceUtils.getResourceId(getActivity(), name);
    }
}
