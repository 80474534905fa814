/*
 * Opens NeWebViewActivity pages from intents and talks to them through the BoltrendJSAPI object
 * registered on their WebView, the same object the page script calls. getConfig answers each key
 * with a string drawn from the login state, the server settings and the intent extras. The other
 * API methods change SDK state, send tracking events or close the page. Customer service opens
 * only for a logged-in user and keeps the third-party agreement separately for each account.
 */
package com.netease.npsdk.common.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.netease.datatracking.DTSDK;
import com.netease.npsdk.base.NPConst;
import com.netease.npsdk.helper.NPSDKHelper;
import com.netease.npsdk.helper.SdkTestCase;
import com.netease.npsdk.sh.login.BoltrendJSAPI;
import com.netease.npsdk.sh.login.NeWebViewActivity;
import com.netease.npsdk.usercenter.info.UserInfo;
import com.netease.npsdk.utils.BoltrendLoginUtils;
import com.netease.npsdk.utils.ResourceUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import standin.Replies;

public class WebPageTest extends SdkTestCase {

    @Test
    public void customerServiceOpensThePageWithTheGamesInfoAndKeepsTheAgreementPerUser() throws JSONException {
        loginAsGuest();
        NPSDKHelper.customerService(activity, "role-7", "2.0.1");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(NPConst.CUSTOMER_SERVICE_URL, intent.getStringExtra("url"));
        NeWebViewActivity page = open(intent);
        // The intent carries the bare URL, while the loaded URL adds customerService=1.
        assertEquals(NPConst.CUSTOMER_SERVICE_URL + "?customerService=1", shadowOf(web(page)).getLastLoadedUrl());

        JSONObject info = new JSONObject(config(page, "customerInfo"));
        assertEquals(UserInfo.getUserTag(), info.getString("userId"));
        assertEquals(NPConst.NPSDK_VERSION, info.getString("sdkVersion"));
        // deviceType joins manufacturer, brand and model with single spaces.
        assertEquals(Build.MANUFACTURER + " " + Build.BRAND + " " + Build.MODEL, info.getString("deviceType"));
        assertEquals("role-7", info.getString("gameRoleId"));
        assertEquals("2.0.1", info.getString("gameVersion"));
        assertEquals(0, info.getInt("isAgree"));
        // thirdPartyAgreement(1) records the agreement for this user without closing the page.
        api(page).thirdPartyAgreement(1);
        assertFalse(page.isFinishing());
        assertEquals(1, new JSONObject(config(page, "customerInfo")).getInt("isAgree"));

        server.addUser("player@mail.example", "secret1");
        NPSDKHelper.switchAccount(activity);
        heard.clear();
        BoltrendLoginUtils.getInstance().onLogin(activity, "player@mail.example", "secret1", 3);
        Replies.await(() -> heard.contains("loginSuccess"));
        NPSDKHelper.customerService(activity, "role-8", "2.0.1");
        NeWebViewActivity second = open(shadowOf(activity).getNextStartedActivity());
        // The new account starts with isAgree 0 again, so the agreement given above belonged to
        // the guest, and declining with 0 closes the page.
        assertEquals(0, new JSONObject(config(second, "customerInfo")).getInt("isAgree"));
        assertEquals("player@mail.example", config(second, "account"));
        api(second).thirdPartyAgreement(0);
        assertTrue(second.isFinishing());
    }

    @Test
    public void withoutALoginCustomerServiceIsAToast() {
        NPSDKHelper.customerService(activity, "role-7", "2.0.1");

        assertEquals(ResourceUtils.getString(activity, "toastmsg_user_notlogin"), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void getConfigAnswersFromTheSdksStateLoggedInOrNot() throws JSONException {
        server.settings.accountCloseFlag = 1;
        server.settings.areaCode = "852";
        NeWebViewActivity before = open(page(NPConst.REGISTER_URL));
        // Before any login, keys that need a user and keys that are unknown all read as an empty
        // string.
        for (String key : new String[]{"realName", "auth", "account", "customerInfo", "unknown"}) {
            assertEquals(key, "", config(before, key));
        }
        assertEquals(NPConst.LANG, config(before, "lang"));
        assertEquals("{\"isTrack\":true}", config(before, "settings"));

        loginAsGuest();
        NeWebViewActivity page = open(page(NPConst.USER_MANNAGE).putExtra("scene", "user_center"));
        // Once a user is logged in, the server's accountCloseFlag and areaCode pass through, the
        // first wrapped in JSON and the second as bare text.
        assertEquals("{\"accountCloseFlag\":1}", config(page, "accountCloseFlag"));
        assertEquals("{\"realNameAuth\":2,\"realAuth\":1,\"realCheckStatus\":0}", config(page, "realName"));
        assertEquals("852", config(page, "areaCode"));
        // auth gives the session id as ticket, and a guest has hasPassword 0 and loginType 5.
        JSONObject auth = new JSONObject(config(page, "auth"));
        assertEquals(loggedIn.getUserId(), auth.getLong("userId"));
        assertEquals(loggedIn.getSessionId(), auth.getString("ticket"));
        assertEquals(0, auth.getInt("hasPassword"));
        assertEquals(5, auth.getInt("loginType"));
        assertEquals("", config(page, "account"));
        // trackEvent takes its scene from the intent's scene extra and its openid from the
        // logged-in user.
        JSONObject event = new JSONObject(config(page, "trackEvent"));
        assertEquals(loggedIn.getUserId(), event.getLong("openid"));
        assertEquals("user_center", event.getString("scene"));
        assertEquals(1001, event.getLong("appid"));
        // Asking for agreementUrl or privacyUrl both returns the server URL and starts a page for
        // it, so each lookup is checked against the next started activity in turn.
        for (String[] document : new String[][]{{"agreementUrl", server.settings.agreementUrl},
                {"privacyUrl", server.settings.privacyUrl}}) {
            assertEquals(document[1], config(page, document[0]));
            assertEquals(document[1], shadowOf(page).getNextStartedActivity().getStringExtra("url"));
        }
    }

    @Test
    public void thePagesCallsReachTheSdk() throws JSONException {
        loginAsGuest();
        NeWebViewActivity page = open(page(NPConst.USER_MANNAGE));

        // resetPwdComplete(1) marks the user as having a password and stops the page from going
        // back in its web history.
        api(page).resetPwdComplete(1);
        assertEquals(1, UserInfo.getHasPswd());
        assertFalse(page.mCanWebGoBack);
        api(page).realNameSubmit(1);
        assertEquals("{\"realNameAuth\":2,\"realAuth\":1,\"realCheckStatus\":1}", config(page, "realName"));
        // setEvent forwards the event name to DTSDK and adds the user's openid to the properties.
        api(page).setEvent("{\"event\":\"_web_bind_open\"}");
        String[] sent = DTSDK.calls.get(DTSDK.calls.size() - 1);
        assertEquals("_web_bind_open", sent[1]);
        assertEquals(loggedIn.getUserId(), new JSONObject(sent[2]).getLong("openid"));
        api(page).closeView("{}");
        assertTrue(page.isFinishing());

        NeWebViewActivity mail = open(page(NPConst.REGISTER_URL));
        // activateAccount hands the link to an ACTION_VIEW intent and finishes the page.
        api(mail).activateAccount("http://mail.example/activate?code=42");
        Intent view = shadowOf(mail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("http://mail.example/activate?code=42"), view.getData());
        assertTrue(mail.isFinishing());
    }

    private Intent page(String url) {
        return new Intent(activity, NeWebViewActivity.class).putExtra("url", url);
    }

    private static NeWebViewActivity open(Intent intent) {
        // setup runs create, start and resume, so the page has its WebView and interface before
        // any call.
        return Robolectric.buildActivity(NeWebViewActivity.class, intent).setup().get();
    }

    private static WebView web(NeWebViewActivity page) {
        return page.findViewById(ResourceUtils.getResourceId(page, "ne_sh_webview"));
    }

    /** What the page reaches as window.BoltrendJSAPI. */
    private static BoltrendJSAPI api(NeWebViewActivity page) {
        return (BoltrendJSAPI) shadowOf(web(page)).getJavascriptInterface("BoltrendJSAPI");
    }

    private static String config(NeWebViewActivity page, String key) {
        // Wraps key in the one-field JSON object that getConfig parses.
        return api(page).getConfig("{\"key\":\"" + key + "\"}");
    }
}
