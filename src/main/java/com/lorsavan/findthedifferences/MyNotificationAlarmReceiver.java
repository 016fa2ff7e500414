/*
 * Posts the game's reminder notification each time this broadcast arrives; MyNotificationService
 * schedules it through AlarmManager. Each run makes sure the channel exists, builds a notification
 * whose tap opens MyActivety, and posts it under a fixed ID. Any failure is caught and logged, so
 * the broadcast never throws.
 */
package com.lorsavan.findthedifferences;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.lorsavan.unityplugin.MyActivety;
import com.ixlero.game.find.the.diffrences.R;

public class MyNotificationAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("my_test_tag", "MyNotificationAlarmReceiver.onReceive");

        try {
            String CHANNEL_ID = context.getString(R.string.my_notification_channel_id);
            String CHANNEL_NAME = context.getString(R.string.my_notification_channel_name);

            // Notification channels exist only from Android 8.0 (API 26). On older versions the
            // channel ID given to the builder is ignored, and creating a channel whose ID already
            // exists does not add a second channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, importance);
                channel.setDescription("Default Channel");
                NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
                notificationManager.createNotificationChannel(channel);
            }

            Intent notificationIntent = new Intent(context, MyActivety.class);
            // NEW_TASK is needed to start an activity from a receiver context. CLEAR_TASK drops
            // whatever task the game already had, so a tap always starts MyActivety fresh.
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            PendingIntent activeIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, CHANNEL_ID)
                    .setSmallIcon(R.drawable.notification_icon)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.notification_app_icon64))
                    .setContentTitle(context.getString(R.string.app_name))
                    .setContentText(context.getString(R.string.my_notification_text))
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setContentIntent(activeIntent)
                    .setAutoCancel(true);

            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
            // Because the ID is fixed at 1000, a new reminder replaces one that is still showing
            // instead of stacking. setAutoCancel removes it once it is tapped.
            notificationManager.notify(1000, mBuilder.build());
        } catch (Throwable ex) {
            Log.e("my_test_tag", "MyNotificationAlarmReceiver: reminder not posted", ex);
        }
    }

}
