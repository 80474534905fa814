/*
 * Reads and ends the SDK's login state, which is held in the IUtils login flag. logout takes one
 * of two paths depending on that flag and in both records the account as logged out through
 * AccountUtil. closeUserCenter broadcasts an intent inside the app to close the profile screen.
 */
package com.netease.npsdk.sh.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.netease.npsdk.base.LoginConst;
import com.netease.npsdk.sh.heartbeat.AntiAddictionCenter;
import com.netease.npsdk.sh.tool.AccountUtil;
import com.netease.npsdk.usercenter.NPUserCenter;
import com.netease.npsdk.usercenter.info.UserInfo;
import com.netease.npsdk.utils.BoltrendLoginUtils;
import com.netease.npsdk.utils.IUtils;

public class LoginStatusManager {
    /**
     * 是否登录
     */
    public static boolean isLogin() {
        return IUtils.getLoginFlag();
    }

    /**
     * 登出；未登录时按登录失败处理
     */
    public static void logout(final Activity context, String msg) {
        // When logged in, the flag is cleared first; then anti-addiction data is reset and the
        // profile screen closed before logoutSuccess fires. When not logged in, the same call
        // reports loginFail instead.
        if (IUtils.getLoginFlag()) {
            //logout
            IUtils.setLoginFlag(false);
            AccountUtil.recordAccount(context, false);
            //重置数据
            AntiAddictionCenter.instance().reset();
            closeUserCenter(context);
            //分发事件
            NPUserCenter.instance().getLoginListener().logoutSuccess(90881, msg);
        } else {
            //微信登录时通知关闭
            if (UserInfo.getLoginType() == LoginConst.LOGIN_TYPE_WX) {
                BoltrendLoginUtils.sendWXCloseBroadcast(context);
            }
            AccountUtil.recordAccount(context, false);
            NPUserCenter.instance().getLoginListener().loginFail(msg);
        }
    }

    /**
     * Closes the user center (NeProfileActivity), which shows the user that has just logged out.
     */
    public static void closeUserCenter(Context context) {
        Intent intent = new Intent("FinishProfile");
        // Limiting the broadcast to this package keeps other apps from receiving it.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
