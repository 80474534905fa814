package com.netease.npsdk.sh.login;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.npsdk.pay.NPPayCenter;
import com.netease.npsdk.sh.customview.BaseFragment;
import com.netease.npsdk.sh.login.bean.LoginInfo;
import com.netease.npsdk.sh.login.bean.PayType;
import com.netease.npsdk.utils.ResourceUtils;

/**
 * The pay-method choice (LoginInfo.mPayStatus 1): one row per LoginInfo.mListPayTypes entry,
 * showing its name. Choosing a row pays the current pay info with that type; closing reports
 * payFail(3, "pay_cancel").
 */
public class NeTapTapFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(ResourceUtils.getLayoutId(getActivity(), "ne_sh_taptap_fragment"), container);
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
        rootView.findViewById(ResourceUtils.getResourceId(getActivity(), "close")).setOnClickListener(this);
        LinearLayout list = rootView.findViewById(ResourceUtils.getResourceId(getActivity(), "login_types"));
        for (PayType payType : LoginInfo.mListPayTypes) {
            list.addView(createRow(payType));
        }
        return rootView;
    }

    /**
     * Every row has the id "item" and carries its PayType as the tag.
     */
    private View createRow(PayType payType) {
        TextView row = new TextView(getActivity());
        row.setId(ResourceUtils.getResourceId(getActivity(), "item"));
        row.setTag(payType);
        row.setText(payType.getName());
        row.setTextColor(Color.parseColor("#333333"));
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setBackgroundColor(Color.parseColor("#F2F2F2"));
        row.setPadding(dip2pixel(16), 0, dip2pixel(16), 0);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, dip2pixel(48));
        params.topMargin = dip2pixel(8);
        row.setLayoutParams(params);
        row.setOnClickListener(this);
        return row;
    }

    @Override
    public void onNoDoubleClick(View view) {
        int id = view.getId();
        if (id == ResourceUtils.getResourceId(getActivity(), "item")) {
            Activity activity = getActivity();
            // Only this dialog is dismissed: a close broadcast could also reach the pay screens
            // that payWith opens.
            dismissAllowingStateLoss();
            NPPayCenter.instance().payWith(activity, (PayType) view.getTag());
        } else if (id == ResourceUtils.getResourceId(getActivity(), "close")) {
            close();
            NPPayCenter.instance().getPayListener().payFail(3, "pay_cancel");
        }
    }
}
