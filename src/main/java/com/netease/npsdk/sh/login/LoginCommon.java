/*
 * Decides what the user sees right after login: an anti-addiction or real-name dialog, an
 * announcement, a prompt asking a guest to bind the account, or, when none applies, the end of
 * login. handleAntiResponse sends the server's online status either to a dialog or to
 * processShowAnnouncement. processShowAnnouncement checks per-user SharedPreferences and the
 * announcement settings in LoginInfo. Only its fallback sets the login flag, fires loginSuccess
 * and shows a toast. The bind prompt is rate limited by a per-user timestamp under "LoginPrompt",
 * which isPopVisitorBindTip reads and refreshes. Every per-user preference key is the decimal
 * string of UserInfo.getUserId(), so each account on the device keeps its own record.
 */
package com.netease.npsdk.sh.login;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.netease.npsdk.base.LoginConst;
import com.netease.npsdk.sh.antiaddiction.DisallowLoginDialogFragment;
import com.netease.npsdk.sh.customview.TipDialogFragment;
import com.netease.npsdk.sh.file.AppConfig;
import com.netease.npsdk.sh.heartbeat.NeUserCaisLimitFragment;
import com.netease.npsdk.sh.heartbeat.NeUserCaisTimePeriod;
import com.netease.npsdk.sh.heartbeat.bean.HeartbeatConfig;
import com.netease.npsdk.sh.heartbeat.bean.OnlineResponse;
import com.netease.npsdk.sh.login.bean.LoginInfo;
import com.netease.npsdk.sh.realname.NeRealNameFailedFragment;
import com.netease.npsdk.sh.realname.NeRegisteringNoPlayFragment;
import com.netease.npsdk.sh.tool.ToastUtils;
import com.netease.npsdk.sh.tool.ToolUtils;
import com.netease.npsdk.usercenter.NPUserCenter;
import com.netease.npsdk.usercenter.NPUserInfo;
import com.netease.npsdk.usercenter.info.UserInfo;
import com.netease.npsdk.utils.IUtils;
import com.netease.npsdk.utils.LogHelper;
import com.netease.npsdk.utils.ResourceUtils;

public class LoginCommon {

    public static void recordVisitorPromptTime(Context context, String userId, long time) {
        SharedPreferences sp = context.getSharedPreferences("LoginPrompt", Context.MODE_PRIVATE);
        // Stores a millisecond timestamp under the given id. commit writes synchronously, so the
        // next read already sees it.
        sp.edit().putLong(userId, time).commit();
    }

    public static long getVisitorPromptTime(Context context) {
        SharedPreferences spLoginPrompt = context.getSharedPreferences("LoginPrompt", Context.MODE_PRIVATE);
        // Returns -1 when the current user has no record yet; isPopVisitorBindTip treats that as
        // the first visit.
        return spLoginPrompt.getLong(String.valueOf(UserInfo.getUserId()), -1);
    }

    public static boolean isPopVisitorBindTip(Context context) {
        //游客登录且未绑定
        if (UserInfo.getLoginType() == LoginConst.LOGIN_TYPE_VISITOR && AppConfig.getBoundGuestUid(context) != UserInfo.getUserId()) {
            long LoginPromptTime = LoginCommon.getVisitorPromptTime(context);
            LogHelper.log("isLoginPrompt :" + ToolUtils.isLoginPrompt(LoginPromptTime, System.currentTimeMillis()));
            // The first visit only records the time and returns false. The prompt can therefore
            // first appear on a later login, once ToolUtils.isLoginPrompt accepts the gap.
            if (LoginPromptTime == -1) {
                LoginCommon.recordVisitorPromptTime(context, String.valueOf(UserInfo.getUserId()), System.currentTimeMillis());
                return false;
            } else if (ToolUtils.isLoginPrompt(LoginPromptTime, System.currentTimeMillis())) {
                // Showing the prompt resets the timestamp, so the next gap is measured from now.
                LoginCommon.recordVisitorPromptTime(context, String.valueOf(UserInfo.getUserId()), System.currentTimeMillis());
                return true;
            }
        }
        return false;
    }


    public static void processShowAnnouncement(Activity activity) {
        // Built up front because every fallback branch below reports it through loginSuccess.
        NPUserInfo userinfo = new NPUserInfo(UserInfo.getUserId(), UserInfo.getUserName(), UserInfo.getSessionId(), UserInfo.getExtend());

        SharedPreferences Announcement = activity.getSharedPreferences("Announcement", Context.MODE_PRIVATE);
        // The "Announcement" flag defaults to true, so this forced announcement shows only when
        // false has been stored for this user. The flag is set back to true before showing, which
        // makes it one-shot.
        if (!Announcement.getBoolean(String.valueOf(UserInfo.getUserId()), true)) {
            Announcement.edit().putBoolean(String.valueOf(UserInfo.getUserId()), true).apply();
            NeAnnouncementFragment announcementFragment = new NeAnnouncementFragment();
            announcementFragment.show(activity.getFragmentManager(), "NeAnnouncementFragment");

        } else {
            SharedPreferences spVersion = activity.getSharedPreferences("AnnouncementVersion", Context.MODE_PRIVATE);
            long lastAnnouncementVersion = spVersion.getLong(String.valueOf(UserInfo.getUserId()), -1);
            // A server version that differs from the stored one shows the announcement whatever
            // the type, unless the server sends -1. Example: stored -1 and current 5 shows it,
            // while a current value of -1 never takes this branch.
            if (LoginInfo.mAnnouncementVersion != lastAnnouncementVersion && LoginInfo.mAnnouncementVersion != -1) {
                NeAnnouncementFragment announcementFragment = new NeAnnouncementFragment();
                announcementFragment.show(activity.getFragmentManager(), "NeAnnouncementFragment");
            } else {
                // Type 0 and unknown types act alike: no announcement, only the bind prompt or the
                // end of login.
                switch (LoginInfo.mAnnouncementType) {  //1每日首次弹出 2每次都弹 3关闭后不再展示 其他不显示
                    case 0:
                        if (isPopVisitorBindTip(activity)) {
                            NeLoginPromptFragment loginPromptFragment = new NeLoginPromptFragment();
                            loginPromptFragment.show(activity.getFragmentManager(), "NeLoginPromptFragment");
                        } else {
                            // The login flag is set only on this fallback and its copies below.
                            // When a dialog is shown instead, login is not completed in this
                            // method.
                            IUtils.setLoginFlag(true);
                            NPUserCenter.instance().getLoginListener().loginSuccess(userinfo);
                            ToastUtils.getInstance(activity).show();
                        }
                        break;
                    case 1:
                        SharedPreferences spTime = activity.getSharedPreferences("AnnouncementTime", Context.MODE_PRIVATE);
                        long lastTime = spTime.getLong(String.valueOf(UserInfo.getUserId()), 0);
                        // Type 1 shows the announcement when ToolUtils.isYeasterDay accepts the
                        // stored time; a missing time is read as 0.
                        if (ToolUtils.isYeasterDay(lastTime, System.currentTimeMillis())) {
                            NeAnnouncementFragment announcementFragment = new NeAnnouncementFragment();
                            announcementFragment.show(activity.getFragmentManager(), "NeAnnouncementFragment");
                        } else {
                            if (isPopVisitorBindTip(activity)) {
                                NeLoginPromptFragment loginPromptFragment = new NeLoginPromptFragment();
                                loginPromptFragment.show(activity.getFragmentManager(), "NeLoginPromptFragment");
                            } else {
                                IUtils.setLoginFlag(true);
                                NPUserCenter.instance().getLoginListener().loginSuccess(userinfo);
                                ToastUtils.getInstance(activity).show();
                            }
                        }
                        break;
                    case 2:
                        // Type 2 always shows the announcement and never reaches the bind prompt
                        // or loginSuccess from here.
                        NeAnnouncementFragment announcementFragment = new NeAnnouncementFragment();
                        announcementFragment.show(activity.getFragmentManager(), "NeAnnouncementFragment");
                        break;
                    case 3:
                        SharedPreferences spCloseAnnount = activity.getSharedPreferences("closeAnnount", Context.MODE_PRIVATE);
                        // Type 3 keeps showing the announcement until the "closeAnnount" flag for
                        // this user is true; the flag defaults to false.
                        if (!spCloseAnnount.getBoolean(String.valueOf(UserInfo.getUserId()), false)) {
                            NeAnnouncementFragment neAnnouncementFragment = new NeAnnouncementFragment();
                            neAnnouncementFragment.show(activity.getFragmentManager(), "NeAnnouncementFragment");
                        } else {
                            if (isPopVisitorBindTip(activity)) {
                                NeLoginPromptFragment loginPromptFragment = new NeLoginPromptFragment();
                                loginPromptFragment.show(activity.getFragmentManager(), "NeLoginPromptFragment");
                            } else {
                                IUtils.setLoginFlag(true);
                                NPUserCenter.instance().getLoginListener().loginSuccess(userinfo);
                                ToastUtils.getInstance(activity).show();
                            }
                        }
                        break;
                    default:
                        if (isPopVisitorBindTip(activity)) {
                            NeLoginPromptFragment loginPromptFragment = new NeLoginPromptFragment();
                            loginPromptFragment.show(activity.getFragmentManager(), "NeLoginPromptFragment");
                        } else {
                            IUtils.setLoginFlag(true);
                            NPUserCenter.instance().getLoginListener().loginSuccess(userinfo);
                            ToastUtils.getInstance(activity).show();
                        }
                        break;
                }
            }
        }
    }

    public static void handleAntiResponse(Activity activity, OnlineResponse onlineResponse, String scene) {
        // Each dialog below gets the scene string, and most are shown allowing state loss, so they
        // can appear even after the activity has saved its state.
        FragmentManager fm = activity.getFragmentManager();
        //检查防沉迷信息
        switch (onlineResponse.getStatus()) {
            // -3 skips every anti-addiction check and goes straight to the announcement flow.
            case -3:
                processShowAnnouncement(activity);
                break;
            case 200:
                // For 200, only an adult flag of exactly 1 continues. Any other value shows the
                // limit dialog and login stops here.
                if (UserInfo.getAdult() == 1) {
                    processShowAnnouncement(activity);
                } else {
                    NeUserCaisLimitFragment limitFragment = new NeUserCaisLimitFragment();
                    limitFragment.showAllowingStateLoss(fm, NeUserCaisLimitFragment.class.getName());
                }
                break;
            case 140009:
            case 140010:
                // A real-check status other than 0, 1 or 2 shows nothing, and the flow ends
                // without completing login.
                if (UserInfo.getRealCheckStatus() == 0) { //0 未进行实名信息登记
                    NeUserCaisTimePeriod neUserCaisTimePeriod = NeUserCaisTimePeriod.newInstance(scene);
                    neUserCaisTimePeriod.showAllowingStateLoss(fm, NeUserCaisTimePeriod.class.getName());
                } else if (UserInfo.getRealCheckStatus() == 1) {  //1 已提交，待审核
                    // A pending review continues only when the server grants app access.
                    if (!onlineResponse.isAppAccessFlag()) {
                        NeRegisteringNoPlayFragment.newInstance(scene).showDialogFragment(fm);
                    } else {
                        processShowAnnouncement(activity);
                    }
                } else if (UserInfo.getRealCheckStatus() == 2) {  //2 跳转实名失败界面
                    NeRealNameFailedFragment failedFragment = NeRealNameFailedFragment.newInstance(scene);
                    failedFragment.showAllowingStateLoss(fm, NeRealNameFailedFragment.class.getName());
                }
                break;
            case 140029:
            case 140031:
                // Shows a failure toast only; the login flag and listeners are left unchanged.
                Toast.makeText(activity, ResourceUtils.getString(activity, "toastmsg_login_fail_text"), Toast.LENGTH_SHORT).show();
                break;
            default:
                // Any other status is checked against HeartbeatConfig's blocking list. A blocking
                // status forces logout with an empty message whichever button is pressed; any
                // other status continues normally.
                if (HeartbeatConfig.isBlockingStatus(onlineResponse.getStatus())) {
                    final DisallowLoginDialogFragment fragment = DisallowLoginDialogFragment.newInstance(activity);
                    fragment.setOnConfirmListener(new TipDialogFragment.ConfirmListener() {
                        @Override
                        public void onConfirmClick() {
                            // The dialog is closed before logout, so it does not stay on screen
                            // while the logout callbacks run.
                            fragment.close();
                            LoginStatusManager.logout(activity, "");
                        }
                    }).setOnCancelListener(new TipDialogFragment.CancelListener() {
                        @Override
                        public void onCancelClick() {
                            fragment.close();
                            LoginStatusManager.logout(activity, "");
                        }
                    });
                    fragment.showDialogFragment(activity.getFragmentManager());
                } else {
                    processShowAnnouncement(activity);

                }
                break;
        }
    }
}
