/*
 * Shows a notice, which back and outside touches cannot close, that real-name authentication is
 * incomplete, with three exits. Agree opens NeRealNameAuthFragment for the same scene, which
 * arrives through newInstance's arguments and is passed on unchanged. Cancel closes the notice and
 * ends the session, as a logout when the login flag is set and as a login failure otherwise, then
 * clears the login state. The close button only dismisses the notice.
 */
package com.netease.npsdk.sh.realname;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.npsdk.sh.customview.BaseFragment;
import com.netease.npsdk.sh.heartbeat.AntiAddictionCenter;
import com.netease.npsdk.sh.login.LoginStatusManager;
import com.netease.npsdk.sh.tool.AccountUtil;
import com.netease.npsdk.usercenter.NPUserCenter;
import com.netease.npsdk.utils.IUtils;
import com.netease.npsdk.utils.ResourceUtils;

@Deprecated
public class NeRealNameAuthNoCompleteFragment extends BaseFragment {

    private Button btnCancel, btnAgree;
    private RelativeLayout imClose;
    private String mScene;

    public static NeRealNameAuthNoCompleteFragment newInstance(String scene) {
        NeRealNameAuthNoCompleteFragment realNameAuthNoCompleteFragment = new NeRealNameAuthNoCompleteFragment();
        Bundle bundle = new Bundle();
        bundle.putString("scene", scene);
        realNameAuthNoCompleteFragment.setArguments(bundle);
        return realNameAuthNoCompleteFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(ResourceUtils.getLayoutId(getActivity(), "ne_sh_real_name_auth_no_complete"), container);
        getDialog().setCanceledOnTouchOutside(false);
        // Consuming back leaves the three buttons as the only way out.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
        getDialog().setCanceledOnTouchOutside(false);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Defaults to empty when the key is missing; stays null if there are no arguments at
            // all.
            mScene = bundle.getString("scene", "");
        }
        initView(rootView);
        return rootView;
    }

    private void initView(View rootView) {
        // Clicks are dispatched by id, not by field.
        btnCancel = rootView.findViewById(ResourceUtils.getResourceId(getActivity(), "btn_cancle"));
        btnAgree = rootView.findViewById(ResourceUtils.getResourceId(getActivity(), "btn_agree"));
        imClose = rootView.findViewById(ResourceUtils.getResourceId(getActivity(), "close"));
        btnCancel.setOnClickListener(this);
        btnAgree.setOnClickListener(this);
        imClose.setOnClickListener(this);
        TextView tvContent = rootView.findViewById(ResourceUtils.getResourceId(getActivity(), "content"));
        // The body text comes from string resources, so it follows the device locale.
        String content = ResourceUtils.getString(getActivity(), "ne_sh_real_name_auth_no_complete_content");
        tvContent.setText(content);
    }

    @Override
    public void onNoDoubleClick(View view) {
        int id = view.getId();
        if (id == ResourceUtils.getResourceId(getActivity(), "btn_cancle")) {
            close();
            //已登录则登出，否则通知登录失败
            if (IUtils.getLoginFlag()) {
                // Logout path: clears the stored login flag, resets anti-addiction state and
                // closes the user center before reporting logoutSuccess with code 90881 and the
                // reason string.
                AccountUtil.setLoginFlag(getActivity(), false);
                AntiAddictionCenter.instance().reset();
                LoginStatusManager.closeUserCenter(getActivity());
                NPUserCenter.instance().getLoginListener().logoutSuccess(90881, "not_real_name_auth_timeup");
            } else {
                NPUserCenter.instance().getLoginListener().loginFail("not_real_name_auth_timeup");
            }
            // Both branches then clear the in-memory login flag and record the account with false.
            IUtils.setLoginFlag(false);
            AccountUtil.recordAccount(getActivity(), false);
        } else if (id == ResourceUtils.getResourceId(getActivity(), "btn_agree")) {
            NeRealNameAuthFragment realNameAuthFragment = NeRealNameAuthFragment.newInstance(mScene);
            // This notice is not dismissed here; the form is shown as a second dialog, allowing
            // state loss.
            realNameAuthFragment.showAllowingStateLoss(getActivity().getFragmentManager(), "NeRealNameAuthFragment");
        } else if (id == ResourceUtils.getResourceId(getActivity(), "close")) {
            // Unlike cancel, this neither notifies the login listener nor touches the login flags.
            dismissAllowingStateLoss();
        }

    }

}
