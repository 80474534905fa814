/*
 * Puts the tip text and the button label into fragment arguments when the fragment is created, so
 * they stay with the fragment if it is recreated. initArguments then copies them into the dialog's
 * config. Every button path only forwards to one of the two listeners.
 */
package com.netease.npsdk.sh.antiaddiction;

import android.app.Activity;
import android.os.Bundle;

import com.netease.npsdk.sh.customview.TipDialogFragment;
import com.netease.npsdk.sh.realname.TipsProperties;
import com.netease.npsdk.utils.ResourceUtils;

/**
 * Tip shown when the anti-addiction server refuses the login (a blocking status). The text comes
 * from the tips file; confirm calls the confirm listener, close calls the cancel listener. The
 * caller decides what either does.
 */
public class DisallowLoginDialogFragment extends TipDialogFragment {

    private static final String ARG_CONTENT = "content";
    private static final String ARG_CONFIRM = "confirm";

    /**
     * The activity is used only to look up the confirm button's string resource.
     */
    public static DisallowLoginDialogFragment newInstance(Activity activity) {
        DisallowLoginDialogFragment fragment = new DisallowLoginDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARG_CONTENT, TipsProperties.getProperty("realname_register_alert_disallow_login"));
        bundle.putString(ARG_CONFIRM, ResourceUtils.getString(activity, "ne_sh_button_confirm_text"));
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initArguments(Bundle arguments) {
        getConfig().setTextContent(arguments.getString(ARG_CONTENT));
        getConfig().setConfirmText(arguments.getString(ARG_CONFIRM));
    }

    @Override
    protected void onConfirmClick() {
        // confirmListener comes from TipDialogFragment and is called without a null check, so it
        // must be set before the dialog can be clicked.
        confirmListener.onConfirmClick();
    }

    @Override
    protected void onCancelClick() {
        cancelListener.onCancelClick();
    }

    @Override
    protected void onCloseClick() {
        // Closing is handled like cancelling, so both paths reach the same cancel listener.
        cancelListener.onCancelClick();
    }
}
