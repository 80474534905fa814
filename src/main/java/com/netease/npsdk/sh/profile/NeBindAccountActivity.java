/*
 * Builds three rows (phone, email, WeChat) from one "/user/bindInfo" reply and hands them to
 * BindAccountAdapter. Phone and email binds open NeWebViewActivity for a result. WeChat goes
 * through WeiXinLogin, and its answer arrives as a broadcast caught by wxBindReceiver. Both paths
 * end in onBindSuccess, which shows a toast, tells the listener and reloads the rows. mBindingType
 * carries the type from jumpBindBoltrendAccount to onActivityResult, because the result is read
 * only for its "bindSuccess" flag.
 */
package com.netease.npsdk.sh.profile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.netease.npsdk.base.LoginConst;
import com.netease.npsdk.base.NPConst;
import com.netease.npsdk.sh.customview.BaseActivity;
import com.netease.npsdk.sh.login.NeWebViewActivity;
import com.netease.npsdk.sh.profile.adapter.BindAccountAdapter;
import com.netease.npsdk.sh.profile.bean.BindAccountBean;
import com.netease.npsdk.sh.tool.HttpUtils;
import com.netease.npsdk.sh.tool.ToastUtils;
import com.netease.npsdk.usercenter.NPBindAccountListener;
import com.netease.npsdk.usercenter.NPUserCenter;
import com.netease.npsdk.usercenter.info.UserInfo;
import com.netease.npsdk.usercenter.thirdlogin.WeiXinLogin;
import com.netease.npsdk.usercenter.widget.LoadingDialog;
import com.netease.npsdk.utils.ResourceUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the phone, email and WeChat bindings of the logged-in user as the account agent's
 * "/user/bindInfo" reports them, and starts binding an unbound one. Each completed bind is
 * reported to NPUserCenter's bind listener, when one is set, and the rows are read again.
 */
public class NeBindAccountActivity extends BaseActivity {

    /**
     * Request code checked in onActivityResult, so only results from the bind page count.
     */
    private static final int REQUEST_BIND = 1;
    /**
     * The result BoltrendJSAPI gives a completed bind when the page was told a bind listener
     * waits (NeWebViewActivity's "hasBindCallback").
     */
    private static final int RESULT_BIND_CALLBACK = 30;

    private BindAccountAdapter mAdapter;
    private LoadingDialog mLoadingDialog;
    /** The type code being bound in the bind page that is open. */
    private int mBindingType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getLayoutId(this, "ne_sh_bind_account_activity"));

        findViewById(ResourceUtils.getResourceId(this, "back")).setOnClickListener(this);
        ListView listView = (ListView) findViewById(ResourceUtils.getResourceId(this, "bind_list"));
        // Created with null for its list; the rows arrive later through setList, once the bindInfo
        // reply is in.
        mAdapter = new BindAccountAdapter(this, null);
        listView.setAdapter(mAdapter);
        mLoadingDialog = new LoadingDialog(this);

        // Paired with the unregister in onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction(NPConst.WX_BIND_SUCCESS);
        filter.addAction(NPConst.WX_BIND_FAILED);
        // The filter admits only these two actions, which is why onReceive treats every action
        // other than success as a failure.
        registerReceiver(wxBindReceiver, filter);

        loadBindInfo();
    }

    /**
     * Asks the account agent for the user's bindings; the reply's data holds "phone", "email" and
     * "wechat", each the bound account or empty.
     */
    private void loadBindInfo() {
        // StatusReply closes this dialog on any reply and on a network failure.
        mLoadingDialog.show();
        HttpUtils.acAgentHttpPost("/user/bindInfo", "{}", new NePersonalInfoActivity.StatusReply(this, mLoadingDialog, "bindInfo") {
            @Override
            void onOk(JSONObject body) throws JSONException {
                // getJSONObject throws when "data" is missing; StatusReply only logs that
                // exception, so the rows stay as they were.
                JSONObject data = body.getJSONObject("data");
                List<BindAccountBean> list = new ArrayList<BindAccountBean>();
                // optString yields "" for a missing key, so a missing field shows as unbound.
                list.add(row(LoginConst.LOGIN_TYPE_PHONE_SMS, data.optString("phone")));
                list.add(row(LoginConst.LOGIN_TYPE_EMAIL_PSWD, data.optString("email")));
                list.add(row(LoginConst.LOGIN_TYPE_WX, data.optString("wechat")));
                mAdapter.setList(list);
            }
        });
    }

    private static BindAccountBean row(int type, String account) {
        // Status is 1 when the account is non-empty and 0 otherwise; e.g. row(type, "") gives
        // status 0 and row(type, "abc") gives status 1.
        return new BindAccountBean(type, TextUtils.isEmpty(account) ? 0 : 1, account);
    }

    /**
     * Opens the bind page for a phone number (type 1 or 11) or an email (type 3).
     */
    public void jumpBindBoltrendAccount(int type) {
        // Saved here because onActivityResult must know which type to report to the listener.
        mBindingType = type;
        Intent intent = new Intent(this, NeWebViewActivity.class);
        intent.putExtra("url", NPConst.BIND_ACCOUNT_URL);
        // Only the email type opens the page in email mode; every other type, phone included,
        // opens it in mobile mode.
        intent.putExtra("type", type == LoginConst.LOGIN_TYPE_EMAIL_PSWD ? NPConst.LOGIN_TYPE_EMAIL : NPConst.LOGIN_TYPE_MOBILE);
        intent.putExtra(NPConst.ExtraName.SCENE, NPConst.Scene.USER_CENTER);
        // Tells the page whether a listener waits, which the RESULT_BIND_CALLBACK note ties to the
        // result code it returns.
        intent.putExtra(NeWebViewActivity.EXTRA_HAS_BIND_CALLBACK, NPUserCenter.instance().getBindAccountListener() != null);
        startActivityForResult(intent, REQUEST_BIND);
    }

    /**
     * Starts WeChat's authorisation for a bind. Its answer comes back through the
     * NPConst.WX_BIND_SUCCESS or WX_BIND_FAILED broadcast.
     */
    public void jumpThirdParty(int type) {
        // Only WeChat is handled; any other type does nothing.
        switch (type) {
            case LoginConst.LOGIN_TYPE_WX:
                new WeiXinLogin().authLogin(this, WeiXinLogin.STATE_BIND);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both result codes count, but only with an Intent whose bindSuccess is true. A page
        // closed without data, or with the flag false, changes nothing.
        if (requestCode == REQUEST_BIND && (resultCode == RESULT_BIND_CALLBACK || resultCode == RESULT_OK)
                && data != null && data.getBooleanExtra("bindSuccess", false)) {
            onBindSuccess(mBindingType);
        }
    }

    private void onBindSuccess(int type) {
        ToastUtils.showToast(this, ResourceUtils.getString(this, "ne_sh_account_binding_succeeded"));
        NPBindAccountListener listener = NPUserCenter.instance().getBindAccountListener();
        if (listener != null) {
            // The listener gets a JSON string, not an object; bindUserInfo builds it.
            listener.bindSuccess(bindUserInfo(type));
        }
        // Reloaded so the row that was just bound shows its account.
        loadBindInfo();
    }

    /**
     * What the bind listener gets: {"userId": the user, "bindType": the LoginConst type bound}.
     */
    private static String bindUserInfo(int type) {
        JSONObject json = new JSONObject();
        try {
            json.put("userId", UserInfo.getUserId());
            json.put("bindType", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    private final BroadcastReceiver wxBindReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Given the filter, any other action that reaches this point is WX_BIND_FAILED.
            if (NPConst.WX_BIND_SUCCESS.equals(intent.getAction())) {
                onBindSuccess(LoginConst.LOGIN_TYPE_WX);
            } else {
                String msg = ResourceUtils.getString(NeBindAccountActivity.this, "ne_sh_account_binding_failed");
                ToastUtils.showToast(NeBindAccountActivity.this, msg);
                NPBindAccountListener listener = NPUserCenter.instance().getBindAccountListener();
                if (listener != null) {
                    // The listener receives the same text as the failure toast.
                    listener.bindFail(msg);
                }
            }
        }
    };

    @Override
    public void onNoDoubleClick(View v) {
        if (v.getId() == ResourceUtils.getResourceId(this, "back")) {
            finish();
        }
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(wxBindReceiver);
        // A reply that comes later finds the dialog closed, and its dismiss does nothing.
        mLoadingDialog.dismiss();
        super.onDestroy();
    }
}
