/*
 * Shows the user's current avatar and name from UserInfo and lets the user pick a new avatar in a
 * dialog built once in onCreate. The avatar list is fetched on the first open of the chooser. Its
 * reply creates the adapter, and from then on a non-null mAdapter marks the list as loaded. Save
 * sends the chosen URL. UserInfo is changed, and the screen finished with RESULT_OK, only after
 * the server accepts it. StatusReply, also used by NeBindAccountActivity, closes the loading
 * dialog and routes each reply to onOk, to a toast of the server's message, or to a network-error
 * toast.
 */
package com.netease.npsdk.sh.profile;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.netease.npsdk.base.NPConst;
import com.netease.npsdk.sh.customview.AutoGridView;
import com.netease.npsdk.sh.customview.BaseActivity;
import com.netease.npsdk.sh.customview.NeCircleImageView;
import com.netease.npsdk.sh.profile.adapter.NeSelectUserIconAdapter;
import com.netease.npsdk.sh.tool.HttpCallback;
import com.netease.npsdk.sh.tool.HttpUtils;
import com.netease.npsdk.sh.tool.ToastUtils;
import com.netease.npsdk.usercenter.info.UserInfo;
import com.netease.npsdk.usercenter.widget.LoadingDialog;
import com.netease.npsdk.utils.LogHelper;
import com.netease.npsdk.utils.ResourceUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The user's avatar and name. "Change avatar" opens a chooser over the avatars the server offers
 * (fetched the first time it opens); saving one stores it for the user, updates UserInfo and ends
 * this screen with RESULT_OK so the profile shows the new avatar.
 */
public class NePersonalInfoActivity extends BaseActivity {

    private LoadingDialog mLoadingDialog;
    private Dialog mChooser;
    private AutoGridView mGridView;
    private Button mSave;
    private NeSelectUserIconAdapter mAdapter;
    /**
     * One list object for the whole screen: it is cleared and refilled on each load and handed to
     * the adapter, so mSelected always indexes into it.
     */
    private final List<String> mAvatars = new ArrayList<String>();
    /** Position of the chosen avatar in mAvatars, -1 while none is chosen. */
    private int mSelected = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getLayoutId(this, "ne_sh_personal_info"));

        findViewById(ResourceUtils.getResourceId(this, "back")).setOnClickListener(this);
        findViewById(ResourceUtils.getResourceId(this, "change_user_icon")).setOnClickListener(this);
        NeCircleImageView userIcon = (NeCircleImageView) findViewById(ResourceUtils.getResourceId(this, "user_icon"));
        if (!TextUtils.isEmpty(UserInfo.getAvatarUrl())) {
            // When UserInfo has no URL, the view keeps whatever image the layout gives it.
            ImageLoader.getInstance().displayImage(UserInfo.getAvatarUrl(), userIcon, mOptions);
        }
        TextView userName = (TextView) findViewById(ResourceUtils.getResourceId(this, "user_name"));
        userName.setText(UserInfo.getUserName());

        mLoadingDialog = new LoadingDialog(this);

        // Built once and reused, so its grid and adapter stay in place between opens.
        mChooser = new Dialog(this, ResourceUtils.getThemeId(this, "ne_dialog_style"));
        mChooser.setContentView(ResourceUtils.getLayoutId(this, "ne_sh_select_user_icon"));
        mGridView = (AutoGridView) mChooser.findViewById(ResourceUtils.getResourceId(this, "select_user_icon_grid_view"));
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                select(position);
            }
        });
        mSave = (Button) mChooser.findViewById(ResourceUtils.getResourceId(this, "save"));
        mSave.setOnClickListener(this);
        // Save starts disabled and is enabled only by select with a position of 0 or more, which
        // keeps the save click from calling mAvatars.get with -1.
        mSave.setEnabled(false);
        mChooser.findViewById(ResourceUtils.getResourceId(this, "cancel")).setOnClickListener(this);
    }

    @Override
    public void onNoDoubleClick(View v) {
        int id = v.getId();
        if (id == ResourceUtils.getResourceId(this, "back")) {
            finish();
        } else if (id == ResourceUtils.getResourceId(this, "change_user_icon")) {
            mChooser.show();
            // mAdapter is set only in the load reply, so a refused, failed or unreadable load
            // leaves it null and the next open tries again.
            if (mAdapter == null) {
                loadAvatars();
            }
        } else if (id == ResourceUtils.getResourceId(this, "cancel")) {
            mChooser.dismiss();
        } else if (id == ResourceUtils.getResourceId(this, "save")) {
            saveAvatar(mAvatars.get(mSelected));
        }
    }

    private void select(int position) {
        mSelected = position;
        // Grid taps can only happen after the load reply has set an adapter, so mAdapter is
        // non-null whenever select runs.
        mAdapter.selectItem(position);
        // A negative position disables Save; any tapped position enables it.
        mSave.setEnabled(position >= 0);
    }

    /**
     * Posts "{}" to NPConst.GET_USER_AVATARS with the user's ids as headers; the reply's
     * data.avatars lists the image URLs. The current avatar starts selected when it is among them.
     */
    private void loadAvatars() {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("userId", String.valueOf(UserInfo.getUserId()));
        headers.put("sessionId", UserInfo.getSessionId());
        mLoadingDialog.show();
        HttpUtils.httpPostAsync(NPConst.GET_USER_AVATARS, headers, "{}", new StatusReply(this, mLoadingDialog, "avatars") {
            @Override
            void onOk(JSONObject body) throws JSONException {
                // A reply without data.avatars throws here. StatusReply logs it and mAdapter stays
                // null, so the list is fetched again on the next open.
                JSONArray avatars = body.getJSONObject("data").getJSONArray("avatars");
                // Cleared so that a repeated load does not append to the old URLs.
                mAvatars.clear();
                for (int i = 0; i < avatars.length(); i++) {
                    mAvatars.add(avatars.getString(i));
                }
                mAdapter = new NeSelectUserIconAdapter(NePersonalInfoActivity.this, mAvatars);
                mGridView.setAdapter(mAdapter);
                // indexOf gives -1 when the current avatar is not offered, which leaves Save
                // disabled. E.g. five URLs with the current one third give 2, and five without it
                // give -1.
                select(mAvatars.indexOf(UserInfo.getAvatarUrl()));
            }
        });
    }

    /**
     * Stores the avatar through the account agent's "/user/setAvatar" with {"avatar": url}.
     */
    private void saveAvatar(final String url) {
        JSONObject json = new JSONObject();
        try {
            json.put("avatar", url);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mLoadingDialog.show();
        // The reply body is not read on success; status 200 alone counts as saved.
        HttpUtils.acAgentHttpPost("/user/setAvatar", json.toString(), new StatusReply(this, mLoadingDialog, "setAvatar") {
            @Override
            void onOk(JSONObject body) {
                // Changed only after status 200, so a refused save keeps the old URL and leaves
                // the chooser open.
                UserInfo.setAvatarUrl(url);
                ToastUtils.showToast(NePersonalInfoActivity.this,
                        ResourceUtils.getString(NePersonalInfoActivity.this, "toastmsg_save_success"));
                mChooser.dismiss();
                // RESULT_OK carries no Intent; the caller finds the new URL in UserInfo.
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    @Override
    public void onDestroy() {
        // A reply that comes later finds the dialogs closed, and their dismiss does nothing.
        mChooser.dismiss();
        mLoadingDialog.dismiss();
        super.onDestroy();
    }

    /**
     * The answer to a post whose reply is {"status", "message", "data"}. The loading dialog is
     * closed first; then status 200 goes to onOk, another status shows the reply's message and a
     * failed post the network error. A reply that cannot be read is logged under the given name.
     */
    abstract static class StatusReply implements HttpCallback {
        /**
         * Used for the toasts, and held by the callback until the reply arrives.
         */
        private final Activity mActivity;
        private final LoadingDialog mLoading;
        private final String mName;

        StatusReply(Activity activity, LoadingDialog loading, String name) {
            mActivity = activity;
            mLoading = loading;
            mName = name;
        }

        abstract void onOk(JSONObject body) throws JSONException;

        @Override
        public void onNetworkSuccess(String json) {
            // Closed before parsing, so the dialog also goes away when a reply cannot be read.
            mLoading.dismiss();
            try {
                JSONObject body = new JSONObject(json);
                // optInt gives 0 for a missing or non-numeric status. Such a reply counts as
                // refused, and its message is toasted ("" when missing).
                if (body.optInt("status") == 200) {
                    onOk(body);
                } else {
                    ToastUtils.showToast(mActivity, body.optString("message"));
                }
            } catch (JSONException e) {
                // A JSONException thrown inside onOk also ends here, so an onOk that fails
                // part-way shows nothing to the user.
                LogHelper.log(mName + ": " + e);
            }
        }

        @Override
        public void onNetworkFailure(String info) {
            mLoading.dismiss();
            ToastUtils.showToast(mActivity, ResourceUtils.getString(mActivity, "toastmsg_network_error"));
        }
    }
}
