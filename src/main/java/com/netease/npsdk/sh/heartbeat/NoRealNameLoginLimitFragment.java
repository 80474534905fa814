/*
 * Shows a real-name notice that back presses and outside touches cannot dismiss, and offers two
 * choices. Agree only dismisses the dialog and fires no callback. Cancel closes the dialog and
 * sends the WX close broadcast. It then ends a logged-in session with logoutSuccess, or a pending
 * login with loginFail, both using not_real_name_auth_device_limited, and clears the login
 * records.
 */
package com.netease.npsdk.sh.heartbeat;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.netease.npsdk.sh.customview.BaseFragment;
import com.netease.npsdk.sh.login.LoginStatusManager;
import com.netease.npsdk.sh.tool.AccountUtil;
import com.netease.npsdk.usercenter.NPUserCenter;
import com.netease.npsdk.utils.BoltrendLoginUtils;
import com.netease.npsdk.utils.IUtils;
import com.netease.npsdk.utils.ResourceUtils;

public class NoRealNameLoginLimitFragment extends BaseFragment {
    private Button btnOk;
    private Button btnCancel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(ResourceUtils.getLayoutId(getActivity(),"ne_sh_real_name_tips_fragment"), container);

        getDialog().setCanceledOnTouchOutside(false);
        // Returning true for KEYCODE_BACK swallows back presses, leaving the two buttons as the
        // only exits.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });

        getDialog().setCanceledOnTouchOutside(false);

        initView(view);
        return view;
    }

    private void initView(View view) {
        btnOk = (Button) view.findViewById(ResourceUtils.getResourceId(getActivity(),"btn_agree"));
        // The id is looked up by the name btn_cancle, and onNoDoubleClick matches clicks against
        // the same name, so both must agree with the layout.
        btnCancel = (Button) view.findViewById(ResourceUtils.getResourceId(getActivity(),"btn_cancle"));
        btnOk.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
    }

    @Override
    public void onNoDoubleClick(View view) {
        int id = view.getId();
        if (id == ResourceUtils.getResourceId(getActivity(),"btn_agree")) {
            // No listener call or flag change happens here; the current login state is left as it
            // is.
            dismissAllowingStateLoss();
        } else if (id == ResourceUtils.getResourceId(getActivity(),"btn_cancle")) {
            close();
            // Sent before the branch, so the broadcast goes out whether or not a user is logged
            // in.
            BoltrendLoginUtils.sendWXCloseBroadcast(getActivity());
            if (IUtils.getLoginFlag()) {
                // 已登录，直接强制登出并返回错误码
                AccountUtil.setLoginFlag(getActivity(), false);
                AntiAddictionCenter.instance().reset();
                LoginStatusManager.closeUserCenter(getActivity());
                NPUserCenter.instance().getLoginListener().logoutSuccess(90881, "not_real_name_auth_device_limited");
            } else {
                NPUserCenter.instance().getLoginListener().loginFail("not_real_name_auth_device_limited");
            }
            // Cleared after the callback in either branch, so the in-memory flag is still set
            // while logoutSuccess runs; AccountUtil.recordAccount is then called with false.
            IUtils.setLoginFlag(false);
            AccountUtil.recordAccount(getActivity(), false);
        }
    }
}
