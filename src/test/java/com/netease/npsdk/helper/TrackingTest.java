/*
 * Tests how NPSDKHelper forwards the game's tracking calls and role data, and how the float view
 * and broadcast receivers follow login, exit and the activity's lifecycle. Tracker output is read
 * from the static call logs kept by Tracking and DTSDK, where each call is a String array of its
 * name followed by its values. reyun flattens the Tracking log into one comparable string, and
 * event pulls the JSON out of a named DTSDK event. Whether the float view is present is checked by
 * finding its id in the activity, so null means it was taken down.
 */
package com.netease.npsdk.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.netease.datatracking.DTSDK;
import com.netease.npsdk.sh.profile.NeProfileActivity;
import com.netease.npsdk.usercenter.NPRoleInfo;
import com.netease.npsdk.usercenter.NPSubmitRoleListener;
import com.netease.npsdk.utils.IUtils;
import com.netease.npsdk.utils.ResourceUtils;
import com.reyun.tracking.sdk.Tracking;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.Replies;

public class TrackingTest extends SdkTestCase {

    @Test
    public void theGamesTrackCallsReachTheTrackersWithTheirValues() throws JSONException {
        // setUp's init may already have recorded calls, so clearing again leaves only the calls
        // made by this test.
        Tracking.calls.clear();
        NPSDKHelper.trackRegister("phone", "10001");
        NPSDKHelper.trackLogin("10001");
        NPSDKHelper.trackCreateOrder("cp-1", "CNY", 6f, Collections.singletonMap("item", "gem"));
        NPSDKHelper.trackPurchase("cp-1", "ne-9", "CNY", 6f, null);
        NPSDKHelper.trackEvent("stage_clear", new JSONObject().put("stage", 3));
        // A null JSONObject produces a setEvent entry with the event name and no values, as the
        // expected string shows.
        NPSDKHelper.trackEvent("tutorial_done", null);
        NPSDKHelper.trackCreateRole(new JSONObject().put("roleId", "r1"));
        NPSDKHelper.trackSubmitRole(new JSONObject().put("roleLevel", 12));

        // Register, login, order and payment map to dedicated Reyun calls, while create and submit
        // role go through setEvent under fixed event names. The float amount prints as 6.0, and
        // map or JSON values print in {key=value} form.
        assertEquals("[setRegisterWithAccountID 10001, setLoginSuccessBusiness 10001, setOrder cp-1 CNY 6.0, "
                + "setPayment cp-1 ne-9 CNY 6.0, setEvent stage_clear {stage=3}, setEvent tutorial_done, "
                + "setEvent create_gamerole {roleId=r1}, setEvent set_role_data {roleLevel=12}]", reyun());
    }

    @Test
    public void theSdksEventsCarryTheCommonParametersAndTheUsersIdsAfterLogin() throws JSONException {
        // Started again as in a new process, where initThirdParty comes before anything else.
        IUtils.context = null;
        NPSDKHelper.initThirdParty(activity);
        NPSDKHelper.init(activity);
        // This login follows the second init, so the login event below is recorded with the
        // parameters that init set up.
        loginAsGuest();

        JSONObject initial = event("_np_initial");
        assertEquals(1001, initial.getLong("appid"));
        assertEquals(2001, initial.getLong("sub_channel"));
        assertEquals(NPSDKHelper.getSdkVersion(), initial.getString("np_ver"));

        JSONObject login = event("_np_login_visitor_true");
        // openid carries the numeric user id, and usertag is the same id with the prefix "u". For
        // example, id 42 gives "u42".
        assertEquals(loggedIn.getUserId(), login.getLong("openid"));
        assertEquals("u" + loggedIn.getUserId(), login.getString("usertag"));
        assertEquals(1001, login.getLong("appid"));
        assertEquals(1, login.getInt("new_user"));
    }

    @Test
    public void submitRoleInfoStoresTheRoleForTheUser() {
        List<String> results = new ArrayList<String>();
        NPSubmitRoleListener roleListener = new NPSubmitRoleListener() {
            @Override
            public void submitSuccess() {
                results.add("success");
            }

            @Override
            public void submitFail(String msg) {
                results.add("fail " + msg);
            }
        };
        NPSDKHelper.submitRoleInfo(activity, role("r1", "s1"), roleListener);
        // Without a login the listener fails before this line returns, with no waiting, so the
        // not-logged-in path answers synchronously.
        assertEquals("[fail " + ResourceUtils.getString(activity, "toastmsg_user_notlogin") + "]", results.toString());

        loginAsGuest();
        results.clear();
        NPSDKHelper.submitRoleInfo(activity, role("r1", "s1"), roleListener);
        // Once logged in, the answer comes back asynchronously, so each submit waits for its own
        // result before the next one is sent.
        Replies.await(() -> results.size() == 1);
        // An empty serverId is refused with the message asserted below, and r2 is never stored for
        // the user.
        NPSDKHelper.submitRoleInfo(activity, role("r2", ""), roleListener);
        Replies.await(() -> results.size() == 2);

        assertEquals("[success, fail A role needs its roleId and serverId]", results.toString());
        // Only r1 reaches the server, and it is stored under its roleId together with the name and
        // level from role().
        assertEquals("[r1]", server.user(loggedIn.getUserId()).roles.keySet().toString());
        assertEquals("Hero", server.user(loggedIn.getUserId()).roles.get("r1").optString("roleName"));
        assertEquals(30, server.user(loggedIn.getUserId()).roles.get("r1").optInt("roleLevel"));
    }

    @Test
    public void theFloatViewShowsOverTheGameAndOpensTheUserCenter() {
        loginAsGuest();
        NPSDKHelper.showFloatView(activity);
        View floatView = floatView();
        click(floatView);
        // A click on the float view starts NeProfileActivity, which the shadow records as the next
        // started intent.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(NeProfileActivity.class.getName(), opened.getComponent().getClassName());

        // onPause and onStop remove the float view and onResume puts it back. After hideFloatView,
        // however, onResume no longer restores it, so the hide outlasts later resumes.
        NPSDKHelper.onPause(activity);
        assertNull(floatView());
        NPSDKHelper.onResume(activity);
        assertNotNull(floatView());
        NPSDKHelper.onStop(activity);
        assertNull(floatView());
        NPSDKHelper.onResume(activity);
        NPSDKHelper.hideFloatView(activity);
        assertNull(floatView());
        NPSDKHelper.onResume(activity);
        assertNull(floatView());
    }

    @Test
    public void theFloatViewNeedsALoginAndTheConfigsConsent() {
        // Before any login, showFloatView adds nothing.
        NPSDKHelper.showFloatView(activity);
        assertNull(floatView());

        // With floatView set to 0 in the server's settings, the view stays away even after a
        // successful login.
        server.settings.floatView = 0;
        loginAsGuest();
        NPSDKHelper.showFloatView(activity);
        assertNull(floatView());
    }

    @Test
    public void exitRemovesTheFloatViewAndStopsListeningForAChangeOfUser() {
        loginAsGuest();
        NPSDKHelper.showFloatView(activity);
        // Cleared so that only callbacks arriving after exit are counted.
        heard.clear();

        NPSDKHelper.exit(activity);
        // onResume after exit must not bring the float view back.
        NPSDKHelper.onResume(activity);
        // The change-user broadcast after exit reaches no listener, so heard stays empty.
        changeUser();

        assertNull(floatView());
        assertEquals("[]", heard.toString());
    }

    @Test
    public void onDestroyEndsTheTrackersAndTheReceivers() {
        loginAsGuest();
        heard.clear();
        // Cleared so the assertion below sees only what onDestroy recorded.
        Tracking.calls.clear();

        NPSDKHelper.onDestroy(activity);
        changeUser();

        // onDestroy ends Reyun with exactly one exitSdk call, and the change-user broadcast that
        // follows is no longer heard.
        assertEquals("[exitSdk]", reyun());
        assertEquals("[]", heard.toString());
    }

    /** What the user center's change-user button broadcasts. */
    private void changeUser() {
        // setPackage limits delivery to this app's receivers. The action name must match the one
        // the SDK registers for.
        activity.sendBroadcast(new Intent("ChangeUser_1001").setPackage(activity.getPackageName()));
        // Broadcasts are delivered on the main looper, so idling here runs any receiver before the
        // caller checks heard.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View floatView() {
        return activity.findViewById(ResourceUtils.getResourceId(activity, "ne_float_view"));
    }

    private static NPRoleInfo role(String roleId, String serverId) {
        NPRoleInfo role = new NPRoleInfo();
        role.roleId = roleId;
        role.roleName = "Hero";
        role.roleLevel = 30;
        role.serverId = serverId;
        role.serverName = "Server " + serverId;
        return role;
    }

    /** The calls the Reyun stand-in recorded, each as its name and values. */
    private static String reyun() {
        List<String> calls = new ArrayList<String>();
        // Holds the lock on Tracking.calls while iterating, so additions made under the same lock
        // cannot change the list mid-loop.
        synchronized (Tracking.calls) {
            for (String[] call : Tracking.calls) {
                // Each call becomes its name and values joined by spaces, for example "setOrder
                // cp-1 CNY 6.0".
                calls.add(String.join(" ", call));
            }
        }
        return calls.toString();
    }

    /** The JSON that the last DTSDK event of that name carried. */
    private static JSONObject event(String name) throws JSONException {
        String sent = null;
        synchronized (DTSDK.calls) {
            for (String[] call : DTSDK.calls) {
                // The loop keeps overwriting sent, so the last matching event wins. call[2] holds
                // the event's JSON text.
                if (call[0].equals("trackEvent") && call[1].equals(name)) {
                    sent = call[2];
                }
            }
        }
        // Fails with the event's name rather than with a NullPointerException from new
        // JSONObject(null).
        assertFalse("no event " + name, sent == null);
        return new JSONObject(sent);
    }
}
