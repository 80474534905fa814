/*
 * Shows a single-button dialog saying the user's login token is no longer valid; back presses and
 * outside touches cannot dismiss it, and its close control is hidden. Confirming dismisses it. If
 * the SDK's login flag is set, the session is torn down and logoutSuccess is reported with
 * user_token_invalid; otherwise loginFail is reported with the same message.
 */
package com.netease.npsdk.sh.heartbeat;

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
import com.netease.npsdk.sh.login.LoginStatusManager;
import com.netease.npsdk.sh.tool.AccountUtil;
import com.netease.npsdk.usercenter.NPUserCenter;
import com.netease.npsdk.utils.IUtils;
import com.netease.npsdk.utils.ResourceUtils;

public class NeTokenInvalidTipFragment extends BaseFragment {
    private Button btnConfirm;
    private RelativeLayout imClose;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(ResourceUtils.getLayoutId(getActivity(),"ne_sh_one_button_dialog"), container);

        getDialog().setCanceledOnTouchOutside(false);
        // Consuming KEYCODE_BACK, together with disabling outside touches, leaves the confirm
        // button as the only way out.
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

    /**
     * The button label and the message come from string resources, and the message is parsed as
     * HTML with the mode-taking overload on API 24 and later.
     */
    private void initView(View view) {
        btnConfirm = (Button) view.findViewById(ResourceUtils.getResourceId(getActivity(),"confirm"));
        btnConfirm.setOnClickListener(this);
        btnConfirm.setText(ResourceUtils.getString(getActivity(),"ne_sh_button_confirm_text"));
        imClose = (RelativeLayout) view.findViewById(ResourceUtils.getResourceId(getActivity(),"close"));
        // The close control stays hidden, so the close branch in onNoDoubleClick never runs from a
        // visible control and does nothing.
        imClose.setVisibility(View.GONE);

        TextView tvContent = (TextView) view.findViewById(ResourceUtils.getResourceId(getActivity(),"content"));
        String contentStr = ResourceUtils.getString(getActivity(),"ne_sh_user_token_invalid");
        Spanned contentSpanned;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            contentSpanned = Html.fromHtml(contentStr, Html.FROM_HTML_MODE_LEGACY);
        } else {
            contentSpanned = Html.fromHtml(contentStr);
        }
        tvContent.setText(contentSpanned);
    }

    @Override
    public void onNoDoubleClick(View view) {
        int id = view.getId();
        if (id == ResourceUtils.getResourceId(getActivity(),"confirm")) {
            dismissAllowingStateLoss();
            // Both the in-memory and the stored login flags are cleared, anti-addiction state is
            // reset and the user center is closed before logoutSuccess fires, so the listener sees
            // a logged-out SDK.
            if (IUtils.getLoginFlag()) {
                IUtils.setLoginFlag(false);
                AccountUtil.setLoginFlag(getActivity(), false);
                AntiAddictionCenter.instance().reset();
                LoginStatusManager.closeUserCenter(getActivity());
                NPUserCenter.instance().getLoginListener().logoutSuccess(90881, "user_token_invalid");
            } else {
                // With no session to end, a pending login is reported as failed instead.
                NPUserCenter.instance().getLoginListener().loginFail("user_token_invalid");
            }
        } else if (id == ResourceUtils.getResourceId(getActivity(),"close")) {
            // close button is hidden; nothing to do
        }
    }

}
