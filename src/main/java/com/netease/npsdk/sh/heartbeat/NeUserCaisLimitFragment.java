/*
 * Shows a restriction notice whose header and body come from TipsProperties; back presses and
 * outside touches cannot dismiss it. The agree button dismisses it and passes control to
 * LoginCommon.processShowAnnouncement. The close control closes it and, only when no user is
 * logged in, tells the login listener that the login UI closed.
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
import com.netease.npsdk.sh.login.LoginCommon;
import com.netease.npsdk.sh.realname.TipsProperties;
import com.netease.npsdk.usercenter.NPLoginListener;
import com.netease.npsdk.usercenter.NPUserCenter;
import com.netease.npsdk.utils.IUtils;
import com.netease.npsdk.utils.ResourceUtils;

public class NeUserCaisLimitFragment extends  BaseFragment {

    private TextView tvHeader;
    private TextView tvContent;
    private Button btnAgree;
    private View imClose;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(ResourceUtils.getLayoutId(getActivity(),"ne_user_cais_limit_fragment"), container);

        // Returning true for KEYCODE_BACK swallows back presses, so only the two controls can
        // close the notice.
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
        tvHeader = view.findViewById(ResourceUtils.getResourceId(getActivity(),"header"));
        tvContent = view.findViewById(ResourceUtils.getResourceId(getActivity(),"content"));
        String header = TipsProperties.getProperty("realname_register_tips_header");
        String content = TipsProperties.getProperty("realname_register_restrictions_content");
        tvHeader.setText(header);
        tvContent.setText(content);
        btnAgree = view.findViewById(ResourceUtils.getResourceId(getActivity(),"btn_agree"));
        // The listeners are attached directly here rather than through onNoDoubleClick, which this
        // class does not override.
        btnAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissAllowingStateLoss();
                LoginCommon.processShowAnnouncement(getActivity());
            }
        });
        imClose = view.findViewById(ResourceUtils.getResourceId(getActivity(),"close"));
        imClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                close();
                // A logged-in user gets no callback on close; only a pending login is ended,
                // through loginUiClose.
                if (!IUtils.getLoginFlag()) {
                    NPLoginListener listener = NPUserCenter.instance().getLoginListener();
                    listener.loginUiClose();
                }
            }
        });
    }
}
