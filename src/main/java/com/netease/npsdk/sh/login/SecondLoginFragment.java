/*
 * Shows the saved account from UserInfo and routes three buttons. Confirm opens ReLoginDialog over
 * this window; other account replaces this window with the general login window; close reports
 * loginUiClose and takes the windows down.
 */
package com.netease.npsdk.sh.login;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.npsdk.base.LoginConst;
import com.netease.npsdk.sh.customview.BaseFragment;
import com.netease.npsdk.usercenter.NPUserCenter;
import com.netease.npsdk.usercenter.info.UserInfo;
import com.netease.npsdk.usercenter.widget.ReLoginDialog;
import com.netease.npsdk.utils.ResourceUtils;

/**
 * The window for a returning user: the saved account (a guest's user name), a login button that
 * logs that user in again with the saved session, and a way to log in with another account.
 * It stays open while the re-login runs; a successful one closes all login windows.
 */
public class SecondLoginFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(ResourceUtils.getLayoutId(getActivity(), "ne_sh_second_login_fragment"), container);

        rootView.findViewById(id("close")).setOnClickListener(this);
        TextView tvAccount = rootView.findViewById(id("tv_account"));
        // Guests are shown by user name, every other login type by account.
        if (UserInfo.getLoginType() == LoginConst.LOGIN_TYPE_VISITOR) {
            tvAccount.setText(UserInfo.getUserName());
        } else {
            tvAccount.setText(UserInfo.getAccount());
        }
        rootView.findViewById(id("confirm")).setOnClickListener(this);
        rootView.findViewById(id("other_account_login")).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onNoDoubleClick(View v) {
        int vid = v.getId();
        if (vid == id("confirm")) {
            // The dialog does the re-login; this window is left as it is.
            new ReLoginDialog(getActivity()).show();
        } else if (vid == id("other_account_login")) {
            // Only this window goes: a close broadcast could also reach the window opened here.
            Activity activity = getActivity();
            dismissAllowingStateLoss();
            NPUserCenter.instance().showLoginWindow(activity);
        } else if (vid == id("close")) {
            // The listener hears of the close before close() runs.
            NPUserCenter.instance().getLoginListener().loginUiClose();
            close();
        }
    }

    /**
     * Resolves a view id by resource name at run time, like the base login window's helper.
     */
    private int id(String name) {
        return ResourceUtils.getResourceId(getActivity(), name);
    }
}
