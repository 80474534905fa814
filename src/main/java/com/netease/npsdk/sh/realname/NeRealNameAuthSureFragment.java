/*
 * Reads the data from its arguments in onCreateView and shows it through mask. On confirm it calls
 * AntiAddictionCenter.realnameAuth with the unmasked name and number. The success branch picks the
 * next step by scene and by the response's realCheckStatus. The two failure branches only
 * re-enable the confirm button, so the user can submit again or go back and modify. Back presses
 * and outside touches cannot close the dialog, so its two buttons are the only exits.
 */
package com.netease.npsdk.sh.realname;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.npsdk.base.NPConst;
import com.netease.npsdk.sh.customview.BaseFragment;
import com.netease.npsdk.sh.heartbeat.AntiAddictionCallback;
import com.netease.npsdk.sh.heartbeat.AntiAddictionCenter;
import com.netease.npsdk.sh.heartbeat.bean.RealnameResponse;
import com.netease.npsdk.utils.IUtils;
import com.netease.npsdk.utils.LogHelper;
import com.netease.npsdk.utils.ResourceUtils;

/**
 * Confirmation of the real-name data entered in NeRealNameAuthFragment (arguments name, number,
 * adult, scene), shown masked. Modify closes it back to the form; confirm registers the data with
 * the anti-addiction server. On success every SDK dialog closes and the flow that asked for the
 * registration goes on: in the pay scene the "Pay" broadcast runs the pay again, otherwise the
 * login goes on through the online check. On a refusal or a network failure a toast is shown and
 * the dialog stays.
 */
public class NeRealNameAuthSureFragment extends BaseFragment {

    private String mName;
    private String mNumber;
    private int mAdult;
    private String mScene;
    /**
     * Kept as a field so the request callbacks can re-enable it.
     */
    private View btnConfirm;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(ResourceUtils.getLayoutId(getActivity(), "ne_sh_real_name_auth_sure_fragment"), container);
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returns true for back on both key-down and key-up, so back never reaches the
                // dialog; other keys pass on.
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
        Bundle arguments = getArguments();
        // A missing string becomes "", which mask turns into "".
        mName = arguments.getString("name", "");
        mNumber = arguments.getString("number", "");
        // getInt gives 0 when "adult" is absent, which shows the non-adult text.
        mAdult = arguments.getInt("adult");
        mScene = arguments.getString("scene", "");
        initView(rootView);
        return rootView;
    }

    private void initView(View rootView) {
        TextView tvName = rootView.findViewById(ResourceUtils.getResourceId(getActivity(), "name"));
        TextView tvNumber = rootView.findViewById(ResourceUtils.getResourceId(getActivity(), "number"));
        TextView tvAdult = rootView.findViewById(ResourceUtils.getResourceId(getActivity(), "adult"));
        // Only the first character of the name is kept, e.g. "Zhang" gives "Z****".
        tvName.setText(mask(mName, 1, 0));
        tvNumber.setText(mask(mNumber, 4, 4));
        // Only 1 picks the adult text; any other value, 0 included, picks the "_one" text.
        tvAdult.setText(ResourceUtils.getString(getActivity(), mAdult == 1
                ? "ne_sh_real_name_auth_sure_adult_content" : "ne_sh_real_name_auth_sure_adult_content_one"));

        btnConfirm = rootView.findViewById(ResourceUtils.getResourceId(getActivity(), "btn_agree"));
        btnConfirm.setOnClickListener(this);
        rootView.findViewById(ResourceUtils.getResourceId(getActivity(), "btn_cancle")).setOnClickListener(this);
    }

    /**
     * Keeps the first head and last tail characters and stars the rest, for example
     * ("110105199001011234", 4, 4) gives "1101**********1234". A text too short for that keeps
     * only its first character.
     */
    static String mask(String text, int head, int tail) {
        if (text.length() <= head + tail) {
            // min(1, length) gives an empty text a head of 0, so substring never runs past its
            // end. E.g. ("AB", 2, 0) gives "A*", and "" gives "".
            head = Math.min(1, text.length());
            tail = 0;
        }
        StringBuilder sb = new StringBuilder(text.substring(0, head));
        // Stars fill positions head through length−tail−1; e.g. 18 characters with head 4 and tail
        // 4 give 10 stars.
        for (int i = head; i < text.length() - tail; i++) {
            sb.append('*');
        }
        sb.append(text.substring(text.length() - tail));
        return sb.toString();
    }

    @Override
    public void onNoDoubleClick(View view) {
        int id = view.getId();
        if (id == ResourceUtils.getResourceId(getActivity(), "btn_cancle")) {
            // Closes only this dialog, without any server call.
            dismissAllowingStateLoss();
        } else if (id == ResourceUtils.getResourceId(getActivity(), "btn_agree")) {
            submit();
        }
    }

    private void submit() {
        // Captured before the request because onSuccess calls close() first and still needs the
        // activity afterwards.
        final Activity activity = getActivity();
        // Disabled while the request runs, so one confirmation sends one registration.
        btnConfirm.setEnabled(false);
        AntiAddictionCenter.instance().realnameAuth(mName, mNumber, new AntiAddictionCallback<RealnameResponse>() {
            @Override
            public void onSuccess(RealnameResponse response) {
                LogHelper.log("realname auth success, realCheckStatus: " + response.getRealCheckStatus() + ", scene: " + mScene);
                Toast.makeText(activity, ResourceUtils.getString(activity, "toastmsg_realname_success"), Toast.LENGTH_SHORT).show();
                // Closed before the next step starts, so the pay or login step runs with no SDK
                // dialog open.
                close();
                // The pay scene wins over realCheckStatus: the broadcast is sent whatever the
                // status is.
                if (NPConst.Scene.USER_PAY.equals(mScene)) {
                    Intent intent = new Intent();
                    intent.setAction(IUtils.transName("Pay"));
                    // setPackage keeps the broadcast inside this app's package.
                    intent.setPackage(activity.getPackageName());
                    activity.sendBroadcast(intent);
                } else if (response.getRealCheckStatus() == 1) {
                    AntiAddictionCenter.instance().processInRealnameLogin(activity, mScene);
                } else {
                    AntiAddictionCenter.instance().processHaveRealnameLogin(activity, mScene);
                }
            }

            @Override
            public void onFailure(RealnameResponse response) {
                // Re-enabled so the same data can be submitted again; the dialog stays open.
                btnConfirm.setEnabled(true);
                Toast.makeText(activity, ResourceUtils.getString(activity, "toastmsg_realname_fail"), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(RealnameResponse response) {
                btnConfirm.setEnabled(true);
                // Handled the same way as a refusal; only the toast text differs.
                Toast.makeText(activity, ResourceUtils.getString(activity, "toastmsg_network_error"), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
