/*
 * Runs WeChat login, bind and pay end to end on top of SdkTestCase. A click starts WeChat,
 * WeChatDevice.answer delivers WeChat's reply and returns the entry activity that received it, and
 * the SDK then talks to the server held in server. Outcomes are checked through the login
 * listener's heard list, the bind listener's told list, toasts and the server's user records.
 * WeChat's behaviour is set through static fields, which the @After method puts back to their
 * defaults so that one test cannot change the next.
 */
package com.jalrerex.sumikkofarm.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.npsdk.base.LoginConst;
import com.netease.npsdk.base.NPConst;
import com.netease.npsdk.helper.NPPayInfo;
import com.netease.npsdk.helper.NPSDKHelper;
import com.netease.npsdk.helper.SdkTestCase;
import com.netease.npsdk.sh.profile.NeBindAccountActivity;
import com.netease.npsdk.usercenter.NPBindAccountListener;
import com.netease.npsdk.usercenter.info.UserInfo;
import com.netease.npsdk.utils.BoltrendLoginUtils;
import com.netease.npsdk.utils.IUtils;
import com.netease.npsdk.utils.ResourceUtils;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.Replies;
import standin.SdkServer;
import standin.WeChat;
import standin.WeChatDevice;

/**
 * WeChat login, bind and pay with WeChat installed: its answers reach the entry activities through
 * the real open SDK.
 */
public class WeChatTest extends SdkTestCase {
    /**
     * Collects bind results: the user info string on success, or fail followed by the message on
     * failure.
     */
    private final List<String> told = new ArrayList<String>();

    @Before
    public void weChatInstalled() {
        WeChatDevice.install();
    }

    @After
    public void thePlayerAgreesAgain() {
        WeChat.userApproves = true;
        WeChat.payErrCode = BaseResp.ErrCode.ERR_USER_CANCEL;
    }

    @Test
    public void aWeChatLoginMakesTheWeChatUserOnceAndFindsItAfterALogout() throws Exception {
        // Child 3 of the login window's list of ways is the WeChat button.
        click(openLoginWindow().getChildAt(3));
        Activity screen = WeChatDevice.answer();
        assertEquals(WXEntryActivity.class, screen.getClass());
        Replies.await(() -> heard.contains("loginSuccess"));
        SdkServer.User user = server.user(loggedIn.getUserId());
        // The first WeChat login creates a user carrying WeChat's signed-in identity.
        assertEquals(WeChat.signedIn, user.wechat);
        assertEquals(LoginConst.LOGIN_TYPE_WX, UserInfo.getLoginType());
        assertTrue(screen.isFinishing());

        NPSDKHelper.logout(activity);
        heard.clear();
        NPSDKHelper.login(activity, listener);
        // After logout the login window is shown again, and the same WeChat button leads back to
        // the user made above.
        click(((ViewGroup) view(shown("NeLoginFragment"), "login_types")).getChildAt(3));
        WeChatDevice.answer();
        Replies.await(() -> heard.contains("loginSuccess"));
        assertEquals(user.id, loggedIn.getUserId());
    }

    @Test
    public void aRefusedAuthEndsTheLogin() throws Exception {
        // WeChat refuses the authorization, so login fails with the localized failure string,
        // which appears both in the listener and as a toast.
        WeChat.userApproves = false;
        click(openLoginWindow().getChildAt(3));
        Activity screen = WeChatDevice.answer();

        String failed = ResourceUtils.getString(activity, "toastmsg_wechatlogin_fail");
        assertEquals("[loginFail " + failed + "]", heard.toString());
        assertEquals(failed, ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aReturningWeChatUserWhoseSessionEndedLogsInThroughWeChat() throws Exception {
        click(openLoginWindow().getChildAt(3));
        WeChatDevice.answer();
        Replies.await(() -> heard.contains("loginSuccess"));
        long id = loggedIn.getUserId();
        server.endSessions(id);
        // the game starts again
        NPConst.INIT_SUCCESS = false;
        IUtils.setLoginFlag(false);
        UserInfo.setSessionId("");
        heard.clear();

        NPSDKHelper.login(activity, listener);
        // A remembered WeChat login shows SecondLoginFragment. Confirming it goes through WeChat
        // again and returns the same user id, even though the server ended that user's sessions.
        click(view(shown("SecondLoginFragment"), "confirm"));
        WeChatDevice.answer();
        Replies.await(() -> heard.contains("loginSuccess"));
        assertEquals(id, loggedIn.getUserId());
    }

    @Test
    public void theBindScreenBindsWeChatUnlessItIsAnotherUsers() throws Exception {
        loginAsGuest();
        NeBindAccountActivity screen = bindScreen();
        // A guest who binds WeChat hears a JSON payload with its user id and bindType 7.
        Replies.await(() -> told.equals(Arrays.asList("{\"userId\":" + loggedIn.getUserId() + ",\"bindType\":7}")));
        Replies.await(() -> weChatRow(screen).equals(WeChat.signedIn));
        assertEquals(WeChat.signedIn, server.user(loggedIn.getUserId()).wechat);

        NPSDKHelper.logout(activity);
        heard.clear();
        told.clear();
        SdkServer.User other = server.addUser("other@mail.example", "secret");
        // Logs another user in directly by email and password, then tries to bind the same WeChat
        // identity.
        BoltrendLoginUtils.getInstance().onLogin(activity, other.account, other.password, LoginConst.LOGIN_TYPE_EMAIL_PSWD);
        Replies.await(() -> heard.contains("loginSuccess"));
        NeBindAccountActivity otherScreen = bindScreen();
        String failed = ResourceUtils.getString(activity, "ne_sh_account_binding_failed");
        Replies.await(() -> told.contains("fail " + failed));
        assertEquals(failed, ShadowToast.getTextOfLatestToast());
        // The bind is refused with a toast, the other user keeps an empty WeChat field and the row
        // still shows the unbound text.
        assertEquals("", other.wechat);
        assertEquals(ResourceUtils.getString(activity, "ne_sh_bind_state_unbind"), weChatRow(otherScreen));
    }

    @Test
    public void aPaymentAnsweredCancelledOrFailedEndsInPayFail() throws Exception {
        loginAsGuest();
        List<String> payHeard = new ArrayList<String>();
        // Each pass sets WeChat's pay answer first. Both a user cancel and a general error end the
        // payment with code 3 and differ only in the message.
        for (int errCode : new int[]{BaseResp.ErrCode.ERR_USER_CANCEL, BaseResp.ErrCode.ERR_COMM}) {
            WeChat.payErrCode = errCode;
            NPPayInfo order = new NPPayInfo();
            order.orderid = "cp-" + errCode;
            order.productPrice = 648;
            NPSDKHelper.pay(activity, order, (code, msg) -> payHeard.add(code + " " + msg));
            assertTrue(WeChatDevice.answer().isFinishing());
        }
        // Pay callbacks may arrive later, so both are awaited before the order of messages is
        // compared.
        Replies.await(() -> payHeard.size() == 2);
        assertEquals(Arrays.asList("3 pay_cancel", "3 pay_fail"), payHeard);
    }

    /** Opens the bind screen and picks the WeChat row, which WeChat answers. */
    private NeBindAccountActivity bindScreen() throws Exception {
        // Starts the bind flow. Robolectric only records the started activity, so
        // NeBindAccountActivity is then built from that intent.
        NPSDKHelper.bindAccount(activity, new NPBindAccountListener() {
            @Override
            public void bindSuccess(String userInfo) {
                told.add(userInfo);
            }

            @Override
            public void bindFail(String msg) {
                told.add("fail " + msg);
            }
        });
        NeBindAccountActivity screen = Robolectric.buildActivity(NeBindAccountActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        // Waits for all three bind rows to load, then clicks the item view in row 2, the WeChat
        // row, which must hand off to WXEntryActivity.
        Replies.await(() -> bindList(screen).getAdapter().getCount() == 3);
        click(bindList(screen).getAdapter().getView(2, null, bindList(screen)).findViewById(ResourceUtils.getResourceId(screen, "item")));
        assertEquals(WXEntryActivity.class, WeChatDevice.answer().getClass());
        return screen;
    }

    private static ListView bindList(NeBindAccountActivity screen) {
        return screen.findViewById(ResourceUtils.getResourceId(screen, "bind_list"));
    }

    private static String weChatRow(NeBindAccountActivity screen) {
        // Rebuilds row 2 from the adapter to read the current text of its bind label.
        View row = bindList(screen).getAdapter().getView(2, null, bindList(screen));
        return ((TextView) row.findViewById(ResourceUtils.getResourceId(screen, "bind"))).getText().toString();
    }
}
