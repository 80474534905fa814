/*
 * Shows a two-button dialog that can't be dismissed by an outside touch or by Back, so the user
 * must pick a button. Both buttons dismiss it and call NeAnnouncementFragment.finishLogin; only
 * "bind" then starts NeBindAccountActivity.
 */
package com.netease.npsdk.sh.login;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.npsdk.sh.customview.BaseFragment;
import com.netease.npsdk.sh.profile.NeBindAccountActivity;
import com.netease.npsdk.utils.ResourceUtils;

/**
 * Prompt asking a guest to bind the guest account, shown at the end of a login when
 * LoginCommon.isPopVisitorBindTip says it is due. Either answer completes the login; "bind" then
 * opens the bind-account screen.
 */
public class NeLoginPromptFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(ResourceUtils.getLayoutId(getActivity(), "ne_sh_bind_alert_fragment"), container);
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Consuming every Back key event keeps the dialog up; other keys return false and
                // get the default handling.
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
        rootView.findViewById(ResourceUtils.getResourceId(getActivity(), "bind")).setOnClickListener(this);
        rootView.findViewById(ResourceUtils.getResourceId(getActivity(), "btn_cancle")).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onNoDoubleClick(View view) {
        int id = view.getId();
        // The activity is taken before dismissing, so finishLogin and startActivity use it without
        // depending on the fragment still being attached.
        Activity activity = getActivity();
        if (id == ResourceUtils.getResourceId(activity, "bind")) {
            dismissAllowingStateLoss();
            NeAnnouncementFragment.finishLogin(activity);
            // The bind screen starts only after finishLogin, so the login is already complete when
            // it opens.
            activity.startActivity(new Intent(activity, NeBindAccountActivity.class));
        } else if (id == ResourceUtils.getResourceId(activity, "btn_cancle")) {
            dismissAllowingStateLoss();
            NeAnnouncementFragment.finishLogin(activity);
        }
    }
}
