/*
 * Reuses the email window's form ids, login type and sending, but with its own layout, a back
 * button and a row of other ways that the caller turns on or off.
 */
package com.netease.npsdk.sh.login;

import android.os.Bundle;
import android.view.View;

/**
 * The account window of login style 3: account or email and password, sent as email login.
 * Arguments: "isshow" shows the row of the other login ways, "issecond" (opened over another
 * login window) shows a back button that returns to it.
 */
public class NeBoltrendLoginFragment extends NeEmailLoginFragment {

    @Override
    protected String layoutName() {
        return "ne_sh_boltrend_login_fragment";
    }

    @Override
    protected void bindViews(View rootView, Bundle args) {
        showBack(rootView, args.getBoolean(ARG_SECOND));
        // Unlike the email window, the account box is left empty here.
        bindForm(rootView, "ed_email", "ed_pass_word", "email_login");
        showOtherWays(rootView, args.getBoolean(ARG_SHOW_OTHER_WAYS));
    }
}
