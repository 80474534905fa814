/*
 * Swaps the phone-password window's layout and form ids for email ones. The typed email and
 * password then go out with the email login type through the base class's login button handling.
 */
package com.netease.npsdk.sh.login;

import android.os.Bundle;
import android.view.View;

import com.netease.npsdk.base.LoginConst;
import com.netease.npsdk.usercenter.info.UserInfo;

/**
 * Email and password login. Arguments: "oType" (callers pass 1, NPConst.URS_LOGIN: the window
 * logs in) and "noShowNumber": true leaves the email box empty; otherwise it shows the last
 * user's account (UserInfo.getAccount()), as when that user's saved login failed. The other login
 * ways are always shown.
 */
public class NeEmailLoginFragment extends NePhonePassWordFragment {

    @Override
    protected String layoutName() {
        return "ne_sh_email_login_fragment";
    }

    @Override
    protected void bindViews(View rootView, Bundle args) {
        bindForm(rootView, "ed_email", "ed_pass_word", "email_login");
        // A missing "noShowNumber" reads as false, so the box is prefilled unless the caller asks
        // otherwise.
        if (!args.getBoolean("noShowNumber")) {
            edAccount.setText(UserInfo.getAccount());
        }
        showOtherWays(rootView, true);
    }

    @Override
    protected int loginType() {
        return LoginConst.LOGIN_TYPE_EMAIL_PSWD;
    }
}
