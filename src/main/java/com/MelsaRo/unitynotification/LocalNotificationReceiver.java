/*
 * Posts a local notification when an alarm scheduled by LocalNotificationSender fires. It reads
 * the id, channel, ticker, title and text from the extras that RegistN wrote under PushType names.
 * It then builds a NotificationCompat notification whose tap relaunches the app's launch activity
 * and posts it under the received id. Posting again with the same id replaces the shown
 * notification, and any exception is caught and logged.
 */
package com.MelsaRo.unitynotification;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Log;

import androidx.core.app.NotificationCompat;

public class LocalNotificationReceiver extends BroadcastReceiver {

    @SuppressLint("LongLogTag")
    @Override
    public void onReceive(Context context, Intent receivedIntent) {
        try {
            // A missing id extra falls back to 0, so such notifications all share id 0 and replace
            // each other.
            int id = receivedIntent.getIntExtra(LocalNotificationSender.PushType.ID.GetName(), 0);
            String channelId = receivedIntent.getStringExtra(LocalNotificationSender.PushType.CHANNEL_ID.GetName());
            String ticker = receivedIntent.getStringExtra(LocalNotificationSender.PushType.TICKER.GetName());
            //标题
            String title = receivedIntent.getStringExtra(LocalNotificationSender.PushType.CONTENT_TITLE.GetName());
            //内容
            String text = receivedIntent.getStringExtra(LocalNotificationSender.PushType.CONTENT_TEXT.GetName());
            // Opaque black accent colour: alpha 0xFF with zero red, green and blue.
            int color = Color.argb(0xFF, 0x00, 0x00, 0x00);
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());//获取启动Activity的Intent
            // Every notification uses request code 0 with FLAG_UPDATE_CURRENT, so all of them
            // share one PendingIntent to the launch activity.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
            builder.setContentIntent(pendingIntent)
                    .setTicker(ticker)
                    .setContentTitle(title)
                    .setContentText(text)
                    .setWhen(System.currentTimeMillis())
                    .setColor(color)
                    .setDefaults(Notification.DEFAULT_VIBRATE)
                    .setPriority(Notification.PRIORITY_DEFAULT)
                    .setAutoCancel(true);
            PackageManager pm = context.getPackageManager(); // 获得PackageManager对象
            ApplicationInfo mAppInfo;
            int largeIcon = 0;
            // If the app's own package info cannot be read, the method returns without posting
            // anything.
            try {
                mAppInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                largeIcon = mAppInfo.icon;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                return;
            }
            //大图标
            if (largeIcon != 0 && largeIcon != -1) {
                Bitmap b = BitmapFactory.decodeResource(context.getResources(), largeIcon);
                if (b != null)
                    builder.setLargeIcon(b);
            }
            // The small icon is looked up by the drawable name "ic_notify"; getIdentifier returns
            // 0 when no such drawable exists, and then no small icon is set.
            int smallIcon = context.getResources().getIdentifier("ic_notify", "drawable", context.getPackageName());
            if (smallIcon != 0 && smallIcon != -1) {
                builder.setSmallIcon(smallIcon);
            }
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(id, builder.build());
        } catch (Exception e) {
            Log.d("LocalNotificationReceiver", "Exception=" + e);
        }
    }
}
