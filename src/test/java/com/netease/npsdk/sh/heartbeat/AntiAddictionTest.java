/*
 * Drives the SDK from the game's side inside a Robolectric activity and checks what the real-name
 * form, the online check after a login, the minors' notices and the heartbeat do against the test
 * server. Each test sets the server's settings or a user's fields, then logs in through the shared
 * helpers: a guest, or a phone with the SMS code the server recorded. It then clicks the dialog
 * fragments it finds by tag and compares the listener events collected in heard with an expected
 * list. Time moves only through idleFor on the paused main looper, so a heartbeat runs exactly
 * when a test advances the clock. beatDue tells whether another beat is still scheduled.
 */
package com.netease.npsdk.sh.heartbeat;

import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.npsdk.helper.NPSDKHelper;
import com.netease.npsdk.helper.SdkTestCase;
import com.netease.npsdk.sh.antiaddiction.DisallowLoginDialogFragment;
import com.netease.npsdk.sh.customview.BaseFragment;
import com.netease.npsdk.sh.realname.NeRealNameAuthNoCompleteFragment;
import com.netease.npsdk.sh.realname.NeRealNameAuthRegisteringFragment;
import com.netease.npsdk.sh.realname.NeRealNameFailedFragment;
import com.netease.npsdk.sh.realname.NeRegisteringNoPlayFragment;
import com.netease.npsdk.sh.realname.TipsProperties;
import com.netease.npsdk.usercenter.NPRealNameRegListener;
import com.netease.npsdk.usercenter.info.UserInfo;
import com.netease.npsdk.utils.IUtils;
import com.netease.npsdk.utils.ResourceUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.ServerSocket;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import standin.Replies;
import standin.SdkServer;

/**
 * The anti-addiction and real-name jobs: what the online check after a login, the real-name form,
 * the heartbeat and the game's real-name calls do against the server stand-in.
 */
public class AntiAddictionTest extends SdkTestCase {
    /**
     * Built from a birth date thirty years before the day the tests run, so the holder counts as
     * an adult on any run day; MINOR_ID uses twelve years the same way.
     */
    private static final String ADULT_ID = idNumber(LocalDate.now().minusYears(30));
    private static final String MINOR_ID = idNumber(LocalDate.now().minusYears(12));
    /**
     * One heartbeat period taken from HeartbeatWorker2, so each idleFor(INTERVAL) moves the looper
     * clock forward by exactly one beat.
     */
    private static final Duration INTERVAL = Duration.ofMillis(HeartbeatWorker2.INTERVAL_MS);
    /** What the game's real-name calls hear. */
    private final List<String> verdicts = new ArrayList<String>();
    /**
     * Records each verdict as one line, such as "success false 0" for a minor whose check passed,
     * so a test can compare the whole list in call order.
     */
    private final NPRealNameRegListener registered = new NPRealNameRegListener() {
        @Override
        public void realNameRegSuccess(boolean adult, int realCheckStatus) {
            verdicts.add("success " + adult + " " + realCheckStatus);
        }

        @Override
        public void realNameRegFail(int status, String msg) {
            verdicts.add("fail " + status + " " + msg);
        }
    };

    @Test
    public void anUnverifiedGuestRegistersItsRealNameAndLogsIn() {
        pickTheGuestLogin();
        DialogFragment form = shown("NeRealNameAuthFragment");
        View upload = view(form, "upload");
        // The upload button stays disabled until both the name and the id number are filled; the
        // asserts after each setText check each step of that rule.
        assertFalse(upload.isEnabled());
        ((EditText) view(form, "ed_real_name")).setText("Li Ming");
        assertFalse(upload.isEnabled());
        ((EditText) view(form, "ed_real_number")).setText(ADULT_ID);
        assertTrue(upload.isEnabled());
        click(upload);

        DialogFragment sure = shown("NeRealNameAuthSureFragment");
        // The confirmation receives the name with its space removed ("Li Ming" becomes "LiMing")
        // and adult 1 derived from ADULT_ID, while the server still shows verified 0 because
        // nothing has been sent yet.
        assertEquals("LiMing", sure.getArguments().getString("name"));
        assertEquals(ADULT_ID, sure.getArguments().getString("number"));
        assertEquals(1, sure.getArguments().getInt("adult"));
        assertEquals(0, server.user(UserInfo.getUserId()).verified);
        click(view(sure, "btn_agree"));
        // The agree click sends the registration and resumes the login; the listener only fires
        // from the server's reply, so the test waits for it rather than asserting at once.
        Replies.await(() -> !heard.isEmpty());

        assertEquals("[loginSuccess]", heard.toString());
        SdkServer.User user = server.user(loggedIn.getUserId());
        assertEquals("LiMing", user.realName);
        assertEquals(ADULT_ID, user.idNumber);
        assertEquals(1, user.adult);
        assertTrue(NPSDKHelper.isRealnameVerified(activity));
        assertEquals(1, UserInfo.getAdult());
    }

    @Test
    public void theRealNameFormShowsTheRefusalAndItsSwitchButtonEndsTheLogin() {
        pickTheGuestLogin();
        DialogFragment form = shown("NeRealNameAuthFragment");
        // Replaces the last of the 18 characters with a different digit, so the number differs
        // from a valid one only at its end; the expected message shows the server refuses it.
        String wrong = ADULT_ID.substring(0, 17) + (ADULT_ID.charAt(17) == '1' ? '2' : '1');
        ((EditText) view(form, "ed_real_name")).setText("Li Ming");
        ((EditText) view(form, "ed_real_number")).setText(wrong);
        click(view(form, "upload"));
        TextView error = (TextView) view(form, "error_msg");
        // The refusal arrives asynchronously; the wait ends as soon as the form's error line holds
        // any text.
        Replies.await(() -> error.getText().length() > 0);

        assertEquals("The id number " + wrong + " does not check", error.getText().toString());
        // The same server message is written on the form and also shown as a toast.
        assertEquals(error.getText().toString(), ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.user(UserInfo.getUserId()).verified);

        // Switching away from the form ends the pending login with the device-limit reason.
        click(view(form, "btn_switch"));
        assertEquals("[loginFail not_real_name_auth_device_limited]", heard.toString());
    }

    @Test
    public void aMinorIsToldOfTheLimitsAndMayCloseOrGoOn() {
        verifiedUser("13800000001", 0, 0);
        loginByPhone("13800000001");
        // Closing the limits notice ends only the login UI, so a fresh login call is needed to
        // reach the notice again for the agree path.
        click(view(shown(NeUserCaisLimitFragment.class.getName()), "close"));
        assertEquals("[loginUiClose]", heard.toString());

        heard.clear();
        NPSDKHelper.login(activity, listener);
        click(view(shown(NeUserCaisLimitFragment.class.getName()), "btn_agree"));
        Replies.await(() -> !heard.isEmpty());
        assertEquals("[loginSuccess]", heard.toString());
    }

    @Test
    public void outsideTheHoursAMinorIsToldAndTheLoginEnds() {
        server.settings.minorHoursOpen = false;
        verifiedUser("13800000002", 0, 0);
        loginByPhone("13800000002");
        DialogFragment notice = shown(NeUserCaisTimePeriod.class.getName());
        // For this user, whose check passed, the time notice hides its agree row, and cancel is
        // the only way out; it ends the login with the time reason.
        assertEquals(View.GONE, view(notice, "fl_agree").getVisibility());

        click(view(notice, "btn_cancel"));
        assertEquals("[loginFail not_adults_limited_quantum]", heard.toString());
    }

    @Test
    public void aUserWhoseCheckIsPendingPlaysOutsideTheHoursOnlyWhenTheServerLetsIt() {
        server.settings.minorHoursOpen = false;
        // realCheckStatus 1 leads to the no-play notice while the hours are closed.
        verifiedUser("13800000003", 0, 1);
        loginByPhone("13800000003");
        click(view(shown(NeRegisteringNoPlayFragment.class.getName()), "confirm"));
        assertEquals("[loginFail user_login_in_anti_addiction]", heard.toString());

        heard.clear();
        // With pendingMayPlay set, the same user logs in again with no notice at all.
        server.settings.pendingMayPlay = true;
        loginByPhone("13800000003");
        Replies.await(() -> !heard.isEmpty());
        assertEquals("[loginSuccess]", heard.toString());
    }

    @Test
    public void aFailedCheckEndsTheLoginOrAsksForTheRealNameAgain() {
        verifiedUser("13800000004", 0, 2);
        loginByPhone("13800000004");
        click(view(shown(NeRealNameFailedFragment.class.getSimpleName()), "btn_cancle"));
        assertEquals("[loginFail user_realname_failed]", heard.toString());

        loginByPhone("13800000004");
        click(view(shown(NeRealNameFailedFragment.class.getSimpleName()), "btn_agree"));
        // Agreeing reopens the real-name form and passes the failure reason as its scene argument.
        assertEquals("user_realname_failed", shown("NeRealNameAuthFragment").getArguments().getString("scene"));
    }

    @Test
    public void whileNobodyMayPlayTheDisallowNoticeEndsTheLogin() {
        // New users are adults and play is closed for everyone, so even an adult guest meets the
        // disallow notice.
        server.settings.newUsersAdult = true;
        server.settings.playClosed = true;
        pickTheGuestLogin();
        DialogFragment notice = shown(DisallowLoginDialogFragment.class.getName());
        assertEquals(TipsProperties.getProperty("realname_register_alert_disallow_login"),
                ((TextView) view(notice, "content")).getText().toString());
        click(view(notice, "confirm"));
        // Both confirm and close end the login with an empty message; the second login adds an
        // identical event through the close path.
        assertEquals("[loginFail ]", heard.toString());

        pickTheGuestLogin();
        click(view(shown(DisallowLoginDialogFragment.class.getName()), "close"));
        assertEquals("[loginFail , loginFail ]", heard.toString());
    }

    @Test
    public void anOnlineCheckThatDoesNotReachTheServerLetsTheLoginGoOn() throws IOException {
        verifiedUser("13800000007", 0, 0);
        DialogFragment window = phoneWindow("13800000007");
        idleFor(Duration.ofSeconds(1));
        view(window, "verify_login").performClick();
        // Once the stand-in has used the code, its login reply waits on the paused main looper;
        // the online check that the reply starts then finds no server behind the proxy.
        long deadline = System.currentTimeMillis() + 10000;
        // The loop only spins on this thread, so nothing queued on the main looper runs while it
        // waits. It ends once the server no longer holds a code for the phone, and fails after ten
        // seconds.
        while (server.codeSentTo("13800000007") != null) {
            assertTrue("no login reply", System.currentTimeMillis() < deadline);
            Thread.onSpinWait();
        }
        // Port 0 takes a free port, and the try closes the socket at once, so http.proxyPort then
        // points at a port with no listener.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        Replies.await(() -> !heard.isEmpty());

        assertEquals("[loginSuccess]", heard.toString());
        // No limits notice is left behind: the check that never reached the server lets the minor
        // through without it.
        assertNull(activity.getFragmentManager().findFragmentByTag(NeUserCaisLimitFragment.class.getName()));
    }

    @Test
    public void anOnlineAnswerThatCannotBeReadLetsTheLoginGoOnAsAFailedCheck() {
        verifiedUser("13800000011", 0, 0);
        // The online check gets a body that is not JSON, yet the login still succeeds; the logout
        // ends that session so the second login can run with a readable reply.
        server.settings.replies.put("/admin/AntiAddiction/online", "<html>502 Bad Gateway</html>");
        loginByPhone("13800000011");
        Replies.await(() -> !heard.isEmpty());
        NPSDKHelper.logout(activity);
        server.settings.replies.put("/admin/AntiAddiction/online", "{\"status\":200}");
        loginByPhone("13800000011");
        // Three events are expected: the first login, its logout and the second login.
        Replies.await(() -> heard.size() == 3);
        assertEquals("[loginSuccess, logoutSuccess 90881 , loginSuccess]", heard.toString());
    }

    @Test
    public void theHeartbeatCountsAMinorsPlayUntilTodaysTimeIsUp() {
        // A minor gets 900 seconds a day and the server adds 300 per beat. played seconds
        // therefore go 0, then 300 after the first six seconds, 600 after one INTERVAL and 900
        // after the next, which reaches the limit.
        server.settings.minorSecondsPerDay = 900;
        SdkServer.User user = verifiedUser("13800000005", 0, 0);
        loginByPhone("13800000005");
        click(view(shown(NeUserCaisLimitFragment.class.getName()), "btn_agree"));
        Replies.await(() -> !heard.isEmpty());
        assertEquals(0, server.user(user.id).playedSeconds);

        // Six seconds of looper time is enough for the first beat after the login, which comes
        // before a full INTERVAL has passed.
        idleFor(Duration.ofSeconds(6));
        Replies.await(() -> server.user(user.id).playedSeconds == 300);
        idleFor(INTERVAL);
        Replies.await(() -> server.user(user.id).playedSeconds == 600);
        idleFor(INTERVAL);
        DialogFragment notice = shown(NeUserCaisTimePeriod.class.getName());
        assertEquals(900, server.user(user.id).playedSeconds);
        // Reaching the limit leaves no later task scheduled, so the heartbeat has stopped before
        // the player answers the notice.
        assertFalse(beatDue());

        click(view(notice, "btn_cancel"));
        assertEquals("[loginSuccess, logoutSuccess 90881 not_adults_limited_quantum]", heard.toString());
        // Cancelling logs the player out with the time reason and clears the login flag.
        assertFalse(IUtils.getLoginFlag());
    }

    @Test
    public void theHeartbeatTakesTheServersWordUntilItsTokenIsInvalid() {
        SdkServer.User user = verifiedUser("13800000006", 0, 1);
        loginByPhone("13800000006");
        click(view(shown(NeUserCaisLimitFragment.class.getName()), "btn_agree"));
        Replies.await(() -> !heard.isEmpty());
        assertEquals(0, UserInfo.getAdult());

        // Both fields change inside one block on the server's monitor, so any reader holding that
        // monitor sees the two values together.
        synchronized (server) {
            user.realCheckStatus = 0;
            user.adult = 1;
        }
        idleFor(Duration.ofSeconds(6));
        // The next beat carries the server's new adult and realCheckStatus values into UserInfo,
        // replacing what the login stored.
        Replies.await(() -> UserInfo.getAdult() == 1);
        assertEquals(0, UserInfo.getRealCheckStatus());

        // Ending the session makes the next beat's token invalid; the heartbeat then shows the
        // notice and schedules nothing more.
        server.endSessions(user.id);
        idleFor(INTERVAL);
        DialogFragment notice = shown(NeTokenInvalidTipFragment.class.getName());
        assertFalse(beatDue());
        click(view(notice, "confirm"));
        // A second copy, shown after the first one's confirm logged out, reports a loginFail with
        // the same reason instead of another logout.
        click(view(show(new NeTokenInvalidTipFragment()), "confirm"));
        assertEquals("[loginSuccess, logoutSuccess 90881 user_token_invalid, loginFail user_token_invalid]",
                heard.toString());
    }

    @Test
    public void aCheckThatFailsWhilePlayingEndsTheSessionAtTheNextLimit() {
        SdkServer.User user = verifiedUser("13800000009", 0, 1);
        loginByPhone("13800000009");
        click(view(shown(NeUserCaisLimitFragment.class.getName()), "btn_agree"));
        Replies.await(() -> !heard.isEmpty());

        // The check turns failed and the hours close together.
        synchronized (server) {
            user.realCheckStatus = 2;
            server.settings.minorHoursOpen = false;
        }
        NPSDKHelper.antiAddictionQuery(activity, (status, info) -> heard.add("query " + status));
        // Two events, loginSuccess and "query 200", show the query's reply is in before the looper
        // moves on to the next beat.
        Replies.await(() -> heard.size() == 2);
        // That beat finds the failed check and shows the failed-check notice; cancelling it logs
        // out with the playing reason.
        idleFor(Duration.ofSeconds(6));
        click(view(shown(NeRealNameFailedFragment.class.getName()), "btn_cancle"));
        assertEquals("[loginSuccess, query 200, logoutSuccess 90881 user_playing_in_anti_addiction]",
                heard.toString());
    }

    @Test
    public void aBannedPlayersHeartbeatStopsWithTheLoginFailToast() {
        SdkServer.User user = playingAdult();
        synchronized (server) {
            // Banning the user makes the next beat fail; the heartbeat shows the generic
            // login-fail toast and schedules nothing more.
            user.banned = true;
        }
        idleFor(INTERVAL);
        String loginFail = ResourceUtils.getString(activity, "toastmsg_login_fail_text");
        Replies.await(() -> loginFail.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(beatDue());
    }

    @Test
    public void theHeartbeatStopsInTheBackgroundAndOnLogoutAndBeatsAgainInTheForeground() {
        SdkServer.User user = playingAdult();
        // Pausing and stopping the activity removes the scheduled beat.
        getInstrumentation().callActivityOnPause(activity);
        getInstrumentation().callActivityOnStop(activity);
        assertFalse(beatDue());

        // Starting the activity again brings the next beat without any idleFor here, taking played
        // seconds from 300 to 600.
        getInstrumentation().callActivityOnStart(activity);
        Replies.await(() -> server.user(user.id).playedSeconds == 600);
        assertTrue(beatDue());

        // Logout also removes the beat and reports an empty reason.
        NPSDKHelper.logout(activity);
        assertFalse(beatDue());
        assertEquals("[loginSuccess, logoutSuccess 90881 ]", heard.toString());
    }

    @Test
    public void exitStopsTheHeartbeat() {
        playingAdult();
        NPSDKHelper.exit(activity);
        assertFalse(beatDue());
    }

    @Test
    public void realNameRegisterAndAntiAddictionQueryHearTheStandInsVerdict() {
        // With anti-addiction off, the guest logs in with no real-name form, so the game's own
        // realNameRegister calls are what register the name.
        server.settings.antiAddiction = 0;
        pickTheGuestLogin();
        Replies.await(() -> !heard.isEmpty());

        // A ten-character id is refused with status 400 and the server's message, and the user
        // stays unverified; MINOR_ID then succeeds as a minor (adult false, realCheckStatus 0).
        NPSDKHelper.realNameRegister(activity, "Li Ming", "13800000000", "1101051990", registered);
        Replies.await(() -> verdicts.size() == 1);
        assertFalse(NPSDKHelper.isRealnameVerified(activity));
        NPSDKHelper.realNameRegister(activity, "Li Ming", "13800000000", MINOR_ID, registered);
        Replies.await(() -> verdicts.size() == 2);
        assertEquals("[fail 400 The id number 1101051990 is not 18 characters, success false 0]", verdicts.toString());
        assertTrue(NPSDKHelper.isRealnameVerified(activity));
        assertEquals(MINOR_ID, server.user(loggedIn.getUserId()).idNumber);

        synchronized (server) {
            server.user(loggedIn.getUserId()).realCheckStatus = 1;
        }
        // With the check marked pending, the first query returns 200 and its JSON info, and
        // UserInfo follows it to realCheckStatus 1. After the session ends, the second query
        // returns 401 with the server's message and leaves that value at 1.
        NPSDKHelper.antiAddictionQuery(activity, (status, info) -> verdicts.add(status + " " + info));
        Replies.await(() -> verdicts.size() == 3);
        server.endSessions(loggedIn.getUserId());
        NPSDKHelper.antiAddictionQuery(activity, (status, info) -> verdicts.add(status + " " + info));
        Replies.await(() -> verdicts.size() == 4);
        assertEquals("[200 {\"realCheckStatus\":1,\"adult\":false}, 401 Session expired, please log in again]",
                verdicts.subList(2, 4).toString());
        assertEquals(1, UserInfo.getRealCheckStatus());
    }

    @Test
    public void realNameAnswersThatCannotBeReadReachTheGameAsFailures() {
        loginWithoutAntiAddiction();
        // Three unreadable answers in turn: a 200 that carries only a message, then an HTML page
        // for the registration, then an HTML page for the status query.
        server.settings.replies.put("/admin/AntiAddiction/userAuth", "{\"status\":200,\"message\":\"No data\"}");
        NPSDKHelper.realNameRegister(activity, "Li Ming", "13800000000", MINOR_ID, registered);
        Replies.await(() -> verdicts.size() == 1);
        server.settings.replies.put("/admin/AntiAddiction/userAuth", "<html>502 Bad Gateway</html>");
        NPSDKHelper.realNameRegister(activity, "Li Ming", "13800000000", MINOR_ID, registered);
        Replies.await(() -> verdicts.size() == 2);
        server.settings.replies.put("/admin/AntiAddiction/realStatusQuery", "<html>502 Bad Gateway</html>");
        NPSDKHelper.antiAddictionQuery(activity, (status, info) -> verdicts.add(status + " " + info));
        Replies.await(() -> verdicts.size() == 3);

        // The 200 without data still reaches the game as a fail carrying 200 and the message; an
        // unreadable body gives status 0 and a null message, for the registration and the query
        // alike.
        assertEquals("[fail 200 No data, fail 0 null, 0 null]", verdicts.toString());
        assertFalse(NPSDKHelper.isRealnameVerified(activity));
    }

    @Test
    public void withAFailedCheckTheTimeNoticeAlsoOffersTheRealNameForm() {
        server.settings.antiAddiction = 0;
        verifiedUser("13800000008", 0, 2);
        loginByPhone("13800000008");
        Replies.await(() -> !heard.isEmpty());

        // The notice is shown directly with the playing scene; for a user with a failed check its
        // agree row is visible, and agreeing opens the form with the same scene.
        DialogFragment notice = show(NeUserCaisTimePeriod.newInstance("user_playing_in_anti_addiction"));
        assertEquals(View.VISIBLE, view(notice, "fl_agree").getVisibility());
        click(view(notice, "btn_agree"));
        assertEquals("user_playing_in_anti_addiction",
                shown("NeRealNameAuthFragment").getArguments().getString("scene"));
    }

    @Test
    public void theDeviceLimitNoticeGoesOnOrEndsTheSessionOrTheLogin() {
        loginWithoutAntiAddiction();
        // Agree only closes the notice, so nothing stays under the tag "notice". The first cancel
        // logs out with the device-limit reason; the second, with no session left, reports a
        // loginFail with the same reason.
        click(view(show(new NoRealNameLoginLimitFragment()), "btn_agree"));
        assertNull(activity.getFragmentManager().findFragmentByTag("notice"));
        click(view(show(new NoRealNameLoginLimitFragment()), "btn_cancle"));
        click(view(show(new NoRealNameLoginLimitFragment()), "btn_cancle"));
        assertEquals("[loginSuccess, logoutSuccess 90881 not_real_name_auth_device_limited, "
                + "loginFail not_real_name_auth_device_limited]", heard.toString());
    }

    @Test
    public void theDeadlineNoticeClosesOpensTheFormOrEndsTheSessionOrTheLogin() {
        loginWithoutAntiAddiction();
        // Close only dismisses the notice, leaving the session as it was.
        click(view(show(NeRealNameAuthNoCompleteFragment.newInstance("user_center")), "close"));
        assertNull(activity.getFragmentManager().findFragmentByTag("notice"));
        DialogFragment notice = show(NeRealNameAuthNoCompleteFragment.newInstance("user_center"));
        click(view(notice, "btn_agree"));
        assertEquals("user_center", shown("NeRealNameAuthFragment").getArguments().getString("scene"));
        // The cancel of the same notice object is still clicked after the form opened; it logs out
        // with the deadline reason, and a fresh copy then reports the loginFail.
        click(view(notice, "btn_cancle"));
        click(view(show(NeRealNameAuthNoCompleteFragment.newInstance("user_center")), "btn_cancle"));
        assertEquals("[loginSuccess, logoutSuccess 90881 not_real_name_auth_timeup, "
                + "loginFail not_real_name_auth_timeup]", heard.toString());
    }

    @Test
    public void theVerifyingNoticeEndsTheSessionOrTheLogin() {
        loginWithoutAntiAddiction();
        // The first confirm logs out with the verifying reason; the second, after the logout, ends
        // as a loginFail.
        click(view(show(new NeRealNameAuthRegisteringFragment()), "confirm"));
        click(view(show(new NeRealNameAuthRegisteringFragment()), "confirm"));
        assertEquals("[loginSuccess, logoutSuccess 90881 not_realname_limitedtime_verifying, "
                + "loginFail not_realname_limitedtime_verifying]", heard.toString());
    }

    /** A user the stand-in knows by phone, with a registered real name. */
    private SdkServer.User verifiedUser(String phone, int adult, int realCheckStatus) {
        // The user is marked verified with the given adult flag and realCheckStatus; these tests
        // use 0, 1 and 2 for a check that passed, is pending and failed.
        SdkServer.User user = server.addUser(phone, "");
        user.verified = 1;
        user.adult = adult;
        user.realCheckStatus = realCheckStatus;
        return user;
    }

    /** An adult logs in and plays till the first heartbeat. */
    private SdkServer.User playingAdult() {
        // Returns after the first beat, so the callers count on 300 played seconds as their
        // starting point.
        SdkServer.User user = verifiedUser("13800000010", 1, 0);
        loginByPhone("13800000010");
        Replies.await(() -> !heard.isEmpty());
        idleFor(Duration.ofSeconds(6));
        Replies.await(() -> server.user(user.id).playedSeconds == 300);
        return user;
    }

    /** A guest logs in with anti-addiction off. */
    private void loginWithoutAntiAddiction() {
        server.settings.antiAddiction = 0;
        pickTheGuestLogin();
        Replies.await(() -> !heard.isEmpty());
    }

    /** The game logs in; the player agrees to the terms when asked. */
    private DialogFragment loginWindow() {
        // The terms dialog appears only under some server settings, so the wait accepts either
        // fragment and agrees only when the terms are the one shown.
        NPSDKHelper.login(activity, listener);
        FragmentManager fm = activity.getFragmentManager();
        Replies.await(() -> fm.findFragmentByTag("NeUserAgreementSureFragment") != null
                || fm.findFragmentByTag("NeLoginFragment") != null);
        if (fm.findFragmentByTag("NeUserAgreementSureFragment") != null) {
            click(view(shown("NeUserAgreementSureFragment"), "btn_agree"));
        }
        return shown("NeLoginFragment");
    }

    /** The player picks the login window's first way, the guest. */
    private void pickTheGuestLogin() {
        click(((ViewGroup) view(loginWindow(), "login_types")).getChildAt(0));
    }

    /** The login window with the phone and the SMS code the stand-in sent it. */
    private DialogFragment phoneWindow(String phone) {
        DialogFragment window = loginWindow();
        ((EditText) view(window, "phone_number")).setText(phone);
        click(view(window, "re_send"));
        // The code is read back from the server's record of sent codes; that record becomes empty
        // once the code is used, which the online-check test relies on.
        Replies.await(() -> server.codeSentTo(phone) != null);
        ((EditText) view(window, "ed_code")).setText(server.codeSentTo(phone));
        return window;
    }

    private void loginByPhone(String phone) {
        click(view(phoneWindow(phone), "verify_login"));
    }

    /** A notice shown as its callers show one. */
    private DialogFragment show(BaseFragment notice) {
        // Shows the notice under the fixed tag "notice", so tests can later check it is gone with
        // findFragmentByTag("notice").
        notice.showAllowingStateLoss(activity.getFragmentManager(), "notice");
        return shown("notice");
    }

    /** Whether a task, such as the next heartbeat, waits on the main looper for a later time. */
    private static boolean beatDue() {
        // idleFor moves SystemClock.uptimeMillis forward, so a task that already ran lies in the
        // past and only one still waiting makes this true.
        return shadowOf(Looper.getMainLooper()).getLastScheduledTaskTime().toMillis() > SystemClock.uptimeMillis();
    }

    private static void idleFor(Duration duration) {
        // Moves the paused main looper's clock forward by the duration and runs every task that
        // falls due, which is how the heartbeat's delayed beats run.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }
}
