/*
 * Shared fixture for the SDK tests. Each test starts a fresh SdkServer, resets the SDK's static
 * flags and tracker call logs, and builds a UnityPlayerActivity under Robolectric. It then runs
 * initThirdParty and init on that activity, and tearDown undoes this with onDestroy and
 * server.stop. Subclasses drive the SDK's dialogs through shown, view and click, which idle the
 * main looper so fragment transactions and click handlers have run before anything is asserted.
 * The listener turns every callback into a text entry in heard, so tests wait on or compare that
 * list rather than hooking callbacks themselves.
 */
package com.netease.npsdk.helper;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.netease.datatracking.DTSDK;
import com.netease.npsdk.base.NPConst;
import com.netease.npsdk.base.NPEnvironment;
import com.netease.npsdk.usercenter.NPLoginListener;
import com.netease.npsdk.usercenter.NPUserInfo;
import com.netease.npsdk.utils.IUtils;
import com.netease.npsdk.utils.ResourceUtils;
import com.reyun.tracking.sdk.Tracking;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import standin.Replies;
import standin.SdkServer;

/**
 * The game's side of an SDK test: the server stand-in, the game activity after
 * NPSDKHelper.initThirdParty and init, and a login listener that records what it hears.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestCase {
    protected SdkServer server;
    protected Activity activity;
    /**
     * Callback entries in arrival order, with the code and message appended. Tests compare its
     * toString and wait on contains("loginSuccess"), so the entry text must keep exactly this
     * form.
     */
    protected final List<String> heard = new ArrayList<String>();
    /**
     * Written only by loginSuccess, so it stays null until a login has succeeded in this test.
     */
    protected NPUserInfo loggedIn;

    protected final NPLoginListener listener = new NPLoginListener() {
        @Override
        public void loginSuccess(NPUserInfo userInfo) {
            loggedIn = userInfo;
            heard.add("loginSuccess");
        }

        @Override
        public void loginFail(String msg) {
            heard.add("loginFail " + msg);
        }

        @Override
        public void logoutSuccess(int code, String msg) {
            heard.add("logoutSuccess " + code + " " + msg);
        }

        @Override
        public void loginUiClose() {
            heard.add("loginUiClose");
        }
    };

    @Before
    public void setUp() throws IOException {
        server = SdkServer.start();
        // Filled in before init runs, so the first init request already gets this announcement
        // JSON back.
        server.settings.announcement = "{\"type\":0,\"version\":-1,\"url\":\"\"}";
        // These flags and call logs are static and outlive a test within one JVM. Resetting them
        // here keeps one test's init, login state and tracked calls out of the next test.
        NPConst.INIT_SUCCESS = false;
        DTSDK.calls.clear();
        Tracking.calls.clear();
        IUtils.setLoginFlag(false);
        // Chosen before the activity is built and init runs, so every request made during setUp
        // already uses the DEV environment.
        NPEnvironment.getInstance().setServerEnv(NPEnvironment.ServerEnv.DEV);
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        // initThirdParty comes before init, as in the game. TrackingTest repeats the same pair in
        // the same order.
        NPSDKHelper.initThirdParty(activity);
        NPSDKHelper.init(activity);
    }

    @After
    public void tearDown() {
        // Releases what the SDK registered for this activity. PayTest has already called onDestroy
        // twice by this point, so repeated calls on one activity must not throw.
        NPSDKHelper.onDestroy(activity);
        server.stop();
    }

    protected DialogFragment shown(String tag) {
        // Fragments are added asynchronously, so this polls until the tag is attached. The idle
        // that follows lets the fragment's view be created before the caller looks inside it. The
        // cast means the tag must name a DialogFragment.
        Replies.await(() -> activity.getFragmentManager().findFragmentByTag(tag) != null);
        shadowOf(Looper.getMainLooper()).idle();
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
    }

    /** Clicks as a user would: the SDK's windows drop a second click on a view within 600 ms. */
    protected void click(View view) {
        // Moving the clock a full second before each click keeps the 600 ms guard from dropping a
        // click that follows the previous one in the same test.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // performClick returns false when the view has no click listener, so a click on the wrong
        // view fails here instead of silently doing nothing.
        assertTrue(view.performClick());
        // Runs the work the click posted, such as fragment changes and toasts, before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected View view(DialogFragment fragment, String id) {
        // The id is looked up by resource name at run time. The fragment's view must already
        // exist, which shown ensures.
        return fragment.getView().findViewById(ResourceUtils.getResourceId(activity, id));
    }


    /** The game logs in: the player agrees to the terms and sees the login window's ways. */
    protected ViewGroup openLoginWindow() {
        // Makes the guest that the server creates for this login an adult, so no minor-limit
        // dialog appears on the way.
        server.settings.newUsersAdult = true;
        NPSDKHelper.login(activity, listener);
        click(view(shown("NeUserAgreementSureFragment"), "btn_agree"));
        return (ViewGroup) view(shown("NeLoginFragment"), "login_types");
    }

    /** The player logs in with the first way, the guest login, as a verified adult. */
    protected void loginAsGuest() {
        // Child 0 of the login_types row is the guest way. The login completes asynchronously, so
        // this waits for the listener's entry.
        click(openLoginWindow().getChildAt(0));
        Replies.await(() -> heard.contains("loginSuccess"));
    }

    /** A valid id number of that birth date: the check character computed from the first 17. */
    protected static String idNumber(LocalDate birth) {
        // Builds the 17 leading characters: 6 fixed digits, 8 for the date as yyyyMMdd (for
        // example 20100314), and 3 fixed digits.
        String head = "110105" + birth.format(DateTimeFormatter.BASIC_ISO_DATE) + "123";
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            // The weight is 2^(17-i) mod 11. For i=0 that is 131072 mod 11 = 7, and for i=16 it is
            // 2 mod 11 = 2. The shift never exceeds 17, so the int cannot overflow.
            sum += (head.charAt(i) - '0') * ((1 << (17 - i)) % 11);
        }
        // sum mod 11 indexes the check table. A remainder of 0 gives '1', 2 gives 'X' and 10 gives
        // '2'. The result is 18 characters long.
        return head + "10X98765432".charAt(sum % 11);
    }
}
