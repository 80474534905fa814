/*
 * Inflates the list layout, adds one row per LoginType in list order, and handles clicks in
 * onNoDoubleClick. Every row shares the resource id "item" and keeps its LoginType as its tag, so
 * one branch serves all rows and tells them apart by tag. The chosen type goes to the inherited
 * processLoginTypeClick.
 */
package com.netease.npsdk.sh.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.npsdk.sh.customview.BaseFragment;
import com.netease.npsdk.sh.customview.SubLoginView;
import com.netease.npsdk.sh.login.bean.LoginInfo;
import com.netease.npsdk.sh.login.bean.LoginType;
import com.netease.npsdk.utils.ResourceUtils;

/**
 * Every login way of the init config (LoginInfo.mListLoginTypes), one row each with its icon and
 * name; choosing a row goes on as a choice in SubLoginView's row does. Back returns to the window
 * beneath.
 */
public class MoreLoginFragment extends BaseFragment {

    /**
     * @param type the LoginType code of the entry that opened the list (0, the "more" entry)
     */
    public static MoreLoginFragment newInstance(int type) {
        MoreLoginFragment fragment = new MoreLoginFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(ResourceUtils.getLayoutId(getActivity(), "ne_sh_more_login_fragment"), container);
        rootView.findViewById(ResourceUtils.getResourceId(getActivity(), "back")).setOnClickListener(this);
        LinearLayout list = rootView.findViewById(ResourceUtils.getResourceId(getActivity(), "more_types"));
        // Rows follow the order of LoginInfo.mListLoginTypes; an empty list leaves only the back
        // button.
        for (LoginType loginType : LoginInfo.mListLoginTypes) {
            list.addView(createRow(inflater, list, loginType));
        }
        return rootView;
    }

    /**
     * A row is SubLoginView's item (the way's icon) with the way's name; it has the id "item" and
     * carries its LoginType as the tag.
     */
    private View createRow(LayoutInflater inflater, ViewGroup list, LoginType loginType) {
        // Inflated with attachToRoot false, so the row takes the list's layout params but is added
        // only once, by addView in onCreateView.
        View row = inflater.inflate(ResourceUtils.getLayoutId(getActivity(), "ne_sh_login_item"), list, false);
        SubLoginView.setItemContent(getActivity(), row, loginType);
        TextView name = row.findViewById(ResourceUtils.getResourceId(getActivity(), "text"));
        name.setText(loginType.getName());
        // All rows get the same id so that onNoDoubleClick can match any row against "item"; the
        // tag set next is what tells them apart.
        row.setId(ResourceUtils.getResourceId(getActivity(), "item"));
        row.setTag(loginType);
        row.setOnClickListener(this);
        return row;
    }

    @Override
    public void onNoDoubleClick(View v) {
        int vid = v.getId();
        // Ids are looked up by name through ResourceUtils on each click, not through generated R
        // constants.
        if (vid == ResourceUtils.getResourceId(getActivity(), "item")) {
            processLoginTypeClick((LoginType) v.getTag());
        } else if (vid == ResourceUtils.getResourceId(getActivity(), "back")) {
            // Dismisses only this list, leaving the window beneath it open.
            dismissAllowingStateLoss();
        }
    }
}
