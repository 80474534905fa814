/*
 * Lists the pay types in LoginInfo.mListPayTypes as rows in a dialog that Back and outside touches
 * can't dismiss. Every row shares the id "item" and keeps its PayType in its tag, so one click
 * handler serves all rows and hands the chosen type to NPPayCenter.payWith. Close is the only
 * other way out and reports the cancel to the pay listener.
 */
package com.netease.npsdk.sh.login;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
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
                // Back events are consumed, so only a row or the close button ends the dialog.
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
        rootView.findViewById(ResourceUtils.getResourceId(getActivity(), "close")).setOnClickListener(this);
        LinearLayout list = rootView.findViewById(ResourceUtils.getResourceId(getActivity(), "login_types"));
        // An empty list leaves only the close button.
        for (PayType payType : LoginInfo.mListPayTypes) {
            list.addView(createRow(inflater, list, payType));
        }
        return rootView;
    }

    /**
     * A row is the login ways' item with the pay type's name; it has the id "item" and carries its
     * PayType as the tag.
     */
    private View createRow(LayoutInflater inflater, ViewGroup list, PayType payType) {
        View row = inflater.inflate(ResourceUtils.getLayoutId(getActivity(), "ne_sh_login_item"), list, false);
        TextView name = row.findViewById(ResourceUtils.getResourceId(getActivity(), "text"));
        name.setText(payType.getName());
        // All rows get the same id, so onNoDoubleClick can't tell them apart by id; the tag
        // carries which type was chosen.
        row.setId(ResourceUtils.getResourceId(getActivity(), "item"));
        row.setTag(payType);
        row.setOnClickListener(this);
        return row;
    }

    @Override
    public void onNoDoubleClick(View view) {
        int id = view.getId();
        if (id == ResourceUtils.getResourceId(getActivity(), "item")) {
            // Taken before dismissing, so payWith still gets the activity.
            Activity activity = getActivity();
            // Only this dialog is dismissed: a close broadcast could also reach the pay screens
            // that payWith opens.
            dismissAllowingStateLoss();
            NPPayCenter.instance().payWith(activity, (PayType) view.getTag());
        } else if (id == ResourceUtils.getResourceId(getActivity(), "close")) {
            // Unlike a row, close goes through close() instead of dismissing only this dialog, and
            // then reports the cancel.
            close();
            NPPayCenter.instance().getPayListener().payFail(3, "pay_cancel");
        }
    }
}
