/*
 * Modal spinner built from a themed layout.
 */
package com.netease.npsdk.usercenter.widget;

import android.app.Activity;
import android.app.Dialog;

import com.netease.npsdk.utils.ResourceUtils;

/**
 * A spinner shown over the activity while a request runs. Neither Back nor a touch outside closes
 * it: the caller dismisses it when the answer arrives.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Activity activity) {
        // The theme and layout are looked up by these string names at runtime, so resources under
        // exactly these names must exist.
        super(activity, ResourceUtils.getThemeId(activity, "ne_dialog_style"));
        setContentView(ResourceUtils.getLayoutId(activity, "ne_sh_loading_dialog"));
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }
}
