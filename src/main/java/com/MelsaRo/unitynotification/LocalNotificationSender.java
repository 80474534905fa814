/*
 * Schedules, cancels and configures local notifications for Unity. ProcessRequest dispatches on
 * "event": "create" registers a channel, and "register" stores the notification fields as extras
 * on a broadcast to LocalNotificationReceiver and sets an alarm "seconds" from now. "unregister"
 * and "cancel" remove a scheduled alarm, and "setting" opens the notification settings screen. The
 * "request_code" serves both as the PendingIntent request code and as the notification id, which
 * links a scheduled alarm to its cancellation and to the notification the receiver posts. Extra
 * keys come from PushType, which both classes share.
 */
package com.MelsaRo.unitynotification;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;

import com.unity3d.player.UnityPlayer;

import java.util.Calendar;
import java.util.Map;

import xd.app.GlobalManager;
import xd.app.XDEvent;
import xd.event.EventManager;
import xd.sdk.MapInput;
import xd.unity.UnityHandle;

public class LocalNotificationSender extends UnityHandle {
    public LocalNotificationSender() {
    }

    /**
     * Each constant indexes the names table; GetName returns names[value], so TICKER(2) yields
     * "TICKER".
     */
    public enum PushType {
        ID(0),
        CHANNEL_ID(1),
        TICKER(2),
        CONTENT_TITLE(3),
        CONTENT_TEXT(4),
        ;
        private final int value;

        private PushType(int value_) {
            this.value = value_;
        }

        public String GetName() {
            return names[value];
        }

        private static String[] names = {"ID", "CHANNEL_ID", "TICKER", "CONTENT_TITLE", "CONTENT_TEXT", "ICON_SMALL", "ICON_LARGE"
        };
    }

    /**
     * Reports whether the user currently allows notifications from this app.
     */
    public boolean notificationEnabled() {
        return NotificationManagerCompat.from(getContext()).areNotificationsEnabled();

    }

    /**
     * With FLAG_NO_CREATE, getBroadcast returns null when no matching PendingIntent exists, so
     * this tells whether a broadcast for that id is still registered.
     */
    public static boolean hasPendingIntent(int notificationId) {
        PendingIntent pendingIntent = getPendingIntent(notificationId, PendingIntent.FLAG_NO_CREATE);
        return pendingIntent != null;
    }

    public void RegisterChannel(final Map map) {
        notificationEnabled();
        String id = (String) MapInput.GetData(map, "channel");
        String name = (String) MapInput.GetData(map, "channel_name");
        // Channels exist only from Android O on, so on older releases this method does nothing.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) GlobalManager.GetActivity()
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel notificationChannel = new NotificationChannel(id, name,
                    NotificationManager.IMPORTANCE_DEFAULT);
            //显示icon上的角标
            notificationChannel.setShowBadge(true);
            //锁屏上的可见性
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            notificationChannel.enableVibration(true);

            // 注册渠道
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    private static PendingIntent getPendingIntent(int notificationId) {
        return getPendingIntent(notificationId, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * The intent carries no extras, but PendingIntent matching ignores extras. So this finds the
     * same PendingIntent that RegistN created for the id.
     */
    private static PendingIntent getPendingIntent(int notificationId, int flag) {
        Context ctx = getContext();
        Intent intent = new Intent(ctx, LocalNotificationReceiver.class);
        return PendingIntent.getBroadcast(ctx, notificationId, intent, flag);
    }

    private static Context getContext() {
        return UnityPlayer.currentActivity.getApplicationContext();
    }


    /**
     * The package is sent under both sets of keys because different Android releases read
     * different ones.
     */
    public void showNotificationSettings() {
        final Activity activity = UnityPlayer.currentActivity;
        Intent localIntent = new Intent();
        localIntent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        localIntent.putExtra("app_package", activity.getPackageName());
        localIntent.putExtra("app_uid", activity.getApplicationInfo().uid);
        localIntent.putExtra("android.provider.extra.APP_PACKAGE", activity.getPackageName());
        activity.startActivity(localIntent);
    }

    @Override
    public void Regist(EventManager<XDEvent> mngr) {

    }

    @Override
    public void ProcessRequest(int id, Map inputs) {
        String action = (String) MapInput.GetData(inputs, "event");
        // A null event throws NullPointerException in the switch, and an unknown event is ignored.
        switch (action) {
            case "create": {
                this.RegisterChannel(inputs);
                break;
            }
            case "register": {
                this.RegistN(inputs);
                break;
            }
            case "unregister": {
                this.UnregistN(inputs);
                break;
            }
            case "cancel":{
                this.CancelN(inputs);
                break;
            }
            case "setting": {
                showNotificationSettings();
                break;
            }
        }

    }


    private void UnregistN(Map inputs) {
        Activity activity = UnityPlayer.currentActivity;
        // The unboxing cast requires "request_code" to hold an Integer; any other type throws
        // ClassCastException.
        int nid = (int) MapInput.GetData(inputs, "request_code");
        Context context = GlobalManager.GetActivity();
        Intent intent = new Intent(context, LocalNotificationReceiver.class);
        intent.putExtra(PushType.ID.GetName(), nid);
        // Matching ignores the extras, so this PendingIntent equals the one RegistN scheduled
        // under nid, and cancelling the alarm stops the pending broadcast.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, nid, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }

    @SuppressLint("LongLogTag")
    private void RegistN(final Map inputs) {
        final Context context = getContext();
        String body = (String) MapInput.GetData(inputs, "body");
        String channelid = (String) MapInput.GetData(inputs, "channel");
        String title = (String) MapInput.GetData(inputs, "title");
        String ticker = (String) MapInput.GetData(inputs, "ticker");
        // Delay is relative to now: seconds 3600 schedules the alarm one hour ahead, and a zero or
        // negative value gives a time already past, which AlarmManager delivers at once.
        int nid = (int) MapInput.GetData(inputs, "request_code");
        int seconds = (int) MapInput.GetData(inputs, "seconds");
        // 创建一个PendingIntent, 和 Notification 关联
        Intent intent = new Intent(context, LocalNotificationReceiver.class);
        intent.putExtra(PushType.CONTENT_TEXT.GetName(), body);
        intent.putExtra(PushType.CONTENT_TITLE.GetName(), title);
        intent.putExtra(PushType.ID.GetName(), nid);
        intent.putExtra(PushType.TICKER.GetName(), ticker);
        // A null channel falls back to "default"; on Android O and later that channel should be
        // created first through the "create" event.
        intent.putExtra(PushType.CHANNEL_ID.GetName(), channelid == null ? "default" : channelid);
        // Reusing a request_code updates the extras of the existing PendingIntent, and setting an
        // alarm with an equal PendingIntent replaces the earlier alarm, so the call reschedules
        // instead of adding a second one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, nid, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.add(Calendar.SECOND, seconds);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // From KitKat on, set() became inexact, so setExact keeps the requested time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        }
    }

    /**
     * Unlike UnregistN, this also cancels the PendingIntent itself, so hasPendingIntent then
     * returns false for the id. If no PendingIntent existed, FLAG_UPDATE_CURRENT creates one just
     * to cancel it, and neither path removes a notification already shown.
     */
    private void CancelN(final Map inputs) {
        int nid = (int) MapInput.GetData(inputs, "request_code");
        AlarmManager alarmManager = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = getPendingIntent(nid);
        pendingIntent.cancel();
        alarmManager.cancel(pendingIntent);
    }


    @Override
    public String GetReceiver() {
        return "LocalNotificationSender";
    }
}
