package com.netease.npsdk.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.datatracking.DTSDK;
import com.netease.npsdk.base.NPConst;
import com.netease.npsdk.base.NPEnvironment;
import com.netease.npsdk.base.NeActivityLifecycleCallbacks;
import com.netease.npsdk.sh.heartbeat.AntiAddictionCenter;
import com.netease.npsdk.sh.file.SPManager;
import com.netease.npsdk.sh.tool.AccountUtil;
import com.netease.npsdk.usercenter.NPLoginListener;
import com.netease.npsdk.usercenter.NPUserInfo;
import com.netease.npsdk.usercenter.info.UserInfo;
import com.netease.npsdk.utils.GuestAccountUtils;
import com.netease.npsdk.utils.IUtils;
import com.netease.npsdk.utils.ResourceUtils;
import com.reyun.tracking.sdk.Tracking;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.Replies;
import standin.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class NPSDKHelperTest {
    private SdkServer server;
    private Activity activity;
    private final List<String> heard = new ArrayList<String>();
    private NPUserInfo loggedIn;

    private final NPLoginListener listener = new NPLoginListener() {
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
            heard.add("logoutSuccess " + code);
        }

        @Override
        public void loginUiClose() {
            heard.add("loginUiClose");
        }
    };

    @Before
    public void setUp() throws IOException {
        server = SdkServer.start();
        server.settings.announcement = "{\"type\":0,\"version\":-1,\"url\":\"\"}";
        NPConst.INIT_SUCCESS = false;
        DTSDK.calls.clear();
        Tracking.calls.clear();
        IUtils.setLoginFlag(false);
        NPEnvironment.getInstance().setServerEnv(NPEnvironment.ServerEnv.DEV);
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        NPSDKHelper.initThirdParty(activity);
        NPSDKHelper.init(activity);
    }

    @After
    public void tearDown() {
        NPSDKHelper.onDestroy(activity);
        server.stop();
    }

    private DialogFragment shown(String tag) {
        Replies.await(() -> activity.getFragmentManager().findFragmentByTag(tag) != null);
        shadowOf(Looper.getMainLooper()).idle();
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
    }

    /** Clicks as a user would: the SDK's windows drop a second click on a view within 600 ms. */
    private void click(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View view(DialogFragment fragment, String id) {
        return fragment.getView().findViewById(ResourceUtils.getResourceId(activity, id));
    }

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
        server.settings.newUsersAdult = true;

        NPSDKHelper.login(activity, listener);
        click(view(shown("NeUserAgreementSureFragment"), "btn_agree"));
        assertEquals(server.settings.agreementVersion, SPManager.getUserAgreement(activity));

        ViewGroup ways = (ViewGroup) view(shown("NeLoginFragment"), "login_types");
        click(ways.getChildAt(0));
        Replies.await(() -> !heard.isEmpty());

        assertEquals("[loginSuccess]", heard.toString());
        assertTrue(AntiAddictionCenter.instance().isUserOnlineReqSuccess());
        SdkServer.User user = server.user(loggedIn.getUserId());
        assertNotNull(user);
        assertEquals(user.name, loggedIn.getUserName());
        assertEquals(loggedIn.getSessionId(), UserInfo.getSessionId());
        assertEquals(user.id + "," + loggedIn.getSessionId(), GuestAccountUtils.readGuestToken(activity));
        assertEquals(String.valueOf(user.id), AccountUtil.getGuestAccount(activity));
        assertTrue(AccountUtil.loadAccount(activity));
        TextView welcome = ShadowToast.getLatestToast().getView()
                .findViewById(ResourceUtils.getResourceId(activity, "welcome_title"));
        assertEquals(user.name, welcome.getText().toString());
        assertTrue(NPSDKHelper.isRealnameVerified(activity));
        assertTrue(NPSDKHelper.canPurchase());
    }

    @Test
    public void cancellingTheAgreementFailsTheLogin() {
        NPSDKHelper.login(activity, listener);
        click(view(shown("NeUserAgreementSureFragment"), "btn_cancle"));

        assertEquals("[loginFail cancle_user_protocol]", heard.toString());
        assertNull(activity.getFragmentManager().findFragmentByTag("NeLoginFragment"));
    }

    @Test
    public void aFailedInitConfigFailsTheLogin() {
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
