/*
 * WebActivity subclass that supplies the layout, the web view name, the title and the URL. pageUrl
 * returns mUrl as setUpPage left it, which is null before setUpPage runs. The URLs come from
 * LoginInfo's static fields at the moment setUpPage runs, so they are whatever the init config
 * stored there.
 */
package com.netease.npsdk.sh.profile;

import com.netease.npsdk.common.web.WebActivity;
import com.netease.npsdk.sh.login.bean.LoginInfo;
import com.netease.npsdk.utils.ResourceUtils;

/**
 * Shows one of the documents from the init config. The boolean extra "protocol" picks the user
 * agreement, "private" the privacy policy; otherwise ("underage") the children's privacy policy.
 * The title bar shows the document's name, and no progress is shown.
 */
public class NeUserHelpActivity extends WebActivity {

    private String mUrl;

    @Override
    protected String layoutName() {
        return "ne_sh_user_help";
    }

    @Override
    protected String webViewName() {
        return "help_web";
    }

    @Override
    protected void setUpPage() {
        // "protocol" is checked first, so an intent with both extras true shows the user
        // agreement.
        if (getIntent().getBooleanExtra("protocol", false)) {
            mUrl = LoginInfo.mAgreeMentUrl;
            mTitle.setText(ResourceUtils.getString(this, "user_protocol_title"));
        } else if (getIntent().getBooleanExtra("private", false)) {
            mUrl = LoginInfo.mPrivacyUrl;
            mTitle.setText(ResourceUtils.getString(this, "user_policy_title"));
        } else {
            mUrl = LoginInfo.mUnderAgeUrl;
            mTitle.setText(ResourceUtils.getString(this, "user_under_title"));
        }
    }

    @Override
    protected String pageUrl() {
        return mUrl;
    }
}
