/*
 * Checks that LoginInfo.initLoginConfig fetches the init settings from a local SdkServer and
 * spreads them into LoginInfo's static fields, WXfg's ids, the NPConst flags and the tips files.
 * Each test first fills server.settings, then calls initLoginConfig, which blocks until the init
 * callback has answered. setUp must choose the DEV environment and initialise NPConst and IUtils
 * before any init runs, and tearDown stops the server that setUp started for that test. Because
 * the results live in static fields, each assertion reads what the init call in the same test left
 * behind.
 */
package com.netease.npsdk.sh.login.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.netease.npsdk.base.NPConst;
import com.netease.npsdk.base.NPEnvironment;
import com.netease.npsdk.pay.channel.WXfg;
import com.netease.npsdk.sh.login.callback.NeInitCallBack;
import com.netease.npsdk.sh.realname.TipsProperties;
import com.netease.npsdk.sh.tool.TipPropertiesUtils;
import com.netease.npsdk.utils.IUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;

import standin.Replies;
import standin.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class LoginInfoTest {
    private static final String HEADER = "realname_register_tips_header";
    private SdkServer server;
    private Application app;
    /**
     * Set by the init callback and polled by initLoginConfig. Null means no callback has fired
     * yet, which is why it is cleared before every call.
     */
    private String outcome;

    @Before
    public void setUp() throws IOException {
        server = SdkServer.start();
        // The environment is chosen before NPConst.init and IUtils.init run, so whatever they set
        // up already sees DEV.
        NPEnvironment.getInstance().setServerEnv(NPEnvironment.ServerEnv.DEV);
        NPConst.init();
        app = RuntimeEnvironment.getApplication();
        IUtils.init(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Runs the real init and turns its callback into a return value: "success" from onInitSuccess,
     * or otherwise the reason passed to onInitFail. Replies.await keeps polling until one of the
     * two has fired.
     */
    private String initLoginConfig() {
        outcome = null;
        LoginInfo.initLoginConfig(app, new NeInitCallBack() {
            @Override
            public void onInitSuccess() {
                outcome = "success";
            }

            @Override
            public void onInitFail(String reason) {
                outcome = reason;
            }
        });
        Replies.await(() -> outcome != null);
        return outcome;
    }

    @Test
    public void theServersSettingsArriveAndItsNewerTipsAreDownloaded() {
        server.settings.tips.put(HEADER, "Header from the server");
        // The announcement arrives as a JSON string, and its fields come back below one by one:
        // type 2, version 9 and the url.
        server.settings.announcement = "{\"type\":2,\"version\":9,\"url\":\"http://dev.web.sdkhost.example/n9\"}";

        assertEquals("success", initLoginConfig());

        assertTrue(NPConst.INIT_SUCCESS);
        // The server offers four login types, and the one at index 3 has type 7.
        assertEquals(4, LoginInfo.mListLoginTypes.size());
        LoginType wechat = LoginInfo.mListLoginTypes.get(3);
        assertEquals(7, wechat.getType());
        assertEquals(1, LoginInfo.mListPayTypes.size());
        assertEquals(5, LoginInfo.mListPayTypes.get(0).getType());
        assertTrue(LoginInfo.canPay);
        // While a pay type is configured, WXfg takes its ids from the pay settings. The next test
        // covers the other source.
        assertEquals("wx-pay-app", WXfg.APPID);
        assertEquals("mch-1001", WXfg.MCHID);
        assertEquals(3, LoginInfo.mAgreeMentVersion);
        assertEquals(server.settings.agreementUrl, LoginInfo.mAgreeMentUrl);
        assertEquals(server.settings.privacyUrl, LoginInfo.mPrivacyUrl);
        assertEquals(2, LoginInfo.mPrivacyVersion);
        assertEquals(server.settings.underAgeUrl, LoginInfo.mUnderAgeUrl);
        assertEquals(2, LoginInfo.mAnnouncementType);
        assertEquals(9, LoginInfo.mAnnouncementVersion);
        assertEquals("http://dev.web.sdkhost.example/n9", LoginInfo.mAnnouncementUrl);
        assertEquals(3, LoginInfo.mInterval);
        assertEquals("zh_CN,en", LoginInfo.tipsLang);
        assertTrue(LoginInfo.agreementShowFlagOpen());
        assertTrue(LoginInfo.antiAddictionOpen());

        // Version 2 and a written tips/en/tips.prop show that the newer tips were fetched. The
        // server's header then replaces the default text, while keys the server did not send, such
        // as the ${userTag} format, are still present.
        assertEquals(2, TipPropertiesUtils.getDownloadFileVersion());
        assertTrue(new File(app.getFilesDir(), "tips/en/tips.prop").exists());
        assertEquals("Header from the server", TipsProperties.getProperty(HEADER));
        assertTrue(TipsProperties.getProperty("realname_timeup_no_format").contains("${userTag}"));
    }

    @Test
    public void withoutWeChatPayTheWeChatIdsComeFromLoginTypeSeven() {
        // With no pay types, canPay stays false, and WXfg's APPID and APP_SECRET are filled from
        // login type seven instead.
        server.settings.payTypes.clear();

        assertEquals("success", initLoginConfig());

        assertFalse(LoginInfo.canPay);
        assertEquals("wx-login-app", WXfg.APPID);
        assertEquals("wx-login-secret", WXfg.APP_SECRET);
    }

    @Test
    public void tipsNoNewerThanTheDefaultAreNotDownloaded() {
        // The server's tips version equals the default, so it is not newer. The download version
        // stays 0 and the header keeps its default "Real-name registration", even though the
        // server would send a different one.
        server.settings.tipsVersion = TipPropertiesUtils.getDefaultFileVersion();
        server.settings.tips.put(HEADER, "Header from the server");

        assertEquals("success", initLoginConfig());

        assertEquals(0, TipPropertiesUtils.getDownloadFileVersion());
        assertEquals("Real-name registration", TipsProperties.getProperty(HEADER));
    }

    @Test
    public void anUnreachableServerFailsTheInit() {
        // Sets port 1 as the HTTP proxy port so the request cannot reach the server. Init then
        // reports NPConst.INIT_FAIL as its reason and leaves INIT_SUCCESS false.
        System.setProperty("http.proxyPort", "1");
        assertEquals(NPConst.INIT_FAIL, initLoginConfig());
        assertFalse(NPConst.INIT_SUCCESS);
    }
}
