/*
 * Shows a limited-time notice for a login scene and lets the user either give up or, in one
 * real-name state, go on to real-name verification. newInstance stores the scene and onCreateView
 * reads it back. initView then decides which buttons appear and which failure message the cancel
 * button will report. Cancel ends a logged-in session with logoutSuccess, or a pending login with
 * loginFail, and then clears the login records. Agree replaces this dialog with
 * NeRealNameAuthFragment for the same scene.
 */
package com.netease.npsdk.sh.heartbeat;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.netease.npsdk.sh.customview.BaseFragment;
import com.netease.npsdk.sh.login.LoginStatusManager;
import com.netease.npsdk.sh.realname.NeRealNameAuthFragment;
import com.netease.npsdk.sh.realname.TipsProperties;
import com.netease.npsdk.sh.tool.AccountUtil;
import com.netease.npsdk.usercenter.NPUserCenter;
import com.netease.npsdk.usercenter.info.UserInfo;
import com.netease.npsdk.utils.BoltrendLoginUtils;
import com.netease.npsdk.utils.IUtils;
import com.netease.npsdk.utils.LogHelper;
import com.netease.npsdk.utils.ResourceUtils;

public class NeUserCaisTimePeriod extends BaseFragment {
    private Button btnOk;
    /**
     * Passed unchanged to NeRealNameAuthFragment.newInstance when agree is pressed.
     */
    private String mScene;
    /**
     * Chosen in initView and sent with whichever listener callback the cancel button fires.
     */
    private String listenerFailMessage;
    public static NeUserCaisTimePeriod newInstance(String scene) {
        NeUserCaisTimePeriod fragment = new NeUserCaisTimePeriod();
        Bundle bundle = new Bundle();
        bundle.putString("scene", scene);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(ResourceUtils.getLayoutId(getActivity(),"ne_user_cais_time_period"), container);

        getDialog().setCanceledOnTouchOutside(false);
        // Consuming KEYCODE_BACK means the dialog ends only through its buttons.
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

        // A missing scene key gives an empty string; with no arguments at all, mScene stays null
        // and is passed on as null.
        if (getArguments() != null) {
            mScene = getArguments().getString("scene", "");
        }

        initView(view);
        return view;
    }

    private void initView(View view) {
        TextView tvContent = (TextView) view.findViewById(ResourceUtils.getResourceId(getActivity(),"content"));
        View flCancel = view.findViewById(ResourceUtils.getResourceId(getActivity(),"fl_cancel"));
        View flAgree = view.findViewById(ResourceUtils.getResourceId(getActivity(),"fl_agree"));


        String content = TipsProperties.getProperty("realname_register_alert_limitedtime_top");
        // By default only cancel shows, and it reports not_adults_limited_quantum. When
        // getRealCheckStatus returns 2, the agree button also appears and cancel reports
        // not_real_name_auth_device_limited instead.
        flCancel.setVisibility(View.VISIBLE);
        flAgree.setVisibility(View.GONE);

        listenerFailMessage = "not_adults_limited_quantum";

        if (UserInfo.getRealCheckStatus() == 2) {
            flCancel.setVisibility(View.VISIBLE);
            flAgree.setVisibility(View.VISIBLE);
            listenerFailMessage = "not_real_name_auth_device_limited";
        }

        tvContent.setText(content);
        btnOk = (Button) view.findViewById(ResourceUtils.getResourceId(getActivity(),"btn_agree"));
        Button btnCancel = (Button) view.findViewById(ResourceUtils.getResourceId(getActivity(),"btn_cancel"));
        // Both buttons are routed through onNoDoubleClick; btn_agree gets its listener even while
        // its container is hidden.
        btnOk.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
    }

    @Override
    public void onNoDoubleClick(View view) {
        int id = view.getId();
        if (id == ResourceUtils.getResourceId(getActivity(),"btn_cancel")) {
            close();
            // When logged in, the stored flag is cleared and the session torn down before
            // logoutSuccess. When not logged in, sendWXCloseBroadcast runs before loginFail.
            if (IUtils.getLoginFlag()) {
                // 已登录，直接强制登出并返回错误码
                AccountUtil.setLoginFlag(getActivity(), false);
                AntiAddictionCenter.instance().reset();
                LoginStatusManager.closeUserCenter(getActivity());
                NPUserCenter.instance().getLoginListener().logoutSuccess(90881, listenerFailMessage);
            } else {
                BoltrendLoginUtils.sendWXCloseBroadcast(getActivity());
                NPUserCenter.instance().getLoginListener().loginFail(listenerFailMessage);
            }
            // Runs in both branches and after the callbacks, so the in-memory login flag is still
            // set while logoutSuccess executes. AccountUtil.recordAccount is then called with
            // false.
            IUtils.setLoginFlag(false);
            AccountUtil.recordAccount(getActivity(), false);
        } else if (id == ResourceUtils.getResourceId(getActivity(),"btn_agree")) {
            dismissAllowingStateLoss();
            LogHelper.log("mScene "+ mScene);
            // The verification dialog is shown through this fragment's fragment manager and
            // receives the scene read in onCreateView.
            NeRealNameAuthFragment fragment = NeRealNameAuthFragment.newInstance(mScene);
            fragment.showAllowingStateLoss(getFragmentManager(), "NeRealNameAuthFragment");
        }
    }
}
