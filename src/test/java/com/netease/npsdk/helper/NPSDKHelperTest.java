/*
 * Checks NPSDKHelper's init, login and real-name paths against the server held by SdkTestCase. The
 * login UI is driven by clicking views inside the fragments it shows, and results are read from
 * the listener's heard list.
 */
package com.netease.npsdk.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.datatracking.DTSDK;
import com.netease.npsdk.base.NPConst;
import com.netease.npsdk.base.NeActivityLifecycleCallbacks;
import com.netease.npsdk.sh.heartbeat.AntiAddictionCenter;
import com.netease.npsdk.sh.file.SPManager;
import com.netease.npsdk.sh.tool.AccountUtil;
import com.netease.npsdk.usercenter.info.UserInfo;
import com.netease.npsdk.utils.GuestAccountUtils;
import com.netease.npsdk.utils.ResourceUtils;
import com.reyun.tracking.sdk.Tracking;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import standin.Replies;
import standin.SdkServer;

public class NPSDKHelperTest extends SdkTestCase {
    @Test
    public void initBuildsTheUrlsAndStartsTheTrackers() {
        assertEquals("http://dev.api.payserver.example/payserver/fs/service", NPConst.REQUEST_SERVER_URL);
        assertTrue(DTSDK.calls.stream().anyMatch(call -> call[0].equals("initSDK")));
        assertTrue(Tracking.calls.stream().anyMatch(call -> call[0].startsWith("init")));
        assertEquals(NPConst.NPSDK_VERSION, NPSDKHelper.getSdkVersion());
        List<?> callbacks = ReflectionHelpers.getField(activity.getApplication(), "mActivityLifecycleCallbacks");
        assertTrue(callbacks.stream().anyMatch(callback -> callback instanceof NeActivityLifecycleCallbacks));
    }

    @Test
    public void aFirstGuestLoginGoesThroughTheAgreementAndTheLoginWindow() {
        // The server creates new users as adults, so the guest made below is adult.
        server.settings.newUsersAdult = true;

        NPSDKHelper.login(activity, listener);
        // Tapping agree must store the server's agreement version before the login window appears.
        click(view(shown("NeUserAgreementSureFragment"), "btn_agree"));
        assertEquals(server.settings.agreementVersion, SPManager.getUserAgreement(activity));

        ViewGroup ways = (ViewGroup) view(shown("NeLoginFragment"), "login_types");
        // Child 0 of the login ways is the guest button, and the login completes asynchronously,
        // so the test waits for it.
        click(ways.getChildAt(0));
        Replies.await(() -> !heard.isEmpty());

        assertEquals("[loginSuccess]", heard.toString());
        assertTrue(AntiAddictionCenter.instance().isUserOnlineReqSuccess());
        SdkServer.User user = server.user(loggedIn.getUserId());
        assertNotNull(user);
        assertEquals(user.name, loggedIn.getUserName());
        assertEquals(loggedIn.getSessionId(), UserInfo.getSessionId());
        // The guest token is the user id and session id joined by a comma, such as 12,abc for user
        // 12 with session abc.
        assertEquals(user.id + "," + loggedIn.getSessionId(), GuestAccountUtils.readGuestToken(activity));
        assertEquals(String.valueOf(user.id), AccountUtil.getGuestAccount(activity));
        assertTrue(AccountUtil.loadAccount(activity));
        // The welcome toast uses a custom view whose welcome_title shows the user name.
        TextView welcome = ShadowToast.getLatestToast().getView()
                .findViewById(ResourceUtils.getResourceId(activity, "welcome_title"));
        assertEquals(user.name, welcome.getText().toString());
        assertTrue(NPSDKHelper.isRealnameVerified(activity));
        assertTrue(NPSDKHelper.canPurchase());
    }

    @Test
    public void cancellingTheAgreementFailsTheLogin() {
        NPSDKHelper.login(activity, listener);
        // Cancelling the agreement reports cancle_user_protocol and never shows the login window.
        click(view(shown("NeUserAgreementSureFragment"), "btn_cancle"));

        assertEquals("[loginFail cancle_user_protocol]", heard.toString());
        assertNull(activity.getFragmentManager().findFragmentByTag("NeLoginFragment"));
    }

    @Test
    public void aFailedInitConfigFailsTheLogin() {
        // A closedMessage from the server makes the init config fail, so login reports INIT_FAIL.
        server.settings.closedMessage = "Down for maintenance";

        NPSDKHelper.login(activity, listener);
        Replies.await(() -> !heard.isEmpty());

        assertEquals("[loginFail " + NPConst.INIT_FAIL + "]", heard.toString());
    }

    @Test
    public void withoutALoginTheRealNameStateIsFalseWithAToast() {
        assertFalse(NPSDKHelper.isRealnameVerified(activity));
        assertEquals(ResourceUtils.getString(activity, "toastmsg_user_notlogin"), ShadowToast.getTextOfLatestToast());
    }
}
