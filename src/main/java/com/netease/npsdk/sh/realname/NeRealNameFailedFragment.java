package com.netease.npsdk.sh.realname;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.npsdk.sh.customview.BaseFragment;
import com.netease.npsdk.sh.login.LoginStatusManager;
import com.netease.npsdk.utils.ResourceUtils;

/**
 * Notice that the real-name check failed. "Again" replaces it with the real-name form for the
 * same scene; cancel and close end the session, or the login when nobody is logged in yet, with
 * the scene as the reason.
 */
public class NeRealNameFailedFragment extends BaseFragment {

    private String mScene;

    public static NeRealNameFailedFragment newInstance(String scene) {
        NeRealNameFailedFragment fragment = new NeRealNameFailedFragment();
        Bundle bundle = new Bundle();
        bundle.putString("scene", scene);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(ResourceUtils.getLayoutId(getActivity(), "ne_sh_realname_failed_tip"), container);
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
        mScene = getArguments().getString("scene", "");
        initView(rootView);
        return rootView;
    }

    private void initView(View rootView) {
        rootView.findViewById(ResourceUtils.getResourceId(getActivity(), "btn_agree")).setOnClickListener(this);
        rootView.findViewById(ResourceUtils.getResourceId(getActivity(), "btn_cancle")).setOnClickListener(this);
        rootView.findViewById(ResourceUtils.getResourceId(getActivity(), "close")).setOnClickListener(this);
        TextView tvContent = rootView.findViewById(ResourceUtils.getResourceId(getActivity(), "content"));
        String content = ResourceUtils.getString(getActivity(), "ne_sh_registering_failed_content");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tvContent.setText(Html.fromHtml(content, Html.FROM_HTML_MODE_LEGACY));
        } else {
            tvContent.setText(Html.fromHtml(content));
        }
    }

    @Override
    public void onNoDoubleClick(View view) {
        int id = view.getId();
        Activity activity = getActivity();
        if (id == ResourceUtils.getResourceId(activity, "btn_agree")) {
            dismissAllowingStateLoss();
            NeRealNameAuthFragment realNameAuthFragment = NeRealNameAuthFragment.newInstance(mScene);
            realNameAuthFragment.showAllowingStateLoss(activity.getFragmentManager(), "NeRealNameAuthFragment");
        } else if (id == ResourceUtils.getResourceId(activity, "btn_cancle")
                || id == ResourceUtils.getResourceId(activity, "close")) {
            close();
            LoginStatusManager.logout(activity, mScene);
        }
    }
}
