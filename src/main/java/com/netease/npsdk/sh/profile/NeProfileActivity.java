/*
 * Shows the signed-in user's profile screen: avatar, name, user tag, SDK version and a grid of
 * action items. The grid's items are chosen from the current login type in UserInfo and from
 * server-supplied flags and URLs in LoginInfo. onCreate wires the header views and registers a
 * receiver that closes the screen on a "FinishProfile" broadcast. onStart rebuilds the grid each
 * time the screen becomes visible, while onResume and onActivityResult refresh the avatar and name
 * from UserInfo. A tap on a grid item is dispatched by its ITEM_ id to a web page, a sub-activity
 * or the customer service page; the change-user button clears the login state, broadcasts a
 * change-user action and finishes.
 */
package com.netease.npsdk.sh.profile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.npsdk.base.LoginConst;
import com.netease.npsdk.base.NPConst;
import com.netease.npsdk.common.web.WebActivity;
import com.netease.npsdk.customerservice.NPCustomerService;
import com.netease.npsdk.sh.customview.AutoGridView;
import com.netease.npsdk.sh.customview.BaseActivity;
import com.netease.npsdk.sh.customview.NeCircleImageView;
import com.netease.npsdk.sh.file.AppConfig;
import com.netease.npsdk.sh.login.NeWebViewActivity;
import com.netease.npsdk.sh.login.bean.LoginInfo;
import com.netease.npsdk.sh.login.bean.LoginSettings;
import com.netease.npsdk.sh.login.bean.LoginType;
import com.netease.npsdk.sh.tool.AccountUtil;
import com.netease.npsdk.sh.tool.ResourceWrapper;
import com.netease.npsdk.sh.tool.ToolUtils;
import com.netease.npsdk.usercenter.NPUserCenter;
import com.netease.npsdk.usercenter.info.UserInfo;
import com.netease.npsdk.utils.IUtils;
import com.netease.npsdk.utils.LogHelper;
import com.netease.npsdk.utils.ResourceUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class NeProfileActivity extends BaseActivity {

    /**
     * Name taken from the launching intent's "user_name" extra; it only fills the label until
     * onResume overwrites it with UserInfo.getUserName().
     */
    private String mUserName;

    private AutoGridView gridview;

    /**
     * Reminder row. It is shown only for a visitor login whose uid differs from the stored
     * bound-guest uid; every other case of the switch in showProfileItems hides it.
     */
    private LinearLayout llReming;
    private ImageView imLoginType;
    private TextView tvUserName;
    private TextView tvUserId;

    /**
     * Ids stored in the grid's list. ProfileAdapter maps each id to a label and icon, and the
     * click listener in showProfileItems maps it to an action. Display order comes from insertion
     * order into the LinkedHashSet, not from these values.
     */
    public static final int ITEM_ACCOUNT_MANAGER = 1;
    public static final int ITEM_USER_HELP = 2;
    public static final int ITEM_BIND_ACCOUNT = 3;
    public static final int ITEM_TERM_SERVICE = 4;
    public static final int ITEM_THIRD_PARTY = 5;
    public static final int ITEM_QIYU_CUSTOMER_SERVICE = 6;
    public static final int ITEM_UNDERAGE_REPORT = 7;

    private ProfileAdapter mAdapter;
    private NeCircleImageView imIcon;
    private Button btnChangeUser;
    private Button btnUserProfile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFullScreen(true);
        setContentView(ResourceUtils.getLayoutId(this, "ne_sh_user_profile"));

        mUserName = getIntent().getStringExtra("user_name");

        initView();

        // Any broadcast with the "FinishProfile" action closes this screen through close().
        // onDestroy unregisters the receiver, so registration and unregistration must stay paired.
        IntentFilter filter = new IntentFilter();
        filter.addAction("FinishProfile");
        registerReceiver(broadcastReceiver, filter);
    }

    private void initView() {
        imLoginType = (ImageView)findViewById(ResourceUtils.getResourceId(this, "im_login_type"));
        gridview = (AutoGridView)findViewById(ResourceUtils.getResourceId(this ,"gridView"));

        TextView tvSdkVersion = (TextView)findViewById(ResourceUtils.getResourceId(this, "boltend_sdk_version"));
        String versionPrefix = ResourceUtils.getString(this, "ne_sh_version_prefix");
        // The version label is the localized prefix string followed by the SDK version constant.
        tvSdkVersion.setText(versionPrefix + NPConst.NPSDK_VERSION);
        llReming = (LinearLayout)findViewById(ResourceUtils.getResourceId(this, "reming"));
        ImageView imBack = (ImageView)findViewById(ResourceUtils.getResourceId(this, "back"));
        imBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        imIcon = (NeCircleImageView) findViewById(ResourceUtils.getResourceId(this, "user_icon"));
        // The default avatar is set as the background first, so it shows while ImageLoader fetches
        // the URL. With an empty URL the view is left as inflated.
        if (!TextUtils.isEmpty(UserInfo.getAvatarUrl())) {
            imIcon.setBackgroundResource(ResourceUtils.getDrawableId(getApplicationContext(), "ne_sh_avatar_default"));
            ImageLoader.getInstance().displayImage(UserInfo.getAvatarUrl(), imIcon, mOptions);
        }

        tvUserName = (TextView) findViewById(ResourceUtils.getResourceId(this, "user_name"));
        tvUserId = (TextView) findViewById(ResourceUtils.getResourceId(this, "user_id"));
        if(!ToolUtils.isEmtpty(mUserName)) {
            tvUserName.setText(mUserName);

        }
        btnChangeUser = (Button)findViewById(ResourceUtils.getResourceId(this, "change_user"));
        // Both buttons use the activity as their listener; onNoDoubleClick matches their ids by
        // resource name.
        btnChangeUser.setOnClickListener(this);

        btnUserProfile = (Button)findViewById(ResourceUtils.getResourceId(this, "user_profile"));
        btnUserProfile.setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every onStart, so returning from a sub-screen rebuilds the list and a fresh
        // adapter from the current UserInfo and LoginInfo state.
        showProfileItems();
    }

    private void showProfileItems() {

        // LinkedHashSet keeps first-insertion order and drops duplicates, so each item appears
        // once, in the order added. Example: a phone SMS login with the terms URLs and the service
        // flag set gives [1, 3, 2, 4, 6].
        Set<Integer> set = new LinkedHashSet<>();

        int type = UserInfo.getLoginType();
        // A login type outside these cases adds no account items and leaves the login icon and
        // reminder row as they were; only the flag-driven items below are added.
        switch (type) {
            case LoginConst.LOGIN_TYPE_PHONE_SMS:
                imLoginType.setImageResource(ResourceUtils.getDrawableId(this, "ne_sh_icon_sdk_login_password"));
                llReming.setVisibility(View.GONE);
                set.add(ITEM_ACCOUNT_MANAGER);
                set.add(ITEM_BIND_ACCOUNT);
                set.add(ITEM_USER_HELP);
                break;
            case LoginConst.LOGIN_TYPE_PHONE_PSWD:
                imLoginType.setImageResource(ResourceUtils.getDrawableId(this, "ne_sh_icon_sdk_login_password"));
                llReming.setVisibility(View.GONE);
                set.add(ITEM_ACCOUNT_MANAGER);
                set.add(ITEM_BIND_ACCOUNT);
                set.add(ITEM_USER_HELP);
                break;
            case LoginConst.LOGIN_TYPE_EMAIL_PSWD:
                imLoginType.setImageResource(ResourceUtils.getDrawableId(this, "ne_sh_icon_sdk_login_email"));
                llReming.setVisibility(View.GONE);
                set.add(ITEM_ACCOUNT_MANAGER);
                set.add(ITEM_BIND_ACCOUNT);
                set.add(ITEM_USER_HELP);
                break;
            case LoginConst.LOGIN_TYPE_VISITOR:
                imLoginType.setImageResource(ResourceUtils.getDrawableId(this,
                        ResourceWrapper.getVisitorResString(this)));
                // For visitors, the account-manager item depends on realnameOpen(), but help and
                // bind are always offered.
                if(LoginInfo.realnameOpen()) {
                    set.add(ITEM_ACCOUNT_MANAGER);
                }
                set.add(ITEM_USER_HELP);
                set.add(ITEM_BIND_ACCOUNT);
                // The reminder is hidden only when the stored bound-guest uid equals the current
                // user id.
                if (AppConfig.getBoundGuestUid(this) == UserInfo.getUserId()) {
                    llReming.setVisibility(View.GONE);
                } else {
                    llReming.setVisibility(View.VISIBLE);
                }
                break;
            // Google and Facebook logins get no bind item, and the personal-info button is hidden
            // for them.
            case LoginConst.LOGIN_TYPE_GOOGLE:
                if(LoginInfo.realnameOpen()) {
                    set.add(ITEM_ACCOUNT_MANAGER);
                }
                set.add(ITEM_USER_HELP);
                llReming.setVisibility(View.GONE);
                btnUserProfile.setVisibility(View.GONE);
                break;
            case LoginConst.LOGIN_TYPE_FACEBOOK:
                if(LoginInfo.realnameOpen()) {
                    set.add(ITEM_ACCOUNT_MANAGER);
                }
                set.add(ITEM_USER_HELP);
                llReming.setVisibility(View.GONE);
                btnUserProfile.setVisibility(View.GONE);
                break;

            // WeChat is the only third-party login here that keeps the bind item.
            case LoginConst.LOGIN_TYPE_WX:
                imLoginType.setImageResource(ResourceUtils.getDrawableId(this, "ne_sh_icon_sdk_login_wechat"));
                if (LoginInfo.realnameOpen()) {
                    set.add(ITEM_ACCOUNT_MANAGER);
                }
                set.add(ITEM_USER_HELP);
                set.add(ITEM_BIND_ACCOUNT);
                llReming.setVisibility(View.GONE);
                btnUserProfile.setVisibility(View.GONE);

                break;
            case LoginConst.LOGIN_TYPE_ONEKEY:
                imLoginType.setImageResource(ResourceUtils.getDrawableId(this, "ne_sh_icon_sdk_login_password"));
                llReming.setVisibility(View.GONE);
                set.add(ITEM_ACCOUNT_MANAGER);
                set.add(ITEM_BIND_ACCOUNT);
                set.add(ITEM_USER_HELP);
                break;
        }
        // The terms item appears if at least one of the three document URLs is set.
        // ServiceTermsActivity then shows only the buttons whose URL is non-empty.
        if (!TextUtils.isEmpty(LoginInfo.mAgreeMentUrl) || !TextUtils.isEmpty(LoginInfo.mPrivacyUrl) || !TextUtils.isEmpty(LoginInfo.mUnderAgeUrl)) {
            set.add(ITEM_TERM_SERVICE);
        }

        // The flags are compared with exactly 1, so any other value, including 0, hides the item.
        if (LoginInfo.sdkShowFlag == 1) {
            set.add(ITEM_THIRD_PARTY);
        }

        // The underage report needs both the flag and a URL. The third-party item checks only its
        // flag, and its click does nothing when sdkListUrl is empty.
        if (LoginInfo.minorReportFlag == 1 && !TextUtils.isEmpty(LoginInfo.minorReportUrl)) {
            set.add(ITEM_UNDERAGE_REPORT);
        }

        if (LoginInfo.serviceShowFlag == 1) {
            set.add(ITEM_QIYU_CUSTOMER_SERVICE);
        }

        List<Integer> list = new ArrayList<>(set);
        mAdapter = new ProfileAdapter(this, list);

        // Two columns in landscape, one otherwise.
        gridview.setNumColumns(NPUserCenter.instance().isLandScreen() ? 2 : 1);

        // A transparent selector suppresses the grid's default press highlight.
        gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gridview.setVerticalSpacing(dip2pixel(8));
        gridview.setAdapter(mAdapter);
        // The adapter reads the listener when a button is clicked, not when the row is built, so
        // setting it after setAdapter still covers every row.
        mAdapter.setItemClickListener(new ProfileAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int type) {
                if (type == ITEM_ACCOUNT_MANAGER) {
                    onAccountManagerClick();
                } else if (type == ITEM_USER_HELP) {
                    onUserHelpClick();
                } else if (type == ITEM_BIND_ACCOUNT) {
                    openBindAccountActivity();
                } else if (type == ITEM_TERM_SERVICE) {
                    onTermServiceClick();
                } else if (type == ITEM_THIRD_PARTY) {
                    if (!TextUtils.isEmpty(LoginInfo.sdkListUrl)) {
                        Intent intent = new Intent(NeProfileActivity.this, WebActivity.class);
                        intent.putExtra("url", LoginInfo.sdkListUrl);
                        startActivity(intent);
                    }
                } else if (type == ITEM_QIYU_CUSTOMER_SERVICE) {
                    NPCustomerService.instance().showCustomerServicePage(NeProfileActivity.this, "", "");
                } else if (type == ITEM_UNDERAGE_REPORT) {
                    Intent intent = new Intent(NeProfileActivity.this, WebActivity.class);
                    intent.putExtra("url", LoginInfo.minorReportUrl);
                    startActivity(intent);
                }
            }
        });
    }

    // 点击用户服务
    private void onUserHelpClick() {
        Intent intent = new Intent(NeProfileActivity.this, NeWebViewActivity.class);
        intent.putExtra("url", NPConst.USER_HELP);
        startActivity(intent);
    }

    // 点击账号管理
    private void onAccountManagerClick() {
        // Opens the account management page in NeWebViewActivity with the user-center scene. A
        // "type" extra maps the SDK login type to the web page's login type. A login type not
        // listed in the switch starts the page with no "type" extra.
        Intent intent = new Intent(this, NeWebViewActivity.class);
        intent.putExtra("url", NPConst.USER_MANNAGE);
        intent.putExtra(NPConst.ExtraName.SCENE, NPConst.Scene.USER_CENTER);

        int type = UserInfo.getLoginType();
        switch (type) {
            case LoginConst.LOGIN_TYPE_PHONE_SMS:
                // SMS and one-key logins choose by password state: getHasPswd() == 0 sends the
                // plain mobile type, and any other value sends mobile-password.
                if (UserInfo.getHasPswd() == 0) {
                    intent.putExtra("type", NPConst.LOGIN_TYPE_MOBILE);
                } else {
                    intent.putExtra("type", NPConst.LOGIN_TYPE_MOBILE_PASSWORD);
                }
                break;
            case LoginConst.LOGIN_TYPE_PHONE_PSWD:
                intent.putExtra("type", NPConst.LOGIN_TYPE_MOBILE_PASSWORD);
                break;
            case LoginConst.LOGIN_TYPE_EMAIL_PSWD:
                intent.putExtra("type", NPConst.LOGIN_TYPE_EMAIL);
                break;
            case LoginConst.LOGIN_TYPE_VISITOR:
                intent.putExtra("type", NPConst.LOGIN_TYPE_VISITOR);
                break;
            case LoginConst.LOGIN_TYPE_GOOGLE:
                intent.putExtra("type", NPConst.LOGIN_TYPE_GOOGLE);
                break;
            case LoginConst.LOGIN_TYPE_FACEBOOK:
                intent.putExtra("type", NPConst.LOGIN_TYPE_FACEBOOK);
                break;
            case LoginConst.LOGIN_TYPE_WX:
                intent.putExtra("type", NPConst.LOGIN_TYPE_WECHAT);
                break;
            case LoginConst.LOGIN_TYPE_ONEKEY:
                if (UserInfo.getHasPswd() == 0) {
                    intent.putExtra("type", NPConst.LOGIN_TYPE_MOBILE);
                } else {
                    intent.putExtra("type", NPConst.LOGIN_TYPE_MOBILE_PASSWORD);
                }
                break;
        }
        startActivity(intent);
    }

    // 服务条款页面
    private void onTermServiceClick() {
        Intent intent = new Intent(NeProfileActivity.this, ServiceTermsActivity.class);
        startActivity(intent);
    }

    private void openBindAccountActivity() {
        Intent intent = new Intent(NeProfileActivity.this, NeBindAccountActivity.class);
        startActivity(intent);
    }

    // 点击绑定账号
    private void onBindAccountClick() {
        Intent intent = new Intent(this, NeWebViewActivity.class);
        intent.putExtra("url", NPConst.REGISTER_URL);
        intent.putExtra("type", NPConst.LOGIN_TYPE_MOBILE);

        boolean emailSupportOption = false;

        if (LoginInfo.mRegion == 0) {
            for (LoginType loginType : LoginInfo.mListLoginTypes) {
                LogHelper.log("type=======>" + loginType.getType());
                LogHelper.log("type1=======>3");
                if (loginType.getType() == LoginConst.LOGIN_TYPE_EMAIL_PSWD) {
                    emailSupportOption = true;
                    break;
                }
            }
        } else if (LoginInfo.mRegion == 1) {
            for (LoginType loginType : LoginInfo.mListLoginTypes) {
                if (loginType.getType() == LoginConst.LOGIN_TYPE_PHONE_SMS) {
                    emailSupportOption = true;
                    break;
                }
            }
        }

        if (emailSupportOption) {
            intent.putExtra("template", 1);
        } else {
            intent.putExtra("template", 3);
        }

        int type = UserInfo.getLoginType();
        switch (type) {
            case LoginConst.LOGIN_TYPE_VISITOR: {
                intent.putExtra("bind", 1);
            }
            break;
            case LoginConst.LOGIN_TYPE_WX:
                intent.putExtra("bind", 2);
                break;
        }

        startActivity(intent);
    }

    @Override
    public void onNoDoubleClick(View v) {
        // Ids are looked up by resource name on each click through ResourceUtils and compared with
        // the view's id, not with compiled R constants.
        int id = v.getId();
        if (id == ResourceUtils.getResourceId(this, "user_help")) {
        } else if (id == ResourceUtils.getResourceId(this, "back")) {
            finish();
        } else if (id == ResourceUtils.getResourceId(this, "change_user")) {
            // The order is: clear the persisted login setting, send the change-user broadcast,
            // then clear the in-memory and stored login flags and finish.
            LoginSettings.getInstance(this).putLogin(false);

            Intent logoutIntent = new Intent();
            // The action carries the middle app id ("ChangeUser_" + id). setPackage limits
            // delivery to receivers inside this app's own package.
            logoutIntent.setAction("ChangeUser_" + IUtils.getMiddleAppid());
            logoutIntent.setPackage(getPackageName());
            sendBroadcast(logoutIntent);

            IUtils.setLoginFlag(false);
            AccountUtil.setLoginFlag(NeProfileActivity.this, false);
            finish();

        } else if (id == ResourceUtils.getResourceId(this, "account_manager")) {

        } else if (id == ResourceUtils.getResourceId(this, "bind_account")) {

        } else if (id == ResourceUtils.getResourceId(this, "user_profile")) {
            Intent intent = new Intent(NeProfileActivity.this, NePersonalInfoActivity.class);
            // Request code 0. onActivityResult ignores the request and result codes and always
            // refreshes the header.
            startActivityForResult(intent, 0);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refreshes the header from UserInfo each time the screen resumes. The tag label changes
        // only when the tag is non-empty, so an empty tag keeps the previous text.
        if (!TextUtils.isEmpty(UserInfo.getAvatarUrl())) {
            imIcon.setBackgroundResource(ResourceUtils.getDrawableId(getApplicationContext(), "ne_sh_avatar_default"));
            ImageLoader.getInstance().displayImage(UserInfo.getAvatarUrl(), imIcon, mOptions);
        }

        tvUserName.setText(UserInfo.getUserName());
        String userId = UserInfo.getUserTag();
        if (!TextUtils.isEmpty(userId)) {
            tvUserId.setText(userId);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs after the personal-info screen returns, so an avatar or name changed there shows at
        // once.
        LogHelper.log("url=======>+" + UserInfo.getAvatarUrl());
        if (!TextUtils.isEmpty(UserInfo.getAvatarUrl())) {
            imIcon.setBackgroundResource(ResourceUtils.getDrawableId(getApplicationContext(), "ne_sh_avatar_default"));
            ImageLoader.getInstance().displayImage(UserInfo.getAvatarUrl(), imIcon, mOptions);
        }
        tvUserName.setText(UserInfo.getUserName());
    }

    /**
     * Every intent it receives closes the activity; the filter registered in onCreate limits this
     * to "FinishProfile".
     */
    protected BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            close();
        }
    };

    @Override
    public void onDestroy() {
        if (broadcastReceiver != null) {
            // Releases the receiver registered in onCreate before the activity is destroyed.
            unregisterReceiver(broadcastReceiver);
        }
        super.onDestroy();
    }
}
