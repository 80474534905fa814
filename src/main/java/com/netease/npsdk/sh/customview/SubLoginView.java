/*
 * Builds a set of evenly weighted secondary login buttons from the shared LoginInfo list. It trims
 * that list according to LoginInfo.mType and appends a type-0 "more" entry when there are too many
 * entries. initSubLoginList rebuilds the buttons on each call, setItemContent picks each button's
 * icon by type, and a tap passes the chosen LoginType to the listener given to
 * setLoginTypeClickListener. The listener is read at tap time, so it may be set before or after
 * the buttons are built.
 */
package com.netease.npsdk.sh.customview;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.netease.npsdk.base.LoginConst;
import com.netease.npsdk.sh.login.bean.LoginInfo;
import com.netease.npsdk.sh.login.bean.LoginType;
import com.netease.npsdk.sh.tool.ResourceWrapper;
import com.netease.npsdk.utils.NoDoubleClickListener;
import com.netease.npsdk.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 登陆方式
 */
public class SubLoginView extends LinearLayout {

    /**
     * Entries currently shown: either the shared LoginInfo list itself or a trimmed copy, replaced
     * on each initSubLoginList call.
     */
    private List<LoginType> mList = new ArrayList<>();

    public SubLoginView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SubLoginView(Context context) {
        this(context, null);
    }

    public SubLoginView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void initSubLoginList(Activity activity){
        // Dropping the old children first makes a repeated call rebuild the buttons instead of
        // adding to them.
        removeAllViews();

        List<LoginType> allLoginTypes = LoginInfo.mListLoginTypes;
        List<LoginType> auxiliaryLoginTypes = allLoginTypes;
        // Until a branch below replaces it, mList points at the shared list, so in the untrimmed
        // cases every entry is shown as is.
        mList = auxiliaryLoginTypes;
        LoginType loginType;
        if(LoginInfo.mType == 1){
            //定制登入 [主登入, 子登入1, 子登入2, 子登入3, 更多方式]
            int size = auxiliaryLoginTypes.size();
            if(size >= 1) {
                // Skips the main login at index 0. With more than five entries it keeps indices
                // 1-3: size 7 gives three items plus "more", while size 5 gives indices 1-4 and no
                // "more". The new ArrayList copy keeps the later add from writing through the
                // subList into the shared LoginInfo list.
                mList = new ArrayList<>(auxiliaryLoginTypes.subList(1, size > 5 ? 4 : size));
                if(auxiliaryLoginTypes != null && size > 5){
                    loginType = new LoginType();
                    loginType.setName(ResourceUtils.getString(activity,"more_login_type"));
                    // Type 0 marks the added "more" entry, which setItemContent maps to the more
                    // icon.
                    loginType.setType(0);
                    mList.add(loginType);
                }
            }
        }else if(LoginInfo.mType == 2){
            //定制登入 [主登入1, 主登入2, 子登入1, 子登入2, 子登入3, 更多方式]
            int size = auxiliaryLoginTypes.size();
            if(size >= 2) {
                // Skips the two main logins: size 8 gives indices 2-4 plus "more", and size 6
                // gives indices 2-5. With fewer than two entries mList stays the shared list.
                mList = new ArrayList<>(auxiliaryLoginTypes.subList(2, size > 6 ? 5 : size));
                if (auxiliaryLoginTypes != null && size > 6) {
                    loginType = new LoginType();
                    loginType.setName(ResourceUtils.getString(activity,"more_login_type"));
                    loginType.setType(0);
                    mList.add(loginType);
                }
            }
        }else {
            //常规[子登入1, 子登入2, 子登入3, 更多方式]
            if(allLoginTypes != null && allLoginTypes.size() > 4) {//避免between大于size
                // Only more than four entries trigger trimming: size 6 shows indices 0-2 plus
                // "more", while size 4 shows all four unchanged.
                mList = new ArrayList<>(allLoginTypes.subList(0, 3));
                loginType = new LoginType();
                loginType.setName(ResourceUtils.getString(activity,"more_login_type"));
                loginType.setType(0);
                mList.add(loginType);
            }
        }

        for (int i = 0; i < mList.size(); i++) {
            final LoginType subLoginType = mList.get(i);

            View view = LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutId(activity, "ne_sh_login_item"), null, false);
            setItemContent(activity, view, subLoginType);
            // The listener field is checked on every tap, so with no listener set a tap does
            // nothing.
            view.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    if (loginTypeClickListener != null){
                        loginTypeClickListener.onLoginTypeClick(subLoginType);
                    }
                }
            });
            // Weight 1 on every item splits the parent's space evenly among the buttons.
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            params.weight = 1;
            addView(view,params);
        }
    }

    /**
     * Finds the icon view by resource name and sets its drawable by login type. Phone SMS and
     * phone password share the password icon, and the visitor icon name comes from
     * ResourceWrapper. A type that matches no case keeps the layout's default image.
     */
    public static void setItemContent(Context context, View view, LoginType loginType) {
        ImageView imageView = view.findViewById(ResourceUtils.getResourceId(context, "icon"));
        switch (loginType.getType()) {
            case 0:
                imageView.setImageResource(ResourceUtils.getDrawableId(context, "ne_sh_icon_sdk_login_more_60"));
                break;
            case LoginConst.LOGIN_TYPE_PHONE_SMS:
                imageView.setImageResource(ResourceUtils.getDrawableId(context, "ne_sh_icon_sdk_login_password_60"));
                break;
            case LoginConst.LOGIN_TYPE_PHONE_PSWD:
                imageView.setImageResource(ResourceUtils.getDrawableId(context, "ne_sh_icon_sdk_login_password_60"));
                break;
            case LoginConst.LOGIN_TYPE_EMAIL_PSWD:
                imageView.setImageResource(ResourceUtils.getDrawableId(context, "ne_sh_icon_sdk_login_email_60"));
                break;
            case LoginConst.LOGIN_TYPE_URS_EMAIL:
                imageView.setImageResource(ResourceUtils.getDrawableId(context, "ne_sh_icon_sdk_login_ne_email"));
                break;
            case LoginConst.LOGIN_TYPE_VISITOR:
                imageView.setImageResource(ResourceUtils.getDrawableId(context, ResourceWrapper.getVisitorResString(context)));
                break;
            case LoginConst.LOGIN_TYPE_VG:
                imageView.setImageResource(ResourceUtils.getDrawableId(context, "ne_sh_icon_sdk_logon_vainglory"));
                break;
            case LoginConst.LOGIN_TYPE_WX:
                imageView.setImageResource(ResourceUtils.getDrawableId(context, "ne_sh_icon_sdk_login_wechat_60"));
                break;
            case LoginConst.LOGIN_TYPE_FACEBOOK:
                imageView.setImageResource(ResourceUtils.getDrawableId(context, "ne_sh_icon_sdk_login_facebook"));
                break;
            case LoginConst.LOGIN_TYPE_GOOGLE:
                imageView.setImageResource(ResourceUtils.getDrawableId(context, "ne_sh_icon_sdk_login_google"));
                break;
        }
    }

    /**
     * Receives the LoginType of the tapped item, including the added type-0 "more" entry.
     */
    public interface LoginTypeClickListener {
        void onLoginTypeClick(LoginType loginType);
    }

    LoginTypeClickListener loginTypeClickListener;

    public void setLoginTypeClickListener(LoginTypeClickListener listener){
        loginTypeClickListener = listener;
    }
}
