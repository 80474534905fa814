/*
 * Tests NPSDKHelper's pay, recharge and gift-code paths against SdkServer. It covers the login
 * check, the anti-addiction limits for minors, the pay-type chooser, order placement, tracking and
 * the pay receiver's lifecycle. Most tests first log in a verified user of a chosen age through
 * the email window, then call the SDK and wait on payHeard, the one list both listeners append to.
 * The WeChat step ends with the not-installed message here, so a PAY_WECHAT_PREPAY_FAIL entry
 * marks an order that passed every check and was stored on the server.
 */
package com.netease.npsdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.graphics.Color;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.datatracking.DTSDK;
import com.netease.npsdk.base.NPConst;
import com.netease.npsdk.helper.NPInfoListener;
import com.netease.npsdk.helper.NPPayInfo;
import com.netease.npsdk.helper.NPSDKHelper;
import com.netease.npsdk.helper.SdkTestCase;
import com.netease.npsdk.sh.heartbeat.NeUserCaisLimitFragment;
import com.netease.npsdk.sh.realname.TipsProperties;
import com.netease.npsdk.usercenter.info.UserInfo;
import com.netease.npsdk.utils.ResourceUtils;
import com.reyun.tracking.sdk.Tracking;

import org.junit.AfterClass;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.Replies;
import standin.SdkServer;
import standin.ShadowDeviceReceivers;

/**
 * The pay jobs of NPSDKHelper. The pay receiver, as on a device, gets the activity that registered
 * it (ShadowDeviceReceivers with an own context per activity).
 */
@Config(shadows = ShadowDeviceReceivers.class)
public class PayTest extends SdkTestCase {
    static {
        // Set in a static block so it is already in place when Robolectric builds the first
        // activity of this class. With it, each activity gets its own context, which the pay
        // receiver's registration depends on.
        System.setProperty("robolectric.createActivityContexts", "true");
    }

    /** What the pay and gift listeners heard: "code message". */
    private final List<String> payHeard = new ArrayList<String>();
    /**
     * Both listeners write "code message" entries into the same list, so the order of pay and gift
     * answers stays visible in one place.
     */
    private final NPPayListener payListener = (code, msg) -> payHeard.add(code + " " + msg);
    private final NPInfoListener giftListener = (status, info) -> payHeard.add(status + " " + info);

    @AfterClass
    public static void sharedActivityContexts() {
        // Cleared after the class so later test classes get shared activity contexts again.
        System.clearProperty("robolectric.createActivityContexts");
    }

    @Test
    public void withoutALoginNothingIsPaidOrChecked() {
        // Without a login, every call only toasts. Four toasts and an empty payHeard show that
        // none of them reached a listener or the server.
        NPSDKHelper.pay(activity, order("cp-1", 600), payListener);
        assertEquals(ResourceUtils.getString(activity, "toastmsg_user_notlogin"), ShadowToast.getTextOfLatestToast());
        NPSDKHelper.rechargeCurrency(activity, "cur-1", payListener);
        assertEquals(ResourceUtils.getString(activity, "toastmsg_user_notlogin"), ShadowToast.getTextOfLatestToast());
        NPSDKHelper.rechargeWallet(activity, "wal-1", payListener);
        NPSDKHelper.checkGiftCode(activity, "WELCOME", giftListener);

        assertEquals(4, ShadowToast.shownToastCount());
        assertEquals("[]", payHeard.toString());
    }

    @Test
    public void anAdultsPaymentIsCheckedOrderedTrackedAndEndsUnpaidWithoutWeChat() {
        SdkServer.User user = login(30);

        NPSDKHelper.pay(activity, order("cp-1", 648), payListener);
        Replies.await(() -> !payHeard.isEmpty());

        String notInstalled = ResourceUtils.getString(activity, "toastmsg_wechatpay_notinstalled");
        assertEquals("[" + NPConst.PAY_WECHAT_PREPAY_FAIL + " " + notInstalled + "]", payHeard.toString());
        assertEquals(notInstalled, ShadowToast.getTextOfLatestToast());
        SdkServer.Order placed = user.orders.get(0);
        // The order keeps the game's id and the price in cents exactly as given, as a long: 648
        // stays 648.
        assertEquals(Arrays.asList("cp-1", 648L, "goods", 5),
                Arrays.asList(placed.cpOrderId, placed.amount, placed.kind, placed.payType));
        assertTrue(Tracking.calls.stream().anyMatch(call ->
                Arrays.asList(call).equals(Arrays.asList("setOrder", "cp-1", "CNY", "6.48"))));
        assertTrue(DTSDK.calls.stream().anyMatch(call -> call[0].equals("trackEvent") && call[1].equals("_np_pay")));
    }

    @Test
    public void withAntiAddictionOffThePaymentIsNotChecked() {
        // With anti-addiction off, the order still reaches the server and ends at the WeChat step.
        server.settings.antiAddiction = 0;
        SdkServer.User user = login(30);

        pay(order("cp-1", 648));

        assertEquals("cp-1", user.orders.get(0).cpOrderId);
        assertTrue(payHeard.get(0).startsWith(NPConst.PAY_WECHAT_PREPAY_FAIL + " "));
    }

    @Test
    public void theServersRefusalsEndInPayFail() {
        SdkServer.User user = login(30);

        pay(order("cp-1", 648));
        // A second order with the same cpOrderId is refused with the save-ordernum failure, and no
        // second order is stored.
        pay(order("cp-1", 648));
        // With the server gone, the third pay ends in code 3 with the network-error text.
        server.stop();
        pay(order("cp-3", 648));

        String refused = NPConst.PAY_SAVE_ORDERNUM_FAIL + " " + ResourceUtils.getString(activity, "errormsg_save_ordernum_fail");
        // Entry 0 is the first order's WeChat end. Entries 1 and 2 are the duplicate refusal and
        // the network failure, in that order.
        assertEquals(Arrays.asList(refused, "3 " + ResourceUtils.getString(activity, "toastmsg_network_error")),
                payHeard.subList(1, 3));
        assertEquals(1, user.orders.size());
    }

    @Test
    public void thePayTypeChoiceListsThePayTypesAndPaysWithTheChosenOne() {
        // With payStatus 1, pay lets the player choose a pay type. rechargeWallet still answers
        // without the chooser, as the wait for a single entry shows.
        server.settings.payStatus = 1;
        SdkServer.User user = login(30);
        NPSDKHelper.rechargeWallet(activity, "wal-1", payListener);
        Replies.await(() -> payHeard.size() == 1);

        NPSDKHelper.pay(activity, order("cp-1", 648), payListener);
        // The chooser reuses the NeLoginFragment tag and its login_types row, with one row per pay
        // type this client runs.
        ViewGroup rows = (ViewGroup) view(shown("NeLoginFragment"), "login_types");
        assertEquals(1, rows.getChildCount());
        assertEquals("WeChat Pay", ((TextView) rows.getChildAt(0).findViewById(ResourceUtils.getResourceId(activity, "text"))).getText().toString());
        click(rows.getChildAt(0));
        Replies.await(() -> payHeard.size() == 2);
        assertEquals("cp-1 goods 5", user.orders.get(1).cpOrderId + " " + user.orders.get(1).kind + " " + user.orders.get(1).payType);
        assertTrue(payHeard.get(1).startsWith(NPConst.PAY_WECHAT_PREPAY_FAIL + " "));

        NPSDKHelper.pay(activity, order("cp-2", 648), payListener);
        // Closing the chooser answers "3 pay_cancel", and the order count stays at 2, so no order
        // is placed.
        click(view(shown("NeLoginFragment"), "close"));
        assertEquals("3 pay_cancel", payHeard.get(2));
        assertEquals(2, user.orders.size());
    }

    @Test
    public void withoutAPayTypeThisClientRunsNothingIsPaid() {
        server.settings.payStatus = 1;
        // Removing the only pay type this client runs leaves nothing to pay with. pay answers "3
        // pay failed" and rechargeCurrency answers with the no-support text, which is also
        // toasted.
        server.settings.payTypes.remove(0);
        login(30);

        NPSDKHelper.pay(activity, order("cp-1", 648), payListener);
        NPSDKHelper.rechargeCurrency(activity, "cur-1", payListener);

        String noSupport = ResourceUtils.getString(activity, "errormsg_pay_no_support");
        assertEquals(Arrays.asList("3 pay failed", "3 " + noSupport), payHeard);
        assertEquals(noSupport, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void canPurchaseFollowsThePayTypesOfTheInitConfig() {
        NPSDKHelper.login(activity, listener);
        // The login starts the init request, and waiting for the agreement dialog gives the init
        // config time to arrive before canPurchase is read.
        shown("NeUserAgreementSureFragment");
        assertTrue(NPSDKHelper.canPurchase());

        server.settings.payTypes.clear();
        // Resetting the flag makes the next login run init again, so the now-empty pay-type list
        // is fetched. The wait on INIT_SUCCESS ensures the new config is in place.
        NPConst.INIT_SUCCESS = false;
        NPSDKHelper.login(activity, listener);
        Replies.await(() -> NPConst.INIT_SUCCESS);

        assertFalse(NPSDKHelper.canPurchase());
    }

    @Test
    public void aMinorsPaymentIsLimitedByAgeAndMonth() {
        SdkServer.User user = login(12);
        // A 12-year-old who has already paid 180 this month.
        user.paidThisMonth = 180;

        // 6000 cents brings the tips dialog with the realname_register_alert_limitedpay_sixteen
        // text and the account area hidden. Agreeing only ends the payment with "3 pay_fail".
        NPSDKHelper.pay(activity, order("cp-1", 6000), payListener);
        DialogFragment tips = shown("NePayTipsFragment");
        assertEquals(TipsProperties.getProperty("realname_register_alert_limitedpay_sixteen"),
                ((TextView) view(tips, "content")).getText().toString());
        assertEquals(View.GONE, view(tips, "account").getVisibility());
        click(view(tips, "btn_agree"));
        assertEquals("[3 pay_fail]", payHeard.toString());

        // 3000 cents brings the tips dialog with the account area shown. Closing it also ends in
        // pay_fail.
        NPSDKHelper.pay(activity, order("cp-2", 3000), payListener);
        tips = shown("NePayTipsFragment");
        assertEquals(View.VISIBLE, view(tips, "account").getVisibility());
        Spanned paid = (Spanned) ((TextView) view(tips, "paidAmount")).getText();
        ForegroundColorSpan red = paid.getSpans(0, paid.length(), ForegroundColorSpan.class)[0];
        assertEquals(Color.parseColor("#E60012"), red.getForegroundColor());
        // The month's paid amount appears as 180.0, with the number spanned in red #E60012.
        assertEquals("180.0", paid.subSequence(paid.getSpanStart(red), paid.getSpanEnd(red)).toString());
        click(view(tips, "close"));
        assertEquals("3 pay_fail", payHeard.get(1));

        // 2000 cents passes once the player agrees, so cp-3 is the only order this minor ever
        // stores.
        NPSDKHelper.pay(activity, order("cp-3", 2000), payListener);
        tips = shown("NePayTipsFragment");
        assertEquals(View.GONE, view(tips, "account").getVisibility());
        click(view(tips, "btn_agree"));
        Replies.await(() -> payHeard.size() == 3);
        assertTrue(payHeard.get(2).startsWith(NPConst.PAY_WECHAT_PREPAY_FAIL + " "));
        assertEquals("[cp-3]", Arrays.toString(user.orders.stream().map(o -> o.cpOrderId).toArray()));
    }

    @Test
    public void realNameInThePaySceneReChecksThePaymentForTheNewAge() {
        SdkServer.User user = login(30);
        // The server's re-check of the real name failed, as the client was told.
        user.realCheckStatus = 2;
        UserInfo.setRealCheckStatus(2);

        NPSDKHelper.pay(activity, order("cp-1", 648), payListener);
        DialogFragment form = shown("NeRealNameAuthFragment");
        assertEquals(NPConst.Scene.USER_PAY, form.getArguments().getString("scene"));
        ((EditText) view(form, "ed_real_name")).setText("Li Ming");
        ((EditText) view(form, "ed_real_number")).setText(idNumber(LocalDate.now().minusYears(12).minusDays(1)));
        click(view(form, "upload"));
        click(view(shown("NeRealNameAuthSureFragment"), "btn_agree"));
        // After the confirmation, the payment is checked again for the new age and the minor's pay
        // tips appear before the order goes through.
        click(view(shown("NePayTipsFragment"), "btn_agree"));
        Replies.await(() -> !payHeard.isEmpty());

        // The server now has the user verified with check status 0, marked not adult and aged 12.
        assertEquals(Arrays.asList(1, 0, 0, 12), Arrays.asList(user.verified, user.realCheckStatus, user.adult, user.age));
        assertEquals("cp-1", user.orders.get(0).cpOrderId);
        assertTrue(payHeard.get(0).startsWith(NPConst.PAY_WECHAT_PREPAY_FAIL + " "));

        // A client-side verified flag of 0 alone is enough for the next pay to open the real-name
        // form in the pay scene again.
        UserInfo.setVerified(0);
        NPSDKHelper.pay(activity, order("cp-2", 648), payListener);
        assertEquals(NPConst.Scene.USER_PAY, shown("NeRealNameAuthFragment").getArguments().getString("scene"));
    }

    @Test
    public void rechargesPayTheGamesOrder() {
        SdkServer.User user = login(30);

        NPSDKHelper.rechargeCurrency(activity, "cur-1", payListener);
        Replies.await(() -> payHeard.size() == 1);
        NPSDKHelper.rechargeWallet(activity, "wal-1", payListener);
        Replies.await(() -> payHeard.size() == 2);

        // Each recharge places an order under the game's id, with kind currency for
        // rechargeCurrency and wallet for rechargeWallet.
        assertEquals(Arrays.asList("cur-1 currency", "wal-1 wallet"), Arrays.asList(
                user.orders.get(0).cpOrderId + " " + user.orders.get(0).kind,
                user.orders.get(1).cpOrderId + " " + user.orders.get(1).kind));
        assertTrue(payHeard.get(1).startsWith(NPConst.PAY_WECHAT_PREPAY_FAIL + " "));
    }

    @Test
    public void aGiftCodeIsCheckedByTheServer() {
        server.settings.giftCodes.put("WELCOME", "100 gems");
        login(30);

        for (String code : Arrays.asList("WELCOME", "NOPE")) {
            int before = payHeard.size();
            NPSDKHelper.checkGiftCode(activity, code, giftListener);
            // Waits for each answer before checking the next code, so the list order matches the
            // loop order.
            Replies.await(() -> payHeard.size() > before);
        }

        // A known code answers status 200 with its info. An unknown code answers STATUS_NOT_FOUND
        // with the server's message.
        assertEquals(Arrays.asList("200 100 gems", SdkServer.STATUS_NOT_FOUND + " No gift code NOPE"), payHeard);
    }

    @Test
    public void onDestroyUnregistersThePayReceiverOnceItWasRegistered() {
        login(30);
        // The first pay registers the pay receiver on the application.
        pay(order("cp-1", 648));
        assertTrue(payReceiverRegistered());

        NPSDKHelper.onDestroy(activity);
        // A second onDestroy on the same activity must pass without error after the receiver is
        // already gone.
        NPSDKHelper.onDestroy(activity);

        assertFalse(payReceiverRegistered());
    }

    private boolean payReceiverRegistered() {
        // Looks through the receivers registered on the application's shadow for the doPay_1001
        // action.
        return shadowOf(activity.getApplication()).getRegisteredReceivers().stream()
                .anyMatch(wrapper -> wrapper.intentFilter.hasAction("doPay_1001"));
    }

    /** Pays as the game does and waits for the listener. */
    private void pay(NPPayInfo info) {
        // Waits for one new entry beyond the current count, so earlier answers cannot satisfy the
        // wait.
        int before = payHeard.size();
        NPSDKHelper.pay(activity, info, payListener);
        Replies.await(() -> payHeard.size() > before);
    }

    private static NPPayInfo order(String orderId, long cents) {
        NPPayInfo info = new NPPayInfo();
        info.orderid = orderId;
        // The price is given in cents. order("cp-1", 648) is 6.48 CNY.
        info.productPrice = cents;
        return info;
    }

    /** Logs in through the email window a verified user of that age; a minor agrees to its limits. */
    private SdkServer.User login(int age) {
        SdkServer.User user = server.addUser("player@example.com", "secret");
        user.verified = 1;
        user.age = age;
        // The adult flag follows from age: 30 gives 1, 12 gives 0.
        user.adult = age >= 18 ? 1 : 0;
        NPSDKHelper.login(activity, listener);
        click(view(shown("NeUserAgreementSureFragment"), "btn_agree"));
        // Child 2 of login_types is the email way.
        click(((ViewGroup) view(shown("NeLoginFragment"), "login_types")).getChildAt(2));
        DialogFragment form = shown("NeEmailLoginFragment");
        ((EditText) view(form, "ed_email")).setText(user.account);
        ((EditText) view(form, "ed_pass_word")).setText(user.password);
        click(view(form, "email_login"));
        if (age < 18) {
            // A minor's login shows the limits dialog, found by the fragment's class name as its
            // tag, and it must be agreed to before the login succeeds.
            click(view(shown(NeUserCaisLimitFragment.class.getName()), "btn_agree"));
        }
        Replies.await(() -> heard.contains("loginSuccess"));
        return user;
    }
}
