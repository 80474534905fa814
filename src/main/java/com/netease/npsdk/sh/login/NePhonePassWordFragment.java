/*
 * Acts as a template for login windows. onCreateView inflates the layout named by layoutName(),
 * binds the close button, then hands the root view and the arguments to bindViews. bindViews uses
 * bindForm and the show helpers, which store the account box, password box and login button id in
 * fields. onNoDoubleClick later reads those fields and loginType() and passes the typed text to
 * BoltrendLoginUtils.onLogin. Every id is looked up by resource name at run time through id().
 */
package com.netease.npsdk.sh.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.npsdk.base.LoginConst;
import com.netease.npsdk.sh.customview.BaseFragment;
import com.netease.npsdk.sh.customview.SubLoginView;
import com.netease.npsdk.sh.login.bean.LoginInfo;
import com.netease.npsdk.sh.login.bean.LoginType;
import com.netease.npsdk.usercenter.NPUserCenter;
import com.netease.npsdk.utils.BoltrendLoginUtils;
import com.netease.npsdk.utils.NoDoubleClickListener;
import com.netease.npsdk.utils.ResourceUtils;

import java.util.List;

/**
 * Phone number and password login, the number box prefilled with the given account.
 *
 * <p>The other login windows of this package extend it and override {@link #layoutName()},
 * {@link #bindViews}, {@link #loginType()} and, for buttons of their own, onNoDoubleClick. Every
 * window has a "close" button that ends the login UI; a "back" button, where one is shown,
 * returns to the window below.
 */
public class NePhonePassWordFragment extends BaseFragment {

    /** Shows the row of the other login ways. */
    protected static final String ARG_SHOW_OTHER_WAYS = "isshow";
    /** Opened over another login window: a back button returns to it. */
    protected static final String ARG_SECOND = "issecond";
    /**
     * Read only by this class's own bindViews; subclasses prefill the account their own way.
     */
    private static final String ARG_ACCOUNT = "account";

    protected EditText edAccount;
    /** The password box; in phone and SMS code login, the code box. */
    protected EditText edPassword;
    /** Set by bindForm; 0, which no view has, in a window without the form. */
    private int loginButtonId;

    public static NePhonePassWordFragment newInstance(boolean showOtherWays, String account) {
        NePhonePassWordFragment fragment = new NePhonePassWordFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(ARG_SHOW_OTHER_WAYS, showOtherWays);
        bundle.putString(ARG_ACCOUNT, account);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The override picks the layout, so this one onCreateView serves every subclass.
        View rootView = inflater.inflate(ResourceUtils.getLayoutId(getActivity(), layoutName()), container);
        // Bound before bindViews, so no override has to bind close itself.
        rootView.findViewById(id("close")).setOnClickListener(this);
        bindViews(rootView, getArguments());
        return rootView;
    }

    protected String layoutName() {
        return "ne_sh_phone_password_fragment";
    }

    /**
     * Binds the window's views other than the close button, which is bound already.
     */
    protected void bindViews(View rootView, Bundle args) {
        showAreaCode(rootView);
        bindForm(rootView, "phone_number", "ed_pass_word", "password_login");
        // Must come after bindForm, since edAccount stays null until bindForm sets it.
        edAccount.setText(args.getString(ARG_ACCOUNT));
        showOtherWays(rootView, args.getBoolean(ARG_SHOW_OTHER_WAYS));
    }

    /**
     * The LoginConst type the account and password are sent with.
     */
    protected int loginType() {
        return LoginConst.LOGIN_TYPE_PHONE_PSWD;
    }

    /**
     * Binds the account box, the password box and the button that logs in with them.
     */
    protected void bindForm(View rootView, String accountName, String passwordName, String loginButtonName) {
        // Subclasses that prefill or read these boxes must call this first; the fields hold what
        // the latest call found.
        edAccount = rootView.findViewById(id(accountName));
        edPassword = rootView.findViewById(id(passwordName));
        loginButtonId = id(loginButtonName);
        rootView.findViewById(loginButtonId).setOnClickListener(this);
    }

    protected void showAreaCode(View rootView) {
        TextView areaCode = rootView.findViewById(id("area_code"));
        // The area code is read once when the window is built, so a later change of
        // LoginInfo.mAreaCode does not reach a window already open.
        areaCode.setText("+" + LoginInfo.mAreaCode);
    }

    protected void showBack(View rootView, boolean shown) {
        View back = rootView.findViewById(id("back"));
        back.setVisibility(shown ? View.VISIBLE : View.GONE);
        back.setOnClickListener(this);
    }

    /**
     * Fills the "login_types" row with the other login ways, or hides its "rl_other_login" box.
     * The ways the row leaves out in login styles 1 and 2 (the first one, the first two) go above
     * the row and its title as the main logins, each with its icon and name.
     */
    protected void showOtherWays(View rootView, boolean shown) {
        if (shown) {
            SubLoginView subLoginView = rootView.findViewById(id("login_types"));
            subLoginView.initSubLoginList(getActivity());
            subLoginView.setLoginTypeClickListener(new SubLoginView.LoginTypeClickListener() {
                @Override
                public void onLoginTypeClick(LoginType loginType) {
                    processLoginTypeClick(loginType);
                }
            });
            List<LoginType> all = LoginInfo.mListLoginTypes;
            // Login styles 1 and 2 lift that many ways out as main buttons; any other style lifts
            // none. For mType 2 with three ways, the first two become main buttons.
            int mainCount = LoginInfo.mType == 1 || LoginInfo.mType == 2 ? LoginInfo.mType : 0;
            ViewGroup box = (ViewGroup) subLoginView.getParent();
            // When the list is shorter than mainCount the sublist is empty and no main button is
            // added; for example, style 2 with a single way adds none.
            for (final LoginType mainType : all.subList(0, all.size() >= mainCount ? mainCount : 0)) {
                View button = LayoutInflater.from(getActivity()).inflate(ResourceUtils.getLayoutId(getActivity(), "ne_sh_login_item"), box, false);
                SubLoginView.setItemContent(getActivity(), button, mainType);
                ((TextView) button.findViewById(id("text"))).setText(mainType.getName());
                button.setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    public void onNoDoubleClick(View v) {
                        processLoginTypeClick(mainType);
                    }
                });
                // Each button goes one place before the row, above its title, and the row's index
                // grows by one after each insert, so the buttons keep list order. With [title,
                // row], the first button lands at 0, giving [b1, title, row], and the second lands
                // at 1, giving [b1, b2, title, row].
                box.addView(button, box.indexOfChild(subLoginView) - 1);
            }
        } else {
            rootView.findViewById(id("rl_other_login")).setVisibility(View.GONE);
        }
    }

    @Override
    public void onNoDoubleClick(View v) {
        int vid = v.getId();
        // Checked first; the id is whatever bindForm stored, so each subclass's own button name is
        // matched here.
        if (vid == loginButtonId) {
            BoltrendLoginUtils.getInstance().onLogin(getActivity(), edAccount.getText().toString(),
                    edPassword.getText().toString(), loginType());
        } else if (vid == id("back")) {
            // Back removes only this window; the window it was opened over stays.
            dismissAllowingStateLoss();
        } else if (vid == id("close")) {
            // The listener hears of the close before close() takes the windows down.
            NPUserCenter.instance().getLoginListener().loginUiClose();
            close();
        }
    }

    protected int id(String name) {
        return ResourceUtils.getResourceId(getActivity(), name);
    }
}
