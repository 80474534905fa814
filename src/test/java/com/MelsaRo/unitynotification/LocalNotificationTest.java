/*
 * Drives LocalNotificationSender.ProcessRequest with event maps and watches the effects through
 * Robolectric's alarm and notification manager shadows. create makes a notification channel.
 * register schedules an exact RTC_WAKEUP alarm the given number of seconds ahead, keyed by
 * request_code, and firing that alarm posts a notification whose id is that same request_code.
 * unregister and cancel drop the alarm, and setting opens the system notification settings for
 * this package.
 */
package com.MelsaRo.unitynotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationTest {

    private UnityPlayerActivity activity;
    private LocalNotificationSender sender;
    private ShadowAlarmManager alarms;
    private NotificationManager notifications;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        sender = new LocalNotificationSender();
        alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static Map event(String event) {
        Map inputs = new HashMap();
        inputs.put("event", event);
        return inputs;
    }

    /**
     * Builds a register request whose ticker, title and body embed the request code, so a posted
     * notification can be traced back to the alarm that made it.
     */
    private Map register(int requestCode, int seconds, String channel) {
        Map inputs = event("register");
        inputs.put("request_code", requestCode);
        inputs.put("seconds", seconds);
        inputs.put("channel", channel);
        inputs.put("ticker", "ticker " + requestCode);
        inputs.put("title", "title " + requestCode);
        inputs.put("body", "body " + requestCode);
        return inputs;
    }

    @Test
    public void registeredAlarmPostsTheNotificationWhenItFires() {
        Map create = event("create");
        create.put("channel", "daily");
        create.put("channel_name", "Daily");
        sender.ProcessRequest(1, create);
        NotificationChannel channel = notifications.getNotificationChannel("daily");
        assertEquals("Daily", channel.getName());

        // The trigger time comes from the clock during the call, so it is bracketed: for 3600
        // seconds it must lie between before plus 3,600,000 ms and the time after the call plus
        // 3,600,000 ms.
        long before = System.currentTimeMillis();
        sender.ProcessRequest(2, register(42, 3600, "daily"));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertEquals(ShadowAlarmManager.WINDOW_EXACT, alarm.getWindowLengthMs());
        assertTrue(alarm.triggerAtTime >= before + 3600_000L && alarm.triggerAtTime <= System.currentTimeMillis() + 3600_000L);

        alarms.fireAlarm(alarm);
        // Lets the main-thread work queued by the fired alarm run before the notification is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();

        Notification posted = shadowOf(notifications).getNotification(42);
        assertNotNull(posted);
        assertEquals("daily", posted.getChannelId());
        assertEquals("title 42", shadowOf(posted).getContentTitle().toString());
        assertEquals("body 42", shadowOf(posted).getContentText().toString());
        assertEquals("ticker 42", posted.tickerText.toString());
        // The small icon is the drawable named ic_notify, found by name in the app package, and a
        // nonzero id shows that the resource exists.
        int icon = activity.getResources().getIdentifier("ic_notify", "drawable", activity.getPackageName());
        assertTrue(icon != 0);
        assertEquals(icon, posted.getSmallIcon().getResId());
        assertNotNull(posted.contentIntent);
    }

    @Test
    public void missingChannelFallsBackToDefault() {
        // No channel is given, and even a zero delay goes through a scheduled alarm, which is
        // fired here.
        sender.ProcessRequest(1, register(5, 0, null));
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();

        // Without a channel the notification lands on the channel named default.
        assertEquals("default", shadowOf(notifications).getNotification(5).getChannelId());
    }

    @Test
    public void unregisterAndCancelRemoveTheAlarm() {
        sender.ProcessRequest(1, register(7, 60, "daily"));
        sender.ProcessRequest(2, register(8, 60, "daily"));
        // Distinct request codes 7 and 8 keep two separate alarms.
        assertEquals(2, alarms.getScheduledAlarms().size());

        Map unregister = event("unregister");
        unregister.put("request_code", 7);
        // Unregistering code 7 removes only its own alarm and leaves code 8 scheduled.
        sender.ProcessRequest(3, unregister);
        assertEquals(1, alarms.getScheduledAlarms().size());

        Map cancel = event("cancel");
        cancel.put("request_code", 8);
        sender.ProcessRequest(4, cancel);
        assertNull(alarms.peekNextScheduledAlarm());
        // cancel also leaves no pending intent for code 8, as hasPendingIntent reports.
        assertFalse(LocalNotificationSender.hasPendingIntent(8));
    }

    @Test
    public void settingOpensTheNotificationSettings() {
        sender.ProcessRequest(1, event("setting"));

        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, opened.getAction());
        // The package name travels under both the platform extra and the app_package extra.
        assertEquals(activity.getPackageName(), opened.getStringExtra("android.provider.extra.APP_PACKAGE"));
        assertEquals(activity.getPackageName(), opened.getStringExtra("app_package"));
    }
}
