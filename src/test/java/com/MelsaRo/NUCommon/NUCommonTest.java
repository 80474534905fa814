/*
 * Drives NUCommon.ProcessRequest with maps that hold an event name and its arguments, then checks
 * which calls reached NEOnlineHelper, read back as string arrays from its static calls list. Each
 * of the three submit events becomes one setData call carrying the event name and the value. An
 * unknown event adds nothing, so four requests leave three records. callCommonApi instead passes
 * the apiName and a JSON string holding the role and version.
 */
package com.MelsaRo.NUCommon;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.netease.nusdk.helper.NEOnlineHelper;
import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class NUCommonTest {

    private final NUCommon common = new NUCommon();

    @Before
    public void setUp() {
        // calls is static, so clearing it keeps records from earlier tests out of the indices
        // asserted below.
        NEOnlineHelper.calls.clear();
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
    }

    /**
     * Builds the raw map ProcessRequest takes, with the event under "event" plus one argument
     * under key.
     */
    private static Map request(String event, String key, String value) {
        Map inputs = new HashMap();
        inputs.put("event", event);
        inputs.put(key, value);
        return inputs;
    }

    @Test
    public void submitsHandTheirValueUnderTheirOwnKey() {
        common.ProcessRequest(1, request("submitEvent", "value", "{\"e\":1}"));
        common.ProcessRequest(2, request("submitReg", "value", "reg"));
        common.ProcessRequest(3, request("submitLogin", "value", "login"));
        common.ProcessRequest(4, request("unknown", "value", "x"));

        assertEquals(3, NEOnlineHelper.calls.size());
        assertArrayEquals(new String[]{"setData", "submitEvent", "{\"e\":1}"}, NEOnlineHelper.calls.get(0));
        assertArrayEquals(new String[]{"setData", "submitReg", "reg"}, NEOnlineHelper.calls.get(1));
        assertArrayEquals(new String[]{"setData", "submitLogin", "login"}, NEOnlineHelper.calls.get(2));
    }

    @Test
    public void callCommonApiSendsTheRoleAndVersion() throws Exception {
        Map inputs = request("callCommonApi", "apiName", "openForum");
        inputs.put("gameRoleId", "role-9");
        inputs.put("gameVersion", "2.3.1");
        common.ProcessRequest(5, inputs);

        String[] call = NEOnlineHelper.calls.get(0);
        assertEquals("callCommonApi", call[0]);
        assertEquals("openForum", call[1]);
        JSONObject params = new JSONObject(call[2]);
        assertEquals("role-9", params.getString("gameRoleId"));
        assertEquals("2.3.1", params.getString("gameVersion"));
    }
}
