/*
 * Base notice dialog. onCreateView inflates layoutName(), blocks back presses and outside touches,
 * reads the scene and only then calls initView, so a subclass's overrides of both hooks run inside
 * that call and can rely on mScene being set. showContent renders an HTML string resource into the
 * "content" view. endSession is the shared exit for this class and its subclass.
 */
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
 * Notice that the real-name registration is submitted and under review and that the account may
 * not play meanwhile. Confirm is the only exit (back is consumed): it ends the session, or the
 * login when nobody is logged in yet, with the scene as the reason.
 *
 * <p>NeRealNameFailedFragment is the same kind of notice with other buttons: it overrides
 * {@link #layoutName()}, {@link #initView} and onNoDoubleClick.
 */
public class NeRegisteringNoPlayFragment extends BaseFragment {

    /**
     * Read from the "scene" argument in onCreateView ("" when absent) and passed to logout as the
     * reason.
     */
    protected String mScene;

    public static NeRegisteringNoPlayFragment newInstance(String scene) {
        NeRegisteringNoPlayFragment fragment = new NeRegisteringNoPlayFragment();
        fragment.setArguments(sceneArguments(scene));
        return fragment;
    }

    /**
     * Also used by NeRealNameFailedFragment.newInstance, so both classes store the scene under the
     * same key.
     */
    protected static Bundle sceneArguments(String scene) {
        Bundle bundle = new Bundle();
        bundle.putString("scene", scene);
        return bundle;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(ResourceUtils.getLayoutId(getActivity(), layoutName()), container);
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returns true for back on key-down and key-up, so back never closes this dialog;
                // other keys are not consumed.
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
        // Read before initView, so overrides already see the scene.
        mScene = getArguments().getString("scene", "");
        initView(rootView);
        return rootView;
    }

    protected String layoutName() {
        return "ne_sh_realname_registering_no_play_tip";
    }

    protected void initView(View rootView) {
        rootView.findViewById(ResourceUtils.getResourceId(getActivity(), "confirm")).setOnClickListener(this);
        showContent(rootView, "ne_sh_registering_no_play_tip_content");
    }

    /**
     * Shows the HTML string of that name in the "content" view.
     */
    protected void showContent(View rootView, String stringName) {
        TextView tvContent = rootView.findViewById(ResourceUtils.getResourceId(getActivity(), "content"));
        String content = ResourceUtils.getString(getActivity(), stringName);
        // FROM_HTML_MODE_LEGACY exists from API 24 (N) on; older devices use the one-argument
        // fromHtml.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tvContent.setText(Html.fromHtml(content, Html.FROM_HTML_MODE_LEGACY));
        } else {
            tvContent.setText(Html.fromHtml(content));
        }
    }

    @Override
    public void onNoDoubleClick(View view) {
        if (view.getId() == ResourceUtils.getResourceId(getActivity(), "confirm")) {
            endSession();
        }
    }

    /**
     * Closes the login windows and logs out with the scene as the reason.
     */
    protected void endSession() {
        // Taken before close() so logout still gets the activity even if closing detaches this
        // fragment.
        Activity activity = getActivity();
        close();
        LoginStatusManager.logout(activity, mScene);
    }
}
