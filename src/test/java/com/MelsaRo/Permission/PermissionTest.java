/*
 * Exercises Permission through ProcessRequest and through the activity's
 * onRequestPermissionsResult. Each answer is read from the last message UnityPlayer recorded for
 * the "Permission" target, as JSON with result and msgid. The msgid passed to ProcessRequest
 * doubles as the requestCode of the system prompt, which matches a later result back to it.
 * Permissions are granted on the Robolectric application shadow, and the rationale flags on the
 * package manager shadow decide how a denial is classified.
 */
package com.MelsaRo.Permission;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.HashMap;
import java.util.Map;

import xd.app.GlobalManager;

@RunWith(RobolectricTestRunner.class)
public class PermissionTest {

    private static final String CAMERA = Manifest.permission.CAMERA;
    private static final String MIC = Manifest.permission.RECORD_AUDIO;

    private UnityPlayerActivity activity;
    private Permission permission;

    @Before
    public void setUp() {
        // sentMessages is static, so it is emptied to keep lastReply from reading an earlier
        // test's message.
        UnityPlayer.sentMessages.clear();
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        permission = new Permission();
        // Registers with GlobalManager's event manager before each test. The result tests call
        // only the activity and still expect a reply from Permission.
        permission.Regist(GlobalManager.GetEventManager());
    }

    private static Map request(String action, String permissions) {
        Map inputs = new HashMap();
        inputs.put("action", action);
        inputs.put("permissions", permissions);
        return inputs;
    }

    /**
     * Takes the newest message, checks that it went to the Permission target and parses its third
     * element, the payload.
     */
    private static JSONObject lastReply() throws Exception {
        String[] message = UnityPlayer.sentMessages.get(UnityPlayer.sentMessages.size() - 1);
        assertEquals("Permission", message[0]);
        return new JSONObject(message[2]);
    }

    private void grant(String... permissions) {
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    @Test
    public void requestAsksForMissingPermissionsAndAnswersFromTheResultEvent() throws Exception {
        grant(CAMERA);
        // CAMERA is already held, so only MIC is asked for, under request code 7, and nothing is
        // replied until the result arrives.
        permission.ProcessRequest(7, request("request", CAMERA + "," + MIC));

        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{MIC}, asked.requestedPermissions);
        assertEquals(7, asked.requestCode);
        assertEquals(0, UnityPlayer.sentMessages.size());

        grant(MIC);
        activity.onRequestPermissionsResult(7, new String[]{MIC}, new int[]{PackageManager.PERMISSION_GRANTED});
        JSONObject reply = lastReply();
        assertEquals("granted", reply.getString("result"));
        assertEquals(7, reply.getInt("msgid"));
    }

    @Test
    public void resultEventTellsRetryableFromFinalDenials() throws Exception {
        int denied = PackageManager.PERMISSION_DENIED;
        // MIC is marked as still askable and CAMERA as denied for good.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(MIC, true);
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, false);

        // Both are denied, but MIC may be asked again, so the answer is requesting.
        activity.onRequestPermissionsResult(3, new String[]{CAMERA, MIC}, new int[]{denied, denied});
        assertEquals("requesting", lastReply().getString("result"));

        // Only CAMERA is denied and no rationale is left, so the answer is request_fail with
        // request code 4 as msgid.
        activity.onRequestPermissionsResult(4, new String[]{CAMERA}, new int[]{denied});
        assertEquals("request_fail", lastReply().getString("result"));
        assertEquals(4, lastReply().getInt("msgid"));

        // An empty result holds no denials and counts as granted.
        activity.onRequestPermissionsResult(5, new String[0], new int[0]);
        assertEquals("granted", lastReply().getString("result"));
    }

    @Test
    public void requestAnswersAtOnceWhenAllAreHeld() throws Exception {
        grant(CAMERA, MIC);
        // Everything is already held, so no prompt is raised and granted comes back at once.
        permission.ProcessRequest(8, request("request", CAMERA + "," + MIC));

        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertEquals("granted", lastReply().getString("result"));
    }

    @Test
    public void checkNeverPromptsAndForceAsksForEveryListedPermission() throws Exception {
        grant(CAMERA);
        permission.ProcessRequest(1, request("check", CAMERA));
        assertEquals("granted", lastReply().getString("result"));
        // check only reports: with MIC missing it answers requesting but never shows a prompt.
        permission.ProcessRequest(2, request("check", CAMERA + "," + MIC));
        assertEquals("requesting", lastReply().getString("result"));
        assertNull(shadowOf(activity).getLastRequestedPermission());

        // force asks for every listed permission, including CAMERA, which is already held.
        permission.ProcessRequest(9, request("force", CAMERA + "," + MIC));
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{CAMERA, MIC}, asked.requestedPermissions);
        assertEquals(9, asked.requestCode);
    }

    @Test
    public void settingOpensTheAppDetailsPage() throws Exception {
        // setting needs no permissions. It opens the app details page addressed by a package: URI
        // and replies setting.
        permission.ProcessRequest(6, request("setting", null));

        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, opened.getAction());
        assertEquals("package:" + activity.getPackageName(), opened.getData().toString());
        assertEquals("setting", lastReply().getString("result"));
    }
}
