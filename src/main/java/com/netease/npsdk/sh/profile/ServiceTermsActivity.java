/*
 * Shows buttons for the legal documents whose agreement, privacy and under-age URLs are set in
 * LoginInfo, hiding each one whose URL is empty. A tap opens NeUserHelpActivity with one boolean
 * extra, "protocol", "private" or "underage", which names the chosen document. The back view
 * finishes the screen.
 */
package com.netease.npsdk.sh.profile;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.netease.npsdk.sh.customview.BaseActivity;
import com.netease.npsdk.sh.login.bean.LoginInfo;
import com.netease.npsdk.utils.ResourceUtils;

public class ServiceTermsActivity extends BaseActivity {
    private View imBack;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getLayoutId(this, "ne_sh_activity_service_terms"));
        initView();
    }

    private void initView() {
        imBack = findViewById(ResourceUtils.getResourceId(this, "back"));
        imBack.setOnClickListener(this);
        TextView btnProtocol = (TextView) findViewById(ResourceUtils.getResourceId(this, "show_protocol"));
        btnProtocol.setOnClickListener(this);
        TextView btnPrivate = (TextView) findViewById(ResourceUtils.getResourceId(this, "show_private"));
        btnPrivate.setOnClickListener(this);
        TextView btnUnderAge = (TextView) findViewById(ResourceUtils.getResourceId(this, "show_underage"));
        btnUnderAge.setOnClickListener(this);

        // Visibility is decided once, in onCreate. A URL that changes later is not reflected until
        // the screen is opened again.
        btnProtocol.setVisibility(TextUtils.isEmpty(LoginInfo.mAgreeMentUrl) ? View.GONE : View.VISIBLE);
        btnPrivate.setVisibility(TextUtils.isEmpty(LoginInfo.mPrivacyUrl) ? View.GONE : View.VISIBLE);
        btnUnderAge.setVisibility(TextUtils.isEmpty(LoginInfo.mUnderAgeUrl) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        // Ids are looked up by resource name on each click, and only one extra is set per intent,
        // so NeUserHelpActivity receives exactly one flag.
        if (id == ResourceUtils.getResourceId(this, "show_protocol")) {
            Intent intent = new Intent(ServiceTermsActivity.this, NeUserHelpActivity.class);
            intent.putExtra("protocol", true);
            startActivity(intent);
        } else if(id == ResourceUtils.getResourceId(this, "show_private")) {
            Intent intent = new Intent(ServiceTermsActivity.this, NeUserHelpActivity.class);
            intent.putExtra("private", true);
            startActivity(intent);
        } else if(id == ResourceUtils.getResourceId(this, "show_underage")) {
            Intent intent = new Intent(ServiceTermsActivity.this, NeUserHelpActivity.class);
            intent.putExtra("underage", true);
            startActivity(intent);
        }else if (id == ResourceUtils.getResourceId(this, "back")) {
            finish();
        }
    }
}
