/*
 * Drives the game's side of the plug-ins and the SDK inside one Robolectric test, printing each
 * step. Every request goes through send, which calls ProcessRequest and then printReplies, so each
 * request's replies print right under it. Steps that need the player or the system, such as the
 * permission dialog's result and the alarm firing, are played through Robolectric shadows between
 * requests. The SDK login waits on two things: fragments appearing by tag, and loginEnded, the one
 * flag GAME_LISTENER shares with sdkLogin.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.DialogFragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.MelsaRo.NUCommon.NUCommon;
import com.MelsaRo.Permission.Permission;
import com.MelsaRo.unitynotification.LocalNotificationSender;
import com.netease.npsdk.base.NPConst;
import com.netease.npsdk.base.NPEnvironment;
import com.netease.npsdk.helper.NPSDKHelper;
import com.netease.npsdk.sh.login.bean.LoginInfo;
import com.netease.npsdk.sh.login.bean.LoginType;
import com.netease.npsdk.usercenter.NPLoginListener;
import com.netease.npsdk.usercenter.NPUserInfo;
import com.netease.npsdk.usercenter.info.UserInfo;
import com.netease.npsdk.utils.ResourceUtils;
import com.netease.nusdk.helper.NEOnlineHelper;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import standin.Replies;
import standin.SdkServer;
import xd.app.GlobalManager;
import xd.unity.UnityHandle;

/**
 * The start example: plays the Unity host under Robolectric. It opens the game activity, registers
 * the three plug-ins with the bridge, sends them the game's requests and prints what reaches the
 * game; then the game starts the SDK and logs in as a guest against the server stand-in. Run it with:
 * mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    /**
     * Pairs the arguments as key, value, key, value, so request("action", "check") gives
     * {action=check}. The count must be even, because an odd one makes keysAndValues[i + 1] run
     * past the end and throw. A repeated key keeps its later value.
     */
    private static Map request(Object... keysAndValues) {
        Map inputs = new HashMap();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            inputs.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return inputs;
    }

    private static void send(UnityHandle plugin, int msgid, Map inputs) {
        System.out.println("game -> " + plugin.GetReceiver() + " #" + msgid + " " + inputs);
        plugin.ProcessRequest(msgid, inputs);
        printReplies();
    }

    private static void printReplies() {
        // Runs the work the plug-ins posted to the main thread, so replies sent from that work are
        // in sentMessages before the drain.
        shadowOf(Looper.getMainLooper()).idle();
        while (!UnityPlayer.sentMessages.isEmpty()) {
            // Each entry holds three strings, printed as the first two joined by a dot and then
            // the third. Taking from the front keeps their order, and emptying the list means the
            // next call prints only newer replies.
            String[] m = UnityPlayer.sentMessages.remove(0);
            System.out.println("  game <- " + m[0] + "." + m[1] + " " + m[2]);
        }
    }

    /**
     * Set by loginSuccess, loginFail and loginUiClose, never by logoutSuccess, and never reset. It
     * therefore marks the end of the one login that sdkLogin waits for.
     */
    private static boolean loginEnded;

    private static final NPLoginListener GAME_LISTENER = new NPLoginListener() {
        @Override
        public void loginSuccess(NPUserInfo userInfo) {
            System.out.println("  game <- loginSuccess " + userInfo);
            loginEnded = true;
        }

        @Override
        public void loginFail(String msg) {
            System.out.println("  game <- loginFail " + msg);
            loginEnded = true;
        }

        @Override
        public void logoutSuccess(int code, String msg) {
            System.out.println("  game <- logoutSuccess " + code + " " + msg);
        }

        @Override
        public void loginUiClose() {
            System.out.println("  game <- loginUiClose");
            loginEnded = true;
        }
    };

    /**
     * Waits until the fragment with this tag is added, then idles the main looper so its view
     * exists before the caller looks up buttons in it. The cast assumes the tag names a
     * DialogFragment.
     */
    private static DialogFragment window(UnityPlayerActivity activity, String tag) {
        Replies.await(() -> activity.getFragmentManager().findFragmentByTag(tag) != null);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("  SDK shows " + tag);
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
    }

    private static void tap(UnityPlayerActivity activity, View view, String what) {
        // Moves the main looper's clock one second ahead, running whatever falls due in that time,
        // before the click. The idle after the click runs what the click posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        System.out.println("  the player taps " + what);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The game starts the SDK and logs in as a guest against the server stand-in. */
    private static void sdkLogin(UnityPlayerActivity activity) throws IOException {
        SdkServer server = SdkServer.start();
        server.settings.newUsersAdult = true;
        server.settings.announcement = "{\"type\":0,\"version\":-1,\"url\":\"\"}";
        // Chosen before NPSDKHelper.init, the order NPEnvironment expects.
        NPEnvironment.getInstance().setServerEnv(NPEnvironment.ServerEnv.DEV);
        NPSDKHelper.initThirdParty(activity);
        NPSDKHelper.init(activity);
        System.out.println("SDK " + NPSDKHelper.getSdkVersion() + " -> " + NPConst.REQUEST_SERVER_URL);
        System.out.println("  realname verified before login: " + NPSDKHelper.isRealnameVerified(activity)
                + " (toast: " + ShadowToast.getTextOfLatestToast() + ")");
        // Login shows the agreement window first. Only after "agree" is tapped does the login
        // window with its ways appear, and the two window calls below follow that order.
        NPSDKHelper.login(activity, GAME_LISTENER);
        DialogFragment agreement = window(activity, "NeUserAgreementSureFragment");
        System.out.println("  agreement v" + LoginInfo.mAgreeMentVersion + ", privacy v" + LoginInfo.mPrivacyVersion
                + ", children v" + LoginInfo.mUnderAgeVersion);
        tap(activity, agreement.getView().findViewById(ResourceUtils.getResourceId(activity, "btn_agree")), "agree");
        DialogFragment login = window(activity, "NeLoginFragment");
        for (LoginType type : LoginInfo.mListLoginTypes) {
            System.out.println("  login way " + type.getType() + " " + type.getName());
        }
        ViewGroup ways = login.getView().findViewById(ResourceUtils.getResourceId(activity, "login_types"));
        // Takes the first child of login_types and the first entry of mListLoginTypes, so both
        // must be non-empty; get(0) throws otherwise.
        tap(activity, ways.getChildAt(0), "the first way (" + LoginInfo.mListLoginTypes.get(0).getName() + ")");
        // Blocks until GAME_LISTENER reports success, failure or a closed login window.
        Replies.await(() -> loginEnded);
        System.out.println("  toast: " + ((TextView) ShadowToast.getLatestToast().getView()
                .findViewById(ResourceUtils.getResourceId(activity, "welcome_title"))).getText());
        System.out.println("  realname verified: " + NPSDKHelper.isRealnameVerified(activity)
                + ", can purchase: " + NPSDKHelper.canPurchase());
        // Looks up the SDK's current user id on the local SdkServer, showing that client and
        // server agree on the account.
        System.out.println("  the stand-in knows user " + UserInfo.getUserId() + ": " + server.user(UserInfo.getUserId()).name);
        NPSDKHelper.onDestroy(activity);
        server.stop();
    }

    @Test
    public void run() throws IOException {
        // setup() takes the activity through create, start and resume before any plug-in is
        // touched.
        UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        Permission permission = new Permission();
        LocalNotificationSender notifications = new LocalNotificationSender();
        NUCommon common = new NUCommon();
        // Every plug-in registers with the global event manager before the first send.
        for (UnityHandle plugin : new UnityHandle[]{permission, notifications, common}) {
            plugin.Regist(GlobalManager.GetEventManager());
        }

        String camera = Manifest.permission.CAMERA;
        String mic = Manifest.permission.RECORD_AUDIO;
        send(permission, 1, request("action", "check", "permissions", camera + "," + mic));
        send(permission, 2, request("action", "request", "permissions", camera + "," + mic));
        System.out.println("  the player grants the camera and denies the microphone for good");
        // Granting the camera, and making the microphone's rationale false after its denial, is
        // how Android marks a permission denied with "don't ask again". receiveResult then hands
        // the plug-in's started request the result the system dialog would give.
        shadowOf((Application) activity.getApplicationContext()).grantPermissions(camera);
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(mic, false);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{camera, mic})
                        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS,
                                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED}));
        // No request was sent, so the replies to the delivered result are printed here.
        printReplies();
        send(permission, 3, request("action", "request", "permissions", camera));

        send(notifications, 4, request("event", "create", "channel", "daily", "channel_name", "Daily"));
        // Registered with request_code 100 and 60 seconds. The trace below therefore prints about
        // 60, and the notification is then looked up by id 100.
        send(notifications, 5, request("event", "register", "request_code", 100, "seconds", 60,
                "channel", "daily", "ticker", "Farm", "title", "Harvest time", "body", "Your crops are ready"));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // triggerAtTime is in milliseconds, hence the division by 1000 to print seconds.
        System.out.println("  alarm set for " + (alarm.triggerAtTime - System.currentTimeMillis()) / 1000 + " s from now; it fires");
        // Firing runs the alarm's pending work; the idle lets it post the notification before it
        // is read.
        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        Notification posted = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(100);
        System.out.println("  notification 100 on channel " + posted.getChannelId() + ": "
                + shadowOf(posted).getContentTitle() + " / " + shadowOf(posted).getContentText());

        send(common, 6, request("event", "submitLogin", "value", "{\"roleId\":\"r1\"}"));
        send(common, 7, request("event", "callCommonApi", "apiName", "openForum", "gameRoleId", "r1", "gameVersion", "1.0"));
        // NEOnlineHelper keeps each call it got as a string array; they are printed space-joined.
        for (String[] call : NEOnlineHelper.calls) {
            System.out.println("NEOnlineHelper received " + String.join(" ", call));
        }

        sdkLogin(activity);
    }
}
