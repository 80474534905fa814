/*
 * Tells the user their real-name check is still in progress and ends the session when they
 * confirm. Back and outside touches cannot close the dialog and its close button is hidden, so
 * confirm is the reachable exit. Confirm closes the dialog and logs out with code 90881 when the
 * login flag is set, otherwise it reports a login failure. In both cases it then clears the login
 * state.
 */
package com.netease.npsdk.sh.realname;

import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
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
public class NeRealNameAuthRegisteringFragment extends BaseFragment {

    private Button btnOk;
    private RelativeLayout imClose;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(ResourceUtils.getLayoutId(getActivity(), "ne_sh_real_name_auth_registering"), container);
        getDialog().setCanceledOnTouchOutside(false);
        // Consuming the back key keeps the tip on screen until confirm is pressed.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
        getDialog().setCanceledOnTouchOutside(false);
        initView(rootView);
        return rootView;
    }

    private void initView(View rootView) {
        btnOk = rootView.findViewById(ResourceUtils.getResourceId(getActivity(), "confirm"));
        imClose = rootView.findViewById(ResourceUtils.getResourceId(getActivity(), "close"));
        btnOk.setOnClickListener(this);
        imClose.setOnClickListener(this);
        // The listener is still attached, so the close branch below only runs if this view is made
        // visible again.
        imClose.setVisibility(View.GONE);
        TextView tvContent = rootView.findViewById(ResourceUtils.getResourceId(getActivity(), "content"));
        // The tip is HTML. API 24 and later take the flags overload, and earlier versions use the
        // single-argument form; legacy mode matches that older output, so the text renders alike
        // on all versions.
        String content = ResourceUtils.getString(getActivity(), "ne_sh_user_in_realname_tip");
        Spanned contentSpanned;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            contentSpanned = Html.fromHtml(content,Html.FROM_HTML_MODE_LEGACY);
        } else {
            contentSpanned = Html.fromHtml(content);
        }
        tvContent.setText(contentSpanned);
    }

    @Override
    public void onNoDoubleClick(View view) {
        int id = view.getId();
        if (id == ResourceUtils.getResourceId(getActivity(), "confirm")) {
            close();
            // Logout path: clears the stored login flag, resets anti-addiction state and closes
            // the user center before reporting logoutSuccess with code 90881.
            if (IUtils.getLoginFlag()) {
                AccountUtil.setLoginFlag(getActivity(), false);
                AntiAddictionCenter.instance().reset();
                LoginStatusManager.closeUserCenter(getActivity());
                NPUserCenter.instance().getLoginListener().logoutSuccess(90881, "not_realname_limitedtime_verifying");
            } else {
                // Without a login in progress, the listener instead receives loginFail with the
                // same reason string.
                NPUserCenter.instance().getLoginListener().loginFail("not_realname_limitedtime_verifying");
            }
            // Both branches end by clearing the in-memory login flag and recording the account
            // with false.
            IUtils.setLoginFlag(false);
            AccountUtil.recordAccount(getActivity(), false);
        } else if (id == ResourceUtils.getResourceId(getActivity(), "close")) {
            // Only dismisses; no listener is notified and no flags change.
            dismissAllowingStateLoss();
        }

    }
}
