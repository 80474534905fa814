/*
 * Reuses NeRegisteringNoPlayFragment's dialog setup, back handling, scene argument and endSession.
 * It replaces only the layout, the buttons wired in initView, and what each click does.
 */
package com.netease.npsdk.sh.realname;

import android.app.Activity;
import android.view.View;

import com.netease.npsdk.utils.ResourceUtils;

/**
 * Notice that the real-name check failed. "Again" replaces it with the real-name form for the
 * same scene; cancel and close end the session, or the login when nobody is logged in yet, with
 * the scene as the reason. Back is consumed.
 */
public class NeRealNameFailedFragment extends NeRegisteringNoPlayFragment {

    public static NeRealNameFailedFragment newInstance(String scene) {
        NeRealNameFailedFragment fragment = new NeRealNameFailedFragment();
        // Same Bundle shape as the parent's newInstance, so onCreateView reads "scene" the same
        // way.
        fragment.setArguments(sceneArguments(scene));
        return fragment;
    }

    @Override
    protected String layoutName() {
        return "ne_sh_realname_failed_tip";
    }

    @Override
    protected void initView(View rootView) {
        rootView.findViewById(ResourceUtils.getResourceId(getActivity(), "btn_agree")).setOnClickListener(this);
        rootView.findViewById(ResourceUtils.getResourceId(getActivity(), "btn_cancle")).setOnClickListener(this);
        rootView.findViewById(ResourceUtils.getResourceId(getActivity(), "close")).setOnClickListener(this);
        showContent(rootView, "ne_sh_registering_failed_content");
    }

    @Override
    public void onNoDoubleClick(View view) {
        int id = view.getId();
        Activity activity = getActivity();
        if (id == ResourceUtils.getResourceId(activity, "btn_agree")) {
            // Dismissed first, then a fresh real-name form for the same scene is shown. Both calls
            // allow state loss, so they work even after the activity has saved its state.
            dismissAllowingStateLoss();
            NeRealNameAuthFragment realNameAuthFragment = NeRealNameAuthFragment.newInstance(mScene);
            realNameAuthFragment.showAllowingStateLoss(activity.getFragmentManager(), "NeRealNameAuthFragment");
        } else if (id == ResourceUtils.getResourceId(activity, "btn_cancle")
                || id == ResourceUtils.getResourceId(activity, "close")) {
            // Cancel and close act alike: endSession closes the windows and logs out with mScene.
            endSession();
        }
    }
}
