package com.netease.npsdk.sh.login;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.npsdk.sh.customview.BaseFragment;
import com.netease.npsdk.sh.login.bean.LoginInfo;
import com.netease.npsdk.sh.login.bean.LoginType;
import com.netease.npsdk.sh.tool.ResourceWrapper;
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
        for (LoginType loginType : LoginInfo.mListLoginTypes) {
            list.addView(createRow(loginType));
        }
        return rootView;
    }

    /**
     * Every row has the id "item" and carries its LoginType as the tag.
     */
    private View createRow(LoginType loginType) {
        LinearLayout row = new LinearLayout(getActivity());
        row.setId(ResourceUtils.getResourceId(getActivity(), "item"));
        row.setTag(loginType);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setBackgroundColor(Color.parseColor("#F2F2F2"));
        row.setPadding(dip2pixel(12), 0, dip2pixel(12), 0);
        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, dip2pixel(52));
        rowParams.topMargin = dip2pixel(8);
        row.setLayoutParams(rowParams);

        ImageView icon = new ImageView(getActivity());
        String iconName = iconOf(loginType.getType());
        if (iconName != null) {
            icon.setImageResource(ResourceUtils.getDrawableId(getActivity(), iconName));
        }
        row.addView(icon, new LinearLayout.LayoutParams(dip2pixel(36), dip2pixel(36)));

        TextView name = new TextView(getActivity());
        name.setText(loginType.getName());
        name.setTextColor(Color.parseColor("#333333"));
        name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        nameParams.leftMargin = dip2pixel(12);
        row.addView(name, nameParams);

        row.setOnClickListener(this);
        return row;
    }

    /**
     * The drawable of a login type, the same icons as SubLoginView's row; null for a type without
     * one.
     */
    private String iconOf(int type) {
        switch (type) {
            case 1:
            case 2:
                return "ne_sh_icon_sdk_login_password_60";
            case 3:
                return "ne_sh_icon_sdk_login_email_60";
            case 4:
                return "ne_sh_icon_sdk_login_ne_email";
            case 5:
                return ResourceWrapper.getVisitorResString(getActivity());
            case 6:
                return "ne_sh_icon_sdk_logon_vainglory";
            case 7:
                return "ne_sh_icon_sdk_login_wechat_60";
            case 8:
                return "ne_sh_icon_sdk_login_facebook";
            case 9:
                return "ne_sh_icon_sdk_login_google";
            default:
                return null;
        }
    }

    @Override
    public void onNoDoubleClick(View v) {
        int vid = v.getId();
        if (vid == ResourceUtils.getResourceId(getActivity(), "item")) {
            processLoginTypeClick((LoginType) v.getTag());
        } else if (vid == ResourceUtils.getResourceId(getActivity(), "back")) {
            dismissAllowingStateLoss();
        }
    }
}
