/*
 * Checks each login path of the SDK from the game's side against the test server. The paths are a
 * phone with an SMS code, email and account passwords, the captcha retry, the login row and its
 * more-ways list, saved sessions after a restart, guest tokens, bans, logout and the account
 * switch. Each test opens a window through NPSDKHelper.login, types into fields found by resource
 * id and clicks. It then waits for the listener events in heard and compares them, with toasts and
 * UserInfo fields, to what it expects. restart() drops the SDK's in-memory login state while
 * keeping what it stored on the device, which the saved-session tests depend on.
 */
package com.netease.npsdk.sh.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.nis.captcha.Captcha;
import com.netease.npsdk.base.LoginConst;
import com.netease.npsdk.base.NPConst;
import com.netease.npsdk.helper.NPSDKHelper;
import com.netease.npsdk.helper.SdkTestCase;
import com.netease.npsdk.protocol.NPSdkProtocol;
import com.netease.npsdk.sh.profile.NeProfileActivity;
import com.netease.npsdk.sh.realname.NeRegisteringNoPlayFragment;
import com.netease.npsdk.sh.tool.AccountUtil;
import com.netease.npsdk.tracking.CommonParams;
import com.netease.npsdk.usercenter.NPUserCenter;
import com.netease.npsdk.usercenter.info.UserInfo;
import com.netease.npsdk.usercenter.widget.AutoLoginDialog;
import com.netease.npsdk.usercenter.widget.LoadingDialog;
import com.netease.npsdk.utils.BoltrendLoginUtils;
import com.netease.npsdk.utils.GuestAccountUtils;
import com.netease.npsdk.utils.IUtils;
import com.netease.npsdk.utils.ResourceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Collections;

import standin.Replies;
import standin.SdkServer;

/**
 * Every way to log in, from the login window or NPSDKHelper, against the server stand-in; the
 * logout and the switch of account.
 */
public class LoginPathsTest extends SdkTestCase {
    private static final String EXPIRED = "Session expired, please log in again";

    /**
     * No terms dialog comes before the login window, and new users count as adults.
     */
    @Before
    public void verifiedAdultsWithoutTheAgreement() {
        server.settings.agreementShowFlag = 0;
        server.settings.newUsersAdult = true;
    }

    /**
     * Captcha.userSolves is a static switch that one test turns off; resetting it after each test
     * keeps later logins from meeting a refused captcha.
     */
    @After
    public void theCaptchaIsSolvedAgain() {
        Captcha.userSolves = true;
    }

    @Test
    public void aPhoneLogsInWithTheCodeSentToIt() {
        DialogFragment window = loginWindow("NeLoginFragment");
        // The phone is typed with spaces while the server records "13900002222", so the window
        // strips them before sending.
        type(window, "phone_number", "139 0000 2222");
        click(view(window, "re_send"));
        String sent = ResourceUtils.getString(activity, "toastmsg_captcha_sent");
        // Waiting for the sent-code toast makes sure the server has recorded the code before it is
        // read.
        Replies.await(() -> sent.equals(ShadowToast.getTextOfLatestToast()));
        String code = server.codeSentTo("13900002222");

        // A wrong code that still has six digits: one more than the sent code, wrapped at a
        // million, so 123456 becomes 123457 and 999999 becomes 000000.
        type(window, "ed_code", String.format("%06d", (Integer.parseInt(code) + 1) % 1000000));
        click(view(window, "verify_login"));
        awaitHeard();
        assertEquals("[loginFail Wrong code for 13900002222]", heard.toString());
        // The server's refusal text reaches both the listener and a toast.
        assertEquals("Wrong code for 13900002222", ShadowToast.getTextOfLatestToast());

        heard.clear();
        type(window, "ed_code", code);
        click(view(window, "verify_login"));
        awaitHeard();
        assertEquals("[loginSuccess]", heard.toString());
        assertEquals("13900002222", server.user(loggedIn.getUserId()).account);
        assertEquals(LoginConst.LOGIN_TYPE_PHONE_SMS, UserInfo.getLoginType());
    }

    @Test
    public void theEmailWindowSendsNothingEmptyAndTheFormWithoutSpaces() {
        SdkServer.User user = server.addUser("player@mail.example", "secret");
        DialogFragment window = emailWindow();
        // With both fields empty the click sends nothing, so no loading dialog opens.
        click(view(window, "email_login"));
        assertFalse(loadingShown());

        // Spaces around the email and inside the password are dropped; " sec ret " later logs in
        // as "secret".
        type(window, "ed_email", " player@mail.example ");
        type(window, "ed_pass_word", "wrong");
        click(view(window, "email_login"));
        awaitHeard();
        assertTrue(loadingShown());
        assertEquals("[loginFail Wrong password for player@mail.example]", heard.toString());
        assertEquals("Wrong password for player@mail.example", ShadowToast.getTextOfLatestToast());

        heard.clear();
        type(window, "ed_pass_word", " sec ret ");
        click(view(window, "email_login"));
        awaitHeard();
        assertEquals("[loginSuccess]", heard.toString());
        assertEquals(user.id, loggedIn.getUserId());
        assertEquals(LoginConst.LOGIN_TYPE_EMAIL_PSWD, UserInfo.getLoginType());
    }

    @Test
    public void theAccountWindowReportsANetworkFailure() throws IOException {
        // uiType 3 opens NeBoltrendLoginFragment in place of the usual window.
        server.settings.uiType = 3;
        server.addUser("player", "secret");
        DialogFragment window = loginWindow("NeBoltrendLoginFragment");
        type(window, "ed_email", "player");
        type(window, "ed_pass_word", "secret");
        // A free loopback port is bound and closed at once; pointing http.proxyPort at it makes
        // the login request fail to connect.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }

        click(view(window, "email_login"));
        awaitHeard();

        String error = ResourceUtils.getString(activity, "toastmsg_network_error");
        // The network failure is reported with the SDK's own string, not a server message.
        assertEquals("[loginFail " + error + "]", heard.toString());
        assertEquals(error, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aBannedAccountSeesTheServersMessageAndTheLoginFails() {
        SdkServer.User user = server.addUser("player@mail.example", "secret");
        user.banned = true;
        DialogFragment window = emailWindow();
        type(window, "ed_email", user.account);
        type(window, "ed_pass_word", user.password);
        click(view(window, "email_login"));

        // The tip shows the server's ban message. Confirming passes that message to the listener,
        // closes the tip and leaves the email window open.
        DialogFragment tip = shown(NeUserBannedTipFragment.class.getName());
        String message = "Account " + user.id + " is banned";
        assertEquals(message, ((TextView) view(tip, "content")).getText().toString());
        click(view(tip, "confirm"));
        assertEquals("[loginFail " + message + "]", heard.toString());
        assertNull(activity.getFragmentManager().findFragmentByTag(NeUserBannedTipFragment.class.getName()));
        assertNotNull(activity.getFragmentManager().findFragmentByTag("NeEmailLoginFragment"));
    }

    @Test
    public void aGuardedLoginRunsTheCaptchaAndRetriesWithItsResult() {
        // One failed password is enough for the server to require the captcha on the next try.
        server.settings.failuresBeforeCaptcha = 1;
        SdkServer.User user = server.addUser("player@mail.example", "secret");
        DialogFragment window = emailWindow();
        type(window, "ed_email", user.account);
        type(window, "ed_pass_word", "wrong");
        click(view(window, "email_login"));
        awaitHeard();
        assertEquals("[loginFail Wrong password for player@mail.example]", heard.toString());

        // 3110 after the failure: the user closes the captcha
        heard.clear();
        Captcha.userSolves = false;
        type(window, "ed_pass_word", user.password);
        click(view(window, "email_login"));
        awaitHeard();
        assertEquals("[loginFail ]", heard.toString());

        // 3109 for every login: the solved captcha goes with the same login again
        heard.clear();
        server.settings.captchaForEveryLogin = true;
        Captcha.userSolves = true;
        // The click reuses the correct password already typed in the field.
        click(view(window, "email_login"));
        awaitHeard();
        assertEquals("[loginSuccess]", heard.toString());
        assertEquals(user.id, loggedIn.getUserId());
    }

    @Test
    public void aUserWhoseRealNameIsUnderReviewMayNotPlay() {
        SdkServer.User user = server.addUser("player@mail.example", "secret");
        logInByEmail(user);
        // Both changes come only after the first login went through and saved a session, so the
        // restart then tries that saved session.
        server.settings.loginWhileRegistering = false;
        user.realCheckStatus = 1;

        restart();
        NPSDKHelper.login(activity, listener);
        // The under-review notice blocks both the saved-session login and a fresh email login,
        // with the same reason.
        click(view(shown(NeRegisteringNoPlayFragment.class.getName()), "confirm"));
        assertEquals("[loginFail user_login_in_anti_addiction]", heard.toString());

        heard.clear();
        logInByEmail(user);
        click(view(shown(NeRegisteringNoPlayFragment.class.getName()), "confirm"));
        assertEquals("[loginFail user_login_in_anti_addiction]", heard.toString());
    }

    @Test
    public void theRowAndTheListOfMoreWaysOpenEachWay() {
        // A further way is added to the server's list; it shows up as the last row of the
        // more-ways list.
        server.settings.loginTypes.add(new SdkServer.Way(-1, "Visitor", "", ""));
        DialogFragment window = loginWindow("NeLoginFragment");

        // The second way opens another window under the same tag NeLoginFragment; back closes it
        // and leaves just the first.
        click(way(window, 1));
        DialogFragment phone = (DialogFragment) activity.getFragmentManager().findFragmentByTag("NeLoginFragment");
        assertNotSame(window, phone);
        click(view(phone, "back"));
        assertEquals(1, tagged("NeLoginFragment"));

        click(way(window, 2));
        shown("NeEmailLoginFragment");

        click(way(window, 3));
        ViewGroup rows = (ViewGroup) view(shown("MoreLoginFragment"), "more_types");
        assertEquals(5, rows.getChildCount());
        click(rows.getChildAt(3));
        // A way whose app is not installed shows only a toast and does not end the login.
        assertEquals(ResourceUtils.getString(activity, "toastmsg_wechatlogin_notinstalled"),
                ShadowToast.getTextOfLatestToast());
        click(rows.getChildAt(4));
        // The added way ends the login with a loginFail and closes every login window.
        assertEquals("[loginFail ccf_visitor]", heard.toString());
        assertEquals(0, tagged("NeLoginFragment") + tagged("NeEmailLoginFragment") + tagged("MoreLoginFragment"));
    }

    @Test
    public void stylesOneAndTwoShowTheWaysTheRowLeavesOutAsMainLogins() {
        // uiType 1 puts the first way above the row as a main login, and the row then holds three
        // ways.
        server.settings.uiType = 1;
        DialogFragment window = loginWindow("NeLoginFragment");
        assertEquals(3, ((ViewGroup) view(window, "login_types")).getChildCount());
        click(mainWay(window, 0, "Guest", "ne_sh_icon_sdk_login_quick_en_60"));
        awaitHeard();
        assertEquals("[loginSuccess]", heard.toString());
        assertEquals(LoginConst.LOGIN_TYPE_VISITOR, UserInfo.getLoginType());

        NPSDKHelper.logout(activity);
        server.settings.uiType = 2;
        // With uiType 2 and the first two ways swapped, Phone and Guest both become main logins
        // and two ways stay in the row.
        Collections.swap(server.settings.loginTypes, 0, 1);
        restart();
        window = loginWindow("NeLoginFragment");
        assertEquals(2, ((ViewGroup) view(window, "login_types")).getChildCount());
        mainWay(window, 0, "Phone", "ne_sh_icon_sdk_login_password_60");
        click(mainWay(window, 1, "Guest", "ne_sh_icon_sdk_login_quick_en_60"));
        awaitHeard();
        assertEquals("[loginSuccess]", heard.toString());
    }

    @Test
    public void aSavedSessionLogsInAgainAfterARestart() {
        SdkServer.User guest = guestLogsIn();
        restart();

        // A saved guest session logs in by itself after the restart: the auto-login dialog shows
        // and no login window opens.
        NPSDKHelper.login(activity, listener);
        awaitHeard();

        assertEquals("[loginSuccess]", heard.toString());
        assertEquals(guest.id, loggedIn.getUserId());
        assertTrue(ShadowDialog.getLatestDialog() instanceof AutoLoginDialog);
        assertEquals(0, tagged("NeLoginFragment"));
    }

    @Test
    public void aRefusedSessionOpensTheWindowOfTheLastWayAndForgetsTheSavedLogin() {
        SdkServer.User user = server.addUser("13800001111", "secret");
        loginWindow("NeLoginFragment");
        // the last run logged in with phone and password, as NePhonePassWordFragment sends them
        BoltrendLoginUtils.getInstance().onLogin(activity, user.account, user.password, LoginConst.LOGIN_TYPE_PHONE_PSWD);
        awaitHeard();
        // Ending the session before the restart makes the saved session's auto-login fail with the
        // server's expired message.
        server.endSessions(user.id);
        restart();

        NPSDKHelper.login(activity, listener);
        // The refused auto-login reopens the window of the last way with the account filled in and
        // clears the saved account and session. The game is told nothing yet.
        DialogFragment window = shown("NePhonePassWordFragment");
        assertEquals(EXPIRED, ShadowToast.getTextOfLatestToast());
        assertNotNull(activity.getFragmentManager().findFragmentByTag("SecondLoginFragment"));
        assertEquals(user.account, ((EditText) view(window, "phone_number")).getText().toString());
        assertFalse(AccountUtil.loadAccount(activity));
        assertEquals("", UserInfo.getAccount());
        assertEquals("", UserInfo.getSessionId());
        assertTrue(heard.isEmpty());

        type(window, "ed_pass_word", " sec ret ");
        click(view(window, "password_login"));
        awaitHeard();
        assertEquals("[loginSuccess]", heard.toString());
        assertEquals(user.id, loggedIn.getUserId());
        assertEquals(LoginConst.LOGIN_TYPE_PHONE_PSWD, UserInfo.getLoginType());
    }

    @Test
    public void aReturningGuestWhoseSessionEndedComesBackWithTheGuestPassword() {
        SdkServer.User guest = guestLogsIn();
        server.endSessions(guest.id);
        restart();

        NPSDKHelper.login(activity, listener);
        DialogFragment returning = shown("SecondLoginFragment");
        assertEquals(EXPIRED, ShadowToast.getTextOfLatestToast());
        // The returning-guest window shows the guest's name; its confirm logs in again with the
        // guest password saved on the device.
        assertEquals(guest.name, ((TextView) view(returning, "tv_account")).getText().toString());
        click(view(returning, "confirm"));
        awaitHeard();

        assertEquals("[loginSuccess]", heard.toString());
        assertEquals(guest.id, loggedIn.getUserId());
        assertEquals(guest.guestPassword, AccountUtil.getGuestPwd(activity));
        assertTrue(AccountUtil.loadAccount(activity));
    }

    @Test
    public void anAutoLoginReplyCutShortIsAFailedLoginInEachOfItsWindows() {
        SdkServer.User guest = guestLogsIn();
        // The auto-login request gets a fixed short byte reply in place of the server's normal
        // one, and the SDK treats it as a failed login with the generic fail toast.
        server.settings.serviceReplies.put(NPSdkProtocol.AUTO_LOGIN_REQ,
                new byte[] {0, NPSdkProtocol.LOGIN_RESP, 0, 0, 0, 1, 0});
        String failed = ResourceUtils.getString(activity, "toastmsg_login_fail");
        restart();

        NPSDKHelper.login(activity, listener);
        DialogFragment returning = shown("SecondLoginFragment");
        assertEquals(failed, ShadowToast.getTextOfLatestToast());
        // The confirm in the returning window still logs the same guest in.
        click(view(returning, "confirm"));
        awaitHeard();
        assertEquals(guest.id, loggedIn.getUserId());

        NPSDKHelper.switchAccount(activity);
        heard.clear();
        click(way(shown("NeLoginFragment"), 0));
        // After the switch, the guest way first meets the same broken auto-login and reports a
        // loginFail, then logs the same guest in: two events.
        Replies.await(() -> heard.size() == 2);
        assertEquals("[loginFail " + failed + ", loginSuccess]", heard.toString());
        assertEquals(guest.id, loggedIn.getUserId());
    }

    @Test
    public void aSavedGuestTokenWithoutItsSessionStartsANewGuest() {
        SdkServer.User guest = guestLogsIn();
        NPSDKHelper.switchAccount(activity);
        // The guest record is overwritten and the token carries only the old id and a comma; with
        // no session behind it, the guest way creates a different user.
        AccountUtil.recordGuestAccount(activity, "", "");
        GuestAccountUtils.saveGuestToken(activity, guest.id + ",");
        heard.clear();
        click(way(shown("NeLoginFragment"), 0));
        awaitHeard();
        assertEquals("[loginSuccess]", heard.toString());
        assertNotEquals(guest.id, loggedIn.getUserId());
    }

    @Test
    public void aBannedReturningUserSeesTheTipAndComesBackOnceTheBanIsLifted() {
        SdkServer.User guest = guestLogsIn();
        // The ban is set on the server's user before the restart, so the saved-session login meets
        // it.
        guest.banned = true;
        restart();

        NPSDKHelper.login(activity, listener);
        DialogFragment tip = shown(NeUserBannedTipFragment.class.getName());
        String message = "Account " + guest.id + " is banned";
        assertEquals(message, ((TextView) view(tip, "content")).getText().toString());
        click(view(tip, "confirm"));
        assertEquals("[loginFail " + message + "]", heard.toString());

        heard.clear();
        // Lifting the ban lets the returning window's confirm succeed, and that window then
        // closes.
        guest.banned = false;
        click(view(shown("SecondLoginFragment"), "confirm"));
        awaitHeard();
        assertEquals("[loginSuccess]", heard.toString());
        assertEquals(guest.id, loggedIn.getUserId());
        assertEquals(0, tagged("SecondLoginFragment"));
    }

    @Test
    public void logoutEndsTheSessionAndWithoutALoginItFails() {
        SdkServer.User guest = guestLogsIn();
        // While logged in, the tracking openid equals the user id; logout resets it to 0 and
        // clears the saved account.
        assertEquals(guest.id, CommonParams.INSTANCE.getOpenid());

        NPSDKHelper.logout(activity);
        assertEquals("[logoutSuccess 90881 ]", heard.toString());
        assertFalse(NPUserCenter.instance().isLogined());
        assertEquals(0, CommonParams.INSTANCE.getOpenid());
        assertFalse(AccountUtil.loadAccount(activity));

        heard.clear();
        NPSDKHelper.logout(activity);
        // A second logout with nobody logged in reports a loginFail with an empty message.
        assertEquals("[loginFail ]", heard.toString());
    }

    @Test
    public void switchingAccountOrChangingUserLogsOutAndOpensTheLoginWindow() {
        guestLogsIn();
        // Switching account logs out first and then shows the login window.
        NPSDKHelper.switchAccount(activity);
        assertEquals("[logoutSuccess 90881 ]", heard.toString());
        DialogFragment window = shown("NeLoginFragment");

        heard.clear();
        click(way(window, 0));
        awaitHeard();
        heard.clear();
        NPSDKHelper.enterUserCenter(activity);
        // enterUserCenter only starts an activity, which Robolectric records without running it,
        // so the test builds NeProfileActivity from that intent and clicks its change_user button.
        Intent profile = shadowOf(activity).getNextStartedActivity();
        assertEquals(NeProfileActivity.class.getName(), profile.getComponent().getClassName());
        NeProfileActivity center = Robolectric.buildActivity(NeProfileActivity.class, profile).setup().get();
        click(center.findViewById(ResourceUtils.getResourceId(center, "change_user")));

        assertEquals("[logoutSuccess 90881 change_user]", heard.toString());
        shown("NeLoginFragment");
        assertFalse(NPUserCenter.instance().isLogined());
    }

    private DialogFragment loginWindow(String tag) {
        NPSDKHelper.login(activity, listener);
        return shown(tag);
    }

    private DialogFragment emailWindow() {
        // In the default row, index 2 is the email way.
        click(way(loginWindow("NeLoginFragment"), 2));
        return shown("NeEmailLoginFragment");
    }

    private void logInByEmail(SdkServer.User user) {
        DialogFragment window = emailWindow();
        type(window, "ed_email", user.account);
        type(window, "ed_pass_word", user.password);
        click(view(window, "email_login"));
        // The wait also ends when the under-review notice appears, because the listener hears
        // nothing until that notice is confirmed.
        Replies.await(() -> !heard.isEmpty() || tagged(NeRegisteringNoPlayFragment.class.getName()) > 0);
    }

    /** The first way of the login window's row: a guest login. */
    private SdkServer.User guestLogsIn() {
        click(way(loginWindow("NeLoginFragment"), 0));
        awaitHeard();
        assertEquals("[loginSuccess]", heard.toString());
        // heard is cleared so each test's own assertions start from an empty list.
        heard.clear();
        return server.user(loggedIn.getUserId());
    }

    /** The game starts again: the SDK's memory is gone, what it saved on the device stays. */
    private void restart() {
        // Only these statics are reset; the saved account, guest token and guest password on the
        // device remain for the next login call.
        NPConst.INIT_SUCCESS = false;
        IUtils.setLoginFlag(false);
        UserInfo.setUserId(0);
        UserInfo.setSessionId("");
        heard.clear();
    }

    /** A main login, above the row and its title, with the way's name and icon. */
    private View mainWay(DialogFragment window, int index, String name, String icon) {
        // Main logins sit in the same parent as the row, above it, and index counts children of
        // that parent.
        View way = ((ViewGroup) view(window, "login_types").getParent()).getChildAt(index);
        assertEquals(name, ((TextView) way.findViewById(ResourceUtils.getResourceId(activity, "text"))).getText().toString());
        ImageView image = way.findViewById(ResourceUtils.getResourceId(activity, "icon"));
        // The icon is compared by the resource id its drawable was created from.
        assertEquals(ResourceUtils.getDrawableId(activity, icon), shadowOf(image.getDrawable()).getCreatedFromResId());
        return way;
    }

    private View way(DialogFragment window, int index) {
        return ((ViewGroup) view(window, "login_types")).getChildAt(index);
    }

    private void type(DialogFragment window, String id, String text) {
        ((EditText) view(window, id)).setText(text);
    }

    private void awaitHeard() {
        Replies.await(() -> !heard.isEmpty());
    }

    private int tagged(String tag) {
        // Counts instead of finding one, since two windows may share a tag, as the phone window
        // and the login window do.
        return (int) activity.getFragmentManager().getFragments().stream()
                .filter(fragment -> tag.equals(fragment.getTag())).count();
    }

    private static boolean loadingShown() {
        // Looks at every dialog shown so far in the test, not only one showing now.
        return ShadowDialog.getShownDialogs().stream().anyMatch(dialog -> dialog instanceof LoadingDialog);
    }
}
