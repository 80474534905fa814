/*
 * Collects a real name and an ID number in a dialog that back and outside touches cannot close,
 * sends them to the server's real-name check, and on acceptance opens NeRealNameAuthSureFragment
 * with the entered values and the returned adult flag. Two text watchers strip spaces, show the
 * clear icons and enable upload only while both fields hold text. Focus listeners move the
 * highlight between the two rows. The HTTP callback never touches views: it posts a code to
 * mHandler, which handles success, server rejection and network error. The switch button closes
 * the dialog and logs the user out.
 */
package com.netease.npsdk.sh.realname;

import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.npsdk.sh.customview.BaseFragment;
import com.netease.npsdk.sh.login.LoginStatusManager;
import com.netease.npsdk.sh.tool.HttpCallback;
import com.netease.npsdk.sh.tool.HttpUtils;
import com.netease.npsdk.usercenter.info.UserInfo;
import com.netease.npsdk.utils.LogHelper;
import com.netease.npsdk.utils.ResourceUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class NeRealNameAuthFragment extends BaseFragment {
    private TextView realContent;
    /**
     * Message codes for mHandler: 10 is posted after an accepted check, 11 carries the server's
     * message text in obj.
     */
    private final int REAL_AUTH_SUCCESS = 10;
    private final int REAL_FAIL = 11;
    private TextView btnUpload, btnSwitch;
    private EditText edName, edNumber;
    private RelativeLayout rlName, rlNumber;
    private TextView tvErrorMsg;
    private ImageView imNameClean, imNumberClean;
    private RelativeLayout imClose;
    /**
     * Read from the "pay" argument; newInstance puts only "scene", so instances built there keep
     * false.
     */
    private boolean isPay = false;
    private String mScene;
    /**
     * Set from the response's isAdult field (optInt, so 0 when absent) before the success message
     * is posted, then forwarded to the confirm fragment.
     */
    private int mAdult;

    /**
     * The scene goes into the arguments bundle, where onCreateView reads it back with an
     * empty-string default.
     */
    public static NeRealNameAuthFragment newInstance(String scene) {
        NeRealNameAuthFragment realNameAuthFragment = new NeRealNameAuthFragment();
        Bundle bundle = new Bundle();
        bundle.putString("scene", scene);
        realNameAuthFragment.setArguments(bundle);
        return realNameAuthFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(ResourceUtils.getLayoutId(getActivity(), "ne_sh_real_name_auth_fragment"), container);
        getDialog().setCanceledOnTouchOutside(false);
        // Returning true for the back key consumes it, so together with the outside-touch setting
        // the dialog can only be left through its buttons.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
        // Arguments are absent only when the plain constructor was used; mScene then stays null
        // and isPay false.
        if (getArguments() != null) {
            isPay = getArguments().getBoolean("pay");
            mScene = getArguments().getString("scene", "");
        }
        getDialog().setCanceledOnTouchOutside(false);
        initView(rootView);
        return rootView;
    }

    private void initView(View rootView) {
        realContent = rootView.findViewById(ResourceUtils.getResourceId(getActivity(), "real_content"));
        imClose = rootView.findViewById(ResourceUtils.getResourceId(getActivity(), "close"));
        imClose.setVisibility(View.GONE);
        edName = rootView.findViewById(ResourceUtils.getResourceId(getActivity(), "ed_real_name"));
        imNameClean = rootView.findViewById(ResourceUtils.getResourceId(getActivity(), "real_name_clean"));
        imNameClean.setOnClickListener(this);
        edNumber = rootView.findViewById(ResourceUtils.getResourceId(getActivity(), "ed_real_number"));
        imNumberClean = rootView.findViewById(ResourceUtils.getResourceId(getActivity(), "real_number_clean"));
        imNumberClean.setOnClickListener(this);
        rlName = rootView.findViewById(ResourceUtils.getResourceId(getActivity(), "real_name"));
        rlNumber = rootView.findViewById(ResourceUtils.getResourceId(getActivity(), "real_number"));
        tvErrorMsg = rootView.findViewById(ResourceUtils.getResourceId(getActivity(), "error_msg"));
        btnUpload = rootView.findViewById(ResourceUtils.getResourceId(getActivity(), "upload"));
        btnSwitch = rootView.findViewById(ResourceUtils.getResourceId(getActivity(), "btn_switch"));
        btnUpload.setOnClickListener(this);
        btnSwitch.setOnClickListener(this);

        // The tip is a template; its ${userTag} placeholder is replaced with the current user tag
        // before display.
        String content = TipsProperties.getProperty("realname_timeup_no_format");
        realContent.setText(content.replace("${userTag}", UserInfo.getUserTag()));

        edName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Spaces are removed by rewriting the field. setText re-enters this watcher, and
                // that second pass finds no space and updates the icon and button. The cursor is
                // put at the end, so "Li Ming" becomes "LiMing" with the cursor after the last
                // letter.
                if (s.toString().contains(" ")) {
                    String text = s.toString().replace(" ", "");
                    edName.setText(text);
                    edName.setSelection(text.length());
                }
                // Once the field has text, the previous error line from a failed check is cleared.
                if (!TextUtils.isEmpty(edName.getText())) {
                    imNameClean.setVisibility(View.VISIBLE);
                    tvErrorMsg.setText("");
                } else {
                    imNameClean.setVisibility(View.INVISIBLE);
                }
                // Upload is enabled, with the active background, only while both fields have text;
                // the number watcher runs the same test so either field can toggle it.
                if (!TextUtils.isEmpty(edName.getText()) && !TextUtils.isEmpty(edNumber.getText())) {
                    btnUpload.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(), "ne_sh_ok_button_p"));
                    btnUpload.setEnabled(true);
                } else {
                    btnUpload.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(), "ne_sh_ok_button_u"));
                    btnUpload.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        edNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same space stripping as the name field, e.g. "1234 5678" becomes "12345678".
                if (s.toString().contains(" ")) {
                    String text = s.toString().replace(" ", "");
                    edNumber.setText(text);
                    edNumber.setSelection(text.length());
                }
                if (!TextUtils.isEmpty(edNumber.getText())) {
                    imNumberClean.setVisibility(View.VISIBLE);
                    tvErrorMsg.setText("");
                } else {
                    imNumberClean.setVisibility(View.INVISIBLE);
                }
                if (!TextUtils.isEmpty(edName.getText()) && !TextUtils.isEmpty(edNumber.getText())) {
                    btnUpload.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(), "ne_sh_ok_button_p"));
                    btnUpload.setEnabled(true);
                } else {
                    btnUpload.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(), "ne_sh_ok_button_u"));
                    btnUpload.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        edName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Only gaining focus acts: the focused row gets the highlighted background, the
                // other row the plain one, and the other field's clear icon is hidden so it shows
                // only beside the focused field.
                if (hasFocus) {
                    rlName.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(), "ne_sh_phone_number_input_pre"));
                    rlNumber.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(), "ne_sh_phone_number_input"));
                    imNumberClean.setVisibility(View.INVISIBLE);
                    if (!TextUtils.isEmpty(edName.getText()))
                        imNameClean.setVisibility(View.VISIBLE);
                    else
                        imNameClean.setVisibility(View.INVISIBLE);
                }
            }
        });
        edNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    rlName.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(), "ne_sh_phone_number_input"));
                    rlNumber.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(), "ne_sh_phone_number_input_pre"));
                    imNameClean.setVisibility(View.INVISIBLE);
                    if (!TextUtils.isEmpty(edNumber.getText()))
                        imNumberClean.setVisibility(View.VISIBLE);
                    else
                        imNumberClean.setVisibility(View.INVISIBLE);
                }
            }
        });
    }


    /**
     * Created with the looper of the thread that constructs the fragment, so HTTP callbacks post
     * codes here instead of updating views. It returns early once getActivity is null, i.e. after
     * detaching.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (getActivity() == null) {
                return;
            }
            // A transaction is begun for every message but committed only in the success case.
            FragmentTransaction ft = getActivity().getFragmentManager().beginTransaction();
            switch (msg.what) {
                case REAL_AUTH_SUCCESS:
                    NeRealNameAuthSureFragment realNameAuthSureFragment = new NeRealNameAuthSureFragment();
                    Bundle bundle = new Bundle();
                    // The confirm fragment receives the field values as they are when the message
                    // is handled, along with mAdult and the scene.
                    bundle.putString("name", edName.getText().toString());
                    bundle.putString("number", edNumber.getText().toString());
                    bundle.putInt("adult", mAdult);
                    bundle.putString("scene", mScene);
                    realNameAuthSureFragment.setArguments(bundle);
                    // Added by tag with no container view; commitAllowingStateLoss avoids the
                    // IllegalStateException a plain commit throws after the state is saved.
                    ft.add(realNameAuthSureFragment, "NeRealNameAuthSureFragment");
                    ft.commitAllowingStateLoss();
                    break;
                case REAL_FAIL:
                    // Shown both as a toast and on the inline error line; a watcher clears that
                    // line when a field next holds text.
                    String result = (String) msg.obj;
                    Toast.makeText(getActivity(), result, Toast.LENGTH_SHORT).show();
                    tvErrorMsg.setText(result);
                    break;
                // -1: the server was not reached, or its answer could not be read.
                case -1:
                    Toast.makeText(getActivity(), ResourceUtils.getString(getActivity(), "toastmsg_network_error"), Toast.LENGTH_SHORT).show();
                    break;
                // Any other code shows the generic login-failure toast.
                default:
                    Toast.makeText(getActivity(), ResourceUtils.getString(getActivity(), "toastmsg_login_fail_text"), Toast.LENGTH_SHORT).show();
                    break;

            }
        }
    };

    @Override
    public void onNoDoubleClick(View view) {
        int id = view.getId();
        if (id == ResourceUtils.getResourceId(getActivity(), "close")) {
        } else if (id == ResourceUtils.getResourceId(getActivity(), "btn_switch")) {
            // The dialog is closed before the logout, which is given the reason string below.
            close();

            LoginStatusManager.logout(getActivity(), "not_real_name_auth_device_limited");

        } else if (id == ResourceUtils.getResourceId(getActivity(), "upload")) {
            try {
                // The body carries realName, idCard and an empty mobile field.
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("realName", edName.getText().toString());
                jsonObject.put("idCard", edNumber.getText().toString());
                jsonObject.put("mobile", "");
                // 不记录姓名和身份证号
                LogHelper.log("body=======>" + jsonObject.names());
                HttpUtils.acAgentHttpPost("/user/realNameCheck", jsonObject.toString(), new HttpCallback() {
                    @Override
                    public void onNetworkSuccess(String body) {
                        try {
                            JSONObject jsonObject = new JSONObject(body);
                            // Only status 200 counts as accepted; a 200 response without a data
                            // object posts no message, so the form stays as it is.
                            if (jsonObject.optInt("status") == 200) {
                                JSONObject data = jsonObject.optJSONObject("data");
                                if (data != null) {
                                    mAdult = data.optInt("isAdult");
                                    mHandler.sendEmptyMessage(REAL_AUTH_SUCCESS);
                                }
                            } else {
                                Message msg = mHandler.obtainMessage();
                                msg.what = REAL_FAIL;
                                // optString gives an empty string when message is missing, so the
                                // toast and error line can be blank.
                                msg.obj = jsonObject.optString("message");
                                mHandler.sendMessage(msg);
                            }
                        } catch (Exception e) {
                            // 响应解析失败时按网络错误提示
                            mHandler.sendEmptyMessage(-1);
                        }
                    }

                    @Override
                    public void onNetworkFailure(String info) {
                        // Transport failures share code -1 with unreadable responses, giving one
                        // network-error toast.
                        mHandler.sendEmptyMessage(-1);
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if (id == ResourceUtils.getResourceId(getActivity(), "real_name_clean")) {
            // Clearing the text runs the watcher, which also disables upload; the icon is hidden
            // here as well.
            edName.setText("");
            imNameClean.setVisibility(View.INVISIBLE);
        } else if (id == ResourceUtils.getResourceId(getActivity(), "real_number_clean")) {
            edNumber.setText("");
            imNumberClean.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops queued results so they are not handled by a destroyed fragment.
        if (mHandler != null)
            mHandler.removeCallbacksAndMessages(null);
    }
}
