/*
 * Drives the user center screens end to end under Robolectric. The game activity inherited from
 * SdkTestCase logs in against SdkServer, the NPSDKHelper entry points start NeProfileActivity and
 * the screens it leads to, and each started screen is built from its intent with
 * Robolectric.buildActivity. Nothing runs an activity stack here, so results are handed back by
 * hand with shadowOf(...).receiveResult. The helpers at the end find views by resource name
 * through ResourceUtils, read the profile grid's items and the bind list's rows, and use
 * Replies.await for answers that arrive asynchronously. server, activity, heard, loggedIn and the
 * login helpers are inherited from SdkTestCase.
 */
package com.netease.npsdk.sh.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.GridView;
import android.widget.TextView;

import com.netease.npsdk.base.NPConst;
import com.netease.npsdk.common.web.WebActivity;
import com.netease.npsdk.helper.NPSDKHelper;
import com.netease.npsdk.helper.SdkTestCase;
import com.netease.npsdk.sh.file.AppConfig;
import com.netease.npsdk.sh.heartbeat.NeTokenInvalidTipFragment;
import com.netease.npsdk.sh.login.BoltrendJSAPI;
import com.netease.npsdk.sh.login.NeWebViewActivity;
import com.netease.npsdk.usercenter.NPBindAccountListener;
import com.netease.npsdk.usercenter.info.UserInfo;
import com.netease.npsdk.utils.BoltrendLoginUtils;
import com.netease.npsdk.utils.IUtils;
import com.netease.npsdk.utils.ResourceUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.Replies;
import standin.SdkServer;

public class UserCenterTest extends SdkTestCase {

    @Test
    public void theUserCenterShowsTheUserAndOpensItsPages() {
        openLoginWindow();
        SdkServer.User player = server.addUser("player@mail.example", "secret1");
        // The avatar is set on the server's user before the login, so the profile's icon has to
        // load a URL that begins with it.
        player.avatar = server.settings.avatars.get(2);
        // Logs in with type 3, which the next test's table pairs with the "email" account page.
        // That is why the account manager intent below carries type "email".
        BoltrendLoginUtils.getInstance().onLogin(activity, player.account, player.password, 3);
        // The login answers asynchronously. The profile can only be entered once the listener has
        // heard loginSuccess.
        Replies.await(() -> heard.contains("loginSuccess"));
        NPSDKHelper.enterUserCenter(activity);
        NeProfileActivity profile = started(NeProfileActivity.class);

        ImageView icon = profile.findViewById(ResourceUtils.getResourceId(profile, "user_icon"));
        assertTrue(ImageLoader.getInstance().getLoadingUriForView(icon).startsWith(player.avatar));
        assertEquals(player.name, text(profile, "user_name"));
        assertEquals("u" + player.id, text(profile, "user_id"));
        assertTrue(text(profile, "boltend_sdk_version").endsWith(NPConst.NPSDK_VERSION));
        // Item order for an email login. In portrait the grid has a single column, unlike the two
        // columns the landscape test expects.
        assertEquals("[1, 3, 2, 4, 6]", items(profile).toString());
        assertEquals(1, ((GridView) profile.findViewById(ResourceUtils.getResourceId(profile, "gridView"))).getNumColumns());
        Intent manager = clickItem(profile, NeProfileActivity.ITEM_ACCOUNT_MANAGER);
        assertEquals(NPConst.USER_MANNAGE, manager.getStringExtra("url"));
        assertEquals("email", manager.getStringExtra("type"));
        assertEquals(NPConst.USER_HELP, clickItem(profile, NeProfileActivity.ITEM_USER_HELP).getStringExtra("url"));
        assertEquals(NeBindAccountActivity.class.getName(),
                clickItem(profile, NeProfileActivity.ITEM_BIND_ACCOUNT).getComponent().getClassName());
        assertEquals(ServiceTermsActivity.class.getName(),
                clickItem(profile, NeProfileActivity.ITEM_TERM_SERVICE).getComponent().getClassName());
        Intent service = clickItem(profile, NeProfileActivity.ITEM_QIYU_CUSTOMER_SERVICE);
        assertEquals(NPConst.CUSTOMER_SERVICE_URL, service.getStringExtra("url"));
    }

    @Test
    public void theItemsAndTheAccountPageFollowTheLoginType() {
        loginAsGuest();
        // type, items, the account page's "type" extra, whether the personal info button shows
        Object[][] types = {
                {1, "[1, 3, 2, 4, 6]", "mobile", true},
                {2, "[1, 3, 2, 4, 6]", "mobile_pass", true},
                {3, "[1, 3, 2, 4, 6]", "email", true},
                {5, "[1, 2, 3, 4, 6]", "visitor", true},
                {7, "[1, 2, 3, 4, 6]", "wechat", false},
                {8, "[1, 2, 4, 6]", "facebook", false},
                {9, "[1, 2, 4, 6]", "google", false},
                {11, "[1, 3, 2, 4, 6]", "mobile", true}};
        // A fresh profile is built for each type after setting the login type, so its grid and
        // buttons reflect that type alone. For example, type 8 yields [1, 2, 4, 6], has account
        // type "facebook" and hides the personal info button.
        for (Object[] type : types) {
            // Only guest and the account logins can be made here; the login type is what the
            // profile reads.
            UserInfo.setLoginType((Integer) type[0]);
            NeProfileActivity profile = Robolectric.buildActivity(NeProfileActivity.class).setup().get();

            assertEquals("type " + type[0], type[1], items(profile).toString());
            assertEquals(type[2], clickItem(profile, NeProfileActivity.ITEM_ACCOUNT_MANAGER).getStringExtra("type"));
            assertEquals(type[3], profile.findViewById(ResourceUtils.getResourceId(profile, "user_profile")).getVisibility() == View.VISIBLE);
        }
        // Type 1 with a password set moves the account page from "mobile" to "mobile_pass", the
        // same type that login type 2 gives.
        UserInfo.setLoginType(1);
        UserInfo.setHasPswd(1);
        NeProfileActivity profile = Robolectric.buildActivity(NeProfileActivity.class).setup().get();
        assertEquals("mobile_pass", clickItem(profile, NeProfileActivity.ITEM_ACCOUNT_MANAGER).getStringExtra("type"));
    }

    @Test
    public void theItemsFollowTheInitConfigWithTwoColumnsInLandscape() {
        // These settings replace the defaults before the login, so the guest session sees them.
        // The grid then holds [2, 3, 4, 5, 7] instead of [1, 3, 2, 4, 6], and the two URLs
        // reappear in the third party and report intents.
        server.settings.realNameAuth = 0;
        server.settings.sdkShowFlag = 1;
        server.settings.sdkListUrl = "http://dev.web.sdkhost.example/pass/sdklist";
        server.settings.minorReportFlag = 1;
        server.settings.minorReportUrl = "http://dev.web.sdkhost.example/pass/report";
        server.settings.serviceShowFlag = 0;
        // The "+land" qualifier switches the configuration to landscape, which is what gives the
        // grid its two columns below.
        RuntimeEnvironment.setQualifiers("+land");
        loginAsGuest();
        NPSDKHelper.showUserCenter(activity);
        NeProfileActivity profile = started(NeProfileActivity.class);

        assertEquals("[2, 3, 4, 5, 7]", items(profile).toString());
        Intent thirdParty = clickItem(profile, NeProfileActivity.ITEM_THIRD_PARTY);
        assertEquals(WebActivity.class.getName(), thirdParty.getComponent().getClassName());
        assertEquals(server.settings.sdkListUrl, thirdParty.getStringExtra("url"));
        Intent report = clickItem(profile, NeProfileActivity.ITEM_UNDERAGE_REPORT);
        assertEquals(WebActivity.class.getName(), report.getComponent().getClassName());
        assertEquals(server.settings.minorReportUrl, report.getStringExtra("url"));
        assertEquals(2, ((GridView) profile.findViewById(ResourceUtils.getResourceId(profile, "gridView"))).getNumColumns());
    }

    @Test
    public void theTermsListTheDocumentsThatHaveAUrl() {
        // An empty privacy URL hides the show_private entry. The other two documents stay listed,
        // and each opens NeUserHelpActivity with that document's URL and title.
        server.settings.privacyUrl = "";
        loginAsGuest();
        NPSDKHelper.enterUserCenter(activity);
        Intent terms = clickItem(started(NeProfileActivity.class), NeProfileActivity.ITEM_TERM_SERVICE);
        ServiceTermsActivity list = Robolectric.buildActivity(ServiceTermsActivity.class, terms).setup().get();

        assertEquals(View.GONE, list.findViewById(ResourceUtils.getResourceId(list, "show_private")).getVisibility());
        String[][] documents = {
                {"show_protocol", server.settings.agreementUrl, "user_protocol_title"},
                {"show_underage", server.settings.underAgeUrl, "user_under_title"}};
        for (String[] document : documents) {
            click(list.findViewById(ResourceUtils.getResourceId(list, document[0])));
            // getNextStartedActivity consumes the intent it returns, so each pass of the loop
            // reads the intent that its own click started.
            Intent help = shadowOf(list).getNextStartedActivity();
            NeUserHelpActivity page = Robolectric.buildActivity(NeUserHelpActivity.class, help).setup().get();
            WebView web = page.findViewById(ResourceUtils.getResourceId(page, "help_web"));
            assertEquals(document[1], shadowOf(web).getLastLoadedUrl());
            assertEquals(ResourceUtils.getString(page, document[2]), text(page, "title"));
        }
    }

    @Test
    public void changeUserLogsOutAndOpensTheLoginWindow() {
        loginAsGuest();
        // Clearing heard drops the login's events, so the assertion below sees only what the
        // change_user tap produced.
        heard.clear();
        NPSDKHelper.enterUserCenter(activity);
        NeProfileActivity profile = started(NeProfileActivity.class);

        click(profile.findViewById(ResourceUtils.getResourceId(profile, "change_user")));

        // Exactly one logout event is heard. After it, the login flag is off, the profile is
        // finishing and the login window is shown without an AutoLoginDialog fragment.
        assertEquals("[logoutSuccess 90881 change_user]", heard.toString());
        assertFalse(IUtils.getLoginFlag());
        assertTrue(profile.isFinishing());
        shown("NeLoginFragment");
        assertNull(activity.getFragmentManager().findFragmentByTag("AutoLoginDialog"));
    }

    @Test
    public void personalInfoSavesTheChosenAvatarAndTheProfileShowsIt() {
        loginAsGuest();
        NPSDKHelper.enterUserCenter(activity);
        NeProfileActivity profile = started(NeProfileActivity.class);
        NePersonalInfoActivity info = openAvatars(profile);
        Dialog chooser = chooser(info);
        GridView grid = chooser.findViewById(ResourceUtils.getResourceId(info, "select_user_icon_grid_view"));
        View save = chooser.findViewById(ResourceUtils.getResourceId(info, "save"));

        // The chooser offers one cell per avatar the server lists. Save stays disabled until a
        // cell is picked.
        assertEquals(server.settings.avatars.size(), grid.getAdapter().getCount());
        assertFalse(save.isEnabled());
        // Picks position 1, so the avatar that must be saved on the server, in UserInfo and on the
        // profile icon is avatars.get(1).
        grid.performItemClick(null, 1, 1);
        click(save);
        // The save goes to the server, and the screen only finishes once the answer has come back.
        Replies.await(info::isFinishing);

        String chosen = server.settings.avatars.get(1);
        assertEquals(chosen, server.user(loggedIn.getUserId()).avatar);
        assertEquals(chosen, UserInfo.getAvatarUrl());
        assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());
        assertEquals(ResourceUtils.getString(info, "toastmsg_save_success"), ShadowToast.getTextOfLatestToast());
        // The profile's result is delivered by hand, using the personal info intent as the
        // request. Only after this does the profile's icon show the chosen URL.
        shadowOf(profile).receiveResult(info.getIntent(), Activity.RESULT_OK, null);
        ImageView icon = profile.findViewById(ResourceUtils.getResourceId(profile, "user_icon"));
        assertTrue(ImageLoader.getInstance().getLoadingUriForView(icon).startsWith(chosen));
    }

    @Test
    public void anAvatarTheStandInRefusesIsNotSaved() {
        loginAsGuest();
        NPSDKHelper.enterUserCenter(activity);
        NePersonalInfoActivity info = openAvatars(started(NeProfileActivity.class));
        Dialog chooser = chooser(info);
        GridView grid = chooser.findViewById(ResourceUtils.getResourceId(info, "select_user_icon_grid_view"));
        // The avatar is removed from the server only after the chooser has loaded the list. The
        // grid still offers it, but the server refuses it by its URL.
        String withdrawn = server.settings.avatars.remove(0);

        grid.performItemClick(null, 0, 0);
        click(chooser.findViewById(ResourceUtils.getResourceId(info, "save")));
        // The refusal arrives asynchronously as a toast. Until then there is nothing to assert.
        Replies.await(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("No such avatar: " + withdrawn, ShadowToast.getTextOfLatestToast());
        assertFalse(info.isFinishing());
        // After the refusal the screen stays open, and both the local and the server avatar keep
        // their empty value.
        assertEquals("", UserInfo.getAvatarUrl());
        assertEquals("", server.user(loggedIn.getUserId()).avatar);
    }

    @Test
    public void aBindThePageCompletesReachesTheListenerAndTheRows() throws JSONException {
        loginAsGuest();
        List<String> bound = new ArrayList<String>();
        NPSDKHelper.bindAccount(activity, new NPBindAccountListener() {
            @Override
            public void bindSuccess(String userInfo) {
                bound.add(userInfo);
            }

            @Override
            public void bindFail(String msg) {
                bound.add("fail " + msg);
            }
        });
        NeBindAccountActivity screen = started(NeBindAccountActivity.class);
        String unbound = ResourceUtils.getString(screen, "ne_sh_bind_state_unbind");
        // Three rows, all unbound before any bind. rows() also waits for the list to be filled.
        assertEquals(Arrays.asList(unbound, unbound, unbound), rows(screen, 3));

        // Row 1 opens a page of type "email". Row 0 opens the bind page for "mobile" in the user
        // center scene, and that intent is the one taken further.
        click(row(screen, 1).findViewById(ResourceUtils.getResourceId(screen, "item")));
        assertEquals("email", shadowOf(screen).getNextStartedActivityForResult().intent.getStringExtra("type"));
        click(row(screen, 0).findViewById(ResourceUtils.getResourceId(screen, "item")));
        Intent bindPage = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(NPConst.BIND_ACCOUNT_URL, bindPage.getStringExtra("url"));
        assertEquals("mobile", bindPage.getStringExtra("type"));
        assertEquals(NPConst.Scene.USER_CENTER, bindPage.getStringExtra("scene"));
        NeWebViewActivity page = Robolectric.buildActivity(NeWebViewActivity.class, bindPage).setup().get();
        // Takes the JavaScript bridge that the page registered as "BoltrendJSAPI" and calls it as
        // the page's own script would.
        BoltrendJSAPI api = (BoltrendJSAPI) shadowOf((WebView) page.findViewById(
                ResourceUtils.getResourceId(page, "ne_sh_webview"))).getJavascriptInterface("BoltrendJSAPI");
        // The "auth" config supplies the userId and ticket with which the server accepts the
        // mobile bind. bindFromPage returns true when the bind is accepted.
        JSONObject auth = new JSONObject(api.getConfig("{\"key\":\"auth\"}"));
        assertTrue(server.bindFromPage(auth.getLong("userId"), auth.getString("ticket"), "mobile", "13800001111"));
        // bindAccountComplete finishes the page. Its result and intent are then handed to the bind
        // screen as the activity result.
        api.bindAccountComplete("{}");
        assertTrue(page.isFinishing());
        shadowOf(screen).receiveResult(bindPage, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());

        // The listener hears one JSON with the user's id and bindType 1 for the mobile bind, and
        // AppConfig records that guest uid as bound.
        assertEquals("[{\"userId\":" + loggedIn.getUserId() + ",\"bindType\":1}]", bound.toString());
        assertEquals(loggedIn.getUserId(), AppConfig.getBoundGuestUid(activity));
        // The bind screen refreshes its rows asynchronously. Once row 0 shows the number it no
        // longer reacts to clicks.
        Replies.await(() -> rows(screen, 3).get(0).equals("13800001111"));
        assertFalse(row(screen, 0).findViewById(ResourceUtils.getResourceId(screen, "item")).hasOnClickListeners());
        NPSDKHelper.enterUserCenter(activity);
        NeProfileActivity profile = started(NeProfileActivity.class);
        assertEquals(View.GONE, profile.findViewById(ResourceUtils.getResourceId(profile, "reming")).getVisibility());
    }

    @Test
    public void aWeChatBindAsksWeChatWhichIsNotInstalledHere() {
        loginAsGuest();
        NPSDKHelper.bindAccount(activity, null);
        NeBindAccountActivity screen = started(NeBindAccountActivity.class);
        // Called only to wait until all three rows are filled, so that row 2 exists before it is
        // clicked.
        rows(screen, 3);

        click(row(screen, 2).findViewById(ResourceUtils.getResourceId(screen, "item")));

        // WeChat is not installed under Robolectric, so the tap shows the not-installed toast and
        // starts no screen.
        assertEquals(ResourceUtils.getString(screen, "toastmsg_wechatlogin_notinstalled"), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void withoutALoginTheUserCenterAndTheBindScreenAreRefused() {
        String notLoggedIn = ResourceUtils.getString(activity, "toastmsg_user_notlogin");
        NPSDKHelper.enterUserCenter(activity);
        assertEquals(notLoggedIn, ShadowToast.getTextOfLatestToast());
        // Each entry point is checked on its own toast, so the previous one is cleared before the
        // next call.
        ShadowToast.reset();
        NPSDKHelper.showUserCenter(activity);
        assertEquals(notLoggedIn, ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        NPSDKHelper.bindAccount(activity, null);
        assertEquals(notLoggedIn, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void switchingAccountOrAnInvalidTokenClosesTheUserCenter() {
        loginAsGuest();
        NPSDKHelper.enterUserCenter(activity);
        NeProfileActivity profile = started(NeProfileActivity.class);
        NPSDKHelper.switchAccount(activity);
        // Idling the main looper runs whatever switchAccount queued. After that the open profile
        // must be finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(profile.isFinishing());

        heard.clear();
        // Logs in again by tapping the first login type in the reopened login window, so that a
        // new session exists whose token can be invalidated.
        click(((ViewGroup) view(shown("NeLoginFragment"), "login_types")).getChildAt(0));
        Replies.await(() -> heard.contains("loginSuccess"));
        NPSDKHelper.enterUserCenter(activity);
        profile = started(NeProfileActivity.class);
        // Ending the user's sessions on the server makes the next heartbeat find the token
        // invalid. Idling the clock lets that heartbeat run, and confirming the resulting tip
        // closes the profile.
        server.endSessions(loggedIn.getUserId());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5)); // the next heartbeat
        click(view(shown(NeTokenInvalidTipFragment.class.getName()), "confirm"));
        assertTrue(profile.isFinishing());
    }

    /** The screen that the game activity started last, of that type, set up as the system would. */
    private <T extends Activity> T started(Class<T> type) {
        // Asserts that the next started intent targets the expected class before creating and
        // setting up that screen from it.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static String text(Activity screen, String id) {
        return ((TextView) screen.findViewById(ResourceUtils.getResourceId(screen, id))).getText().toString();
    }

    /**
     * Reads the grid adapter's items in display order. They are Integer item codes, printed like
     * "[1, 3, 2, 4, 6]".
     */
    private static List<Integer> items(NeProfileActivity profile) {
        GridView grid = profile.findViewById(ResourceUtils.getResourceId(profile, "gridView"));
        List<Integer> items = new ArrayList<Integer>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            items.add((Integer) grid.getAdapter().getItem(i));
        }
        return items;
    }

    private static View row(NeBindAccountActivity screen, int position) {
        ListView list = screen.findViewById(ResourceUtils.getResourceId(screen, "bind_list"));
        // Asks the adapter for a freshly inflated row with no view to recycle. Its click listeners
        // are still the ones the adapter sets, so tapping it acts like tapping the row on screen.
        return list.getAdapter().getView(position, null, list);
    }

    /** The bind state each row shows, once the stand-in's answer filled the count rows. */
    private static List<String> rows(NeBindAccountActivity screen, int count) {
        ListView list = screen.findViewById(ResourceUtils.getResourceId(screen, "bind_list"));
        // Waits until the list holds exactly count rows before reading any, because the bind
        // states arrive asynchronously.
        Replies.await(() -> list.getAdapter().getCount() == count);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < count; i++) {
            rows.add(((TextView) row(screen, i).findViewById(ResourceUtils.getResourceId(screen, "bind"))).getText().toString());
        }
        return rows;
    }

    /** Opens personal info from the profile and its avatar chooser, once the avatars arrived. */
    private NePersonalInfoActivity openAvatars(NeProfileActivity profile) {
        click(profile.findViewById(ResourceUtils.getResourceId(profile, "user_profile")));
        Intent intent = shadowOf(profile).getNextStartedActivityForResult().intent;
        NePersonalInfoActivity info = Robolectric.buildActivity(NePersonalInfoActivity.class, intent).setup().get();
        click(info.findViewById(ResourceUtils.getResourceId(info, "change_user_icon")));
        // The chooser's grid gets its adapter only once the avatar list has arrived, so callers
        // can use the grid as soon as this returns.
        Replies.await(() -> ((GridView) chooser(info).findViewById(
                ResourceUtils.getResourceId(info, "select_user_icon_grid_view"))).getAdapter() != null);
        return info;
    }

    private static Dialog chooser(NePersonalInfoActivity info) {
        // Scans every dialog shown so far and returns the first one that holds the avatar grid. If
        // none does, it throws AssertionError.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.findViewById(ResourceUtils.getResourceId(info, "select_user_icon_grid_view")) != null) {
                return dialog;
            }
        }
        throw new AssertionError("no avatar chooser");
    }

    /** Taps the profile's item and gives the intent of the screen it opened. */
    private Intent clickItem(NeProfileActivity profile, int item) {
        GridView grid = profile.findViewById(ResourceUtils.getResourceId(profile, "gridView"));
        // The position comes from items(). For [1, 3, 2, 4, 6], item 2 sits at position 2, and
        // that row's "btn" is the view that gets tapped.
        View row = grid.getAdapter().getView(items(profile).indexOf(item), null, grid);
        click(row.findViewById(ResourceUtils.getResourceId(profile, "btn")));
        return shadowOf(profile).getNextStartedActivity();
    }
}
