package example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.MelsaRo.NUCommon.NUCommon;
import com.MelsaRo.Permission.Permission;
import com.MelsaRo.unitynotification.LocalNotificationSender;
import com.netease.npsdk.base.NPConst;
import com.netease.npsdk.base.NPEnvironment;
import com.netease.npsdk.sh.login.bean.LoginInfo;
import com.netease.npsdk.sh.login.bean.LoginType;
import com.netease.npsdk.sh.login.bean.PayType;
import com.netease.npsdk.sh.login.callback.NeInitCallBack;
import com.netease.npsdk.sh.realname.TipsProperties;
import com.netease.npsdk.utils.IUtils;
import com.netease.nusdk.helper.NEOnlineHelper;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import standin.Replies;
import standin.SdkServer;
import xd.app.GlobalManager;
import xd.unity.UnityHandle;

/**
 * The start example: plays the Unity host under Robolectric. It opens the game activity, registers
 * the three plug-ins with the bridge, sends them the game's requests and prints what reaches the
 * game; then the SDK fetches its init config from the server stand-in. Run it with:
 * mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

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
        shadowOf(Looper.getMainLooper()).idle();
        while (!UnityPlayer.sentMessages.isEmpty()) {
            String[] m = UnityPlayer.sentMessages.remove(0);
            System.out.println("  game <- " + m[0] + "." + m[1] + " " + m[2]);
        }
    }

    private static String initOutcome;

    private static void initSdkConfig(UnityPlayerActivity activity) throws IOException {
        SdkServer server = SdkServer.start();
        server.settings.tips.put("realname_register_tips_header", "Real-name registration (from the server)");
        NPEnvironment.getInstance().setServerEnv(NPEnvironment.ServerEnv.DEV);
        NPConst.init();
        IUtils.init(activity);
        System.out.println("SDK -> " + NPConst.REQUEST_SERVER_URL + " init config");
        LoginInfo.initLoginConfig(activity, new NeInitCallBack() {
            @Override
            public void onInitSuccess() {
                initOutcome = "onInitSuccess";
            }

            @Override
            public void onInitFail(String reason) {
                initOutcome = "onInitFail(" + reason + ")";
            }
        });
        Replies.await(() -> initOutcome != null);
        System.out.println("  SDK <- " + initOutcome);
        for (LoginType type : LoginInfo.mListLoginTypes) {
            System.out.println("  login type " + type.getType() + " " + type.getName());
        }
        for (PayType type : LoginInfo.mListPayTypes) {
            System.out.println("  pay type " + type.getType() + " " + type.getName());
        }
        System.out.println("  agreement v" + LoginInfo.mAgreeMentVersion + " " + LoginInfo.mAgreeMentUrl
                + ", privacy v" + LoginInfo.mPrivacyVersion + " " + LoginInfo.mPrivacyUrl);
        System.out.println("  tips v" + LoginInfo.tipsVersion + ": " + TipsProperties.getProperty("realname_register_tips_header"));
        server.stop();
    }

    @Test
    public void run() throws IOException {
        UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        Permission permission = new Permission();
        LocalNotificationSender notifications = new LocalNotificationSender();
        NUCommon common = new NUCommon();
        for (UnityHandle plugin : new UnityHandle[]{permission, notifications, common}) {
            plugin.Regist(GlobalManager.GetEventManager());
        }

        String camera = Manifest.permission.CAMERA;
        String mic = Manifest.permission.RECORD_AUDIO;
        send(permission, 1, request("action", "check", "permissions", camera + "," + mic));
        send(permission, 2, request("action", "request", "permissions", camera + "," + mic));
        System.out.println("  the player grants the camera and denies the microphone for good");
        shadowOf((Application) activity.getApplicationContext()).grantPermissions(camera);
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(mic, false);
        activity.onRequestPermissionsResult(2, new String[]{camera, mic},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        printReplies();
        send(permission, 3, request("action", "request", "permissions", camera));

        send(notifications, 4, request("event", "create", "channel", "daily", "channel_name", "Daily"));
        send(notifications, 5, request("event", "register", "request_code", 100, "seconds", 60,
                "channel", "daily", "ticker", "Farm", "title", "Harvest time", "body", "Your crops are ready"));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        System.out.println("  alarm set for " + (alarm.triggerAtTime - System.currentTimeMillis()) / 1000 + " s from now; it fires");
        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        Notification posted = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(100);
        System.out.println("  notification 100 on channel " + posted.getChannelId() + ": "
                + shadowOf(posted).getContentTitle() + " / " + shadowOf(posted).getContentText());

        send(common, 6, request("event", "submitLogin", "value", "{\"roleId\":\"r1\"}"));
        send(common, 7, request("event", "callCommonApi", "apiName", "openForum", "gameRoleId", "r1", "gameVersion", "1.0"));
        for (String[] call : NEOnlineHelper.calls) {
            System.out.println("NEOnlineHelper received " + String.join(" ", call));
        }

        initSdkConfig(activity);
    }
}
