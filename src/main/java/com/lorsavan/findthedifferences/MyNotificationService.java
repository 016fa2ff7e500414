/*
 * Schedules a repeating alarm that fires MyNotificationAlarmReceiver about every two days, counted
 * from the last recorded game start-up. A start with the start-up extra stores the current
 * elapsed-realtime clock in shared preferences. A start without it reuses the stored time.
 * isServiceRunning checks whether a service class is listed as running.
 */
package com.lorsavan.findthedifferences;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import com.ixlero.game.find.the.diffrences.R;

import java.util.List;

public class MyNotificationService extends Service {

    public static final String my_notification_shared_preferences = "my_notification_shared_preferences";
    public static final String key_is_game_start_up = "key_is_game_start_up";
    public static final String key_game_last_startup_time = "key_game_last_startup_time";

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    public void onCreate() {
        super.onCreate();
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        try{
            // A null intent counts as a non-start-up run, so the time falls back to the stored
            // value.
            boolean is_start_up = intent != null && intent.getBooleanExtra(key_is_game_start_up, false);

            long lastTime = SystemClock.elapsedRealtime();

            SharedPreferences sp = getSharedPreferences(my_notification_shared_preferences, Context.MODE_PRIVATE);

            if(is_start_up){
                // commit() writes synchronously, so the stored time is saved before the alarm is
                // computed from it.
                sp.edit().putLong(key_game_last_startup_time, lastTime).commit();
            }else{
                lastTime = sp.getLong(key_game_last_startup_time, lastTime);
            }

            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            Intent alarmIntent = new Intent(this, MyNotificationAlarmReceiver.class);
            // Each run gets the same PendingIntent from the same request code and target.
            // AlarmManager replaces an alarm set with a matching PendingIntent, so repeated starts
            // move the one reminder instead of adding more.
            PendingIntent alarmPendingIntent = PendingIntent.getBroadcast(this, 1000, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            if(alarmPendingIntent != null && alarmManager != null) {
                // Two days is 172,800,000 ms, which fits in an int. For example, a start-up stored
                // at elapsed time 5,000 ms gives a first trigger at 172,805,000 ms, then roughly
                // every two days after that, waking the device if it is asleep.
                int alarm_peroid = 2 * 24 * 60 * 60 * 1000;
                lastTime += alarm_peroid;

                alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, lastTime, alarm_peroid, alarmPendingIntent);
            }
        }catch (Throwable ex){
            Log.e("my_test_tag", "MyNotificationService: reminder alarm not set", ex);
        }

        return super.onStartCommand(intent, flags, startId);
    }

    public void onDestroy() {
        Intent intent = new Intent();
        // On destruction, broadcasts an intent whose action is the
        // my_notification_service_restart_action string resource.
        intent.setAction(getResources().getString(R.string.my_notification_service_restart_action));
        sendBroadcast(intent);

        super.onDestroy();
    }

    /**
     * 判断某个服务是否正在运行的方法
     *
     * @param mContext
     * @param serviceName
     *            是包名+服务的类名
     * @return true代表正在运行，false代表服务没有正在运行
     */
    public static boolean isServiceRunning(Context mContext, String serviceName) {
        // Null and empty names both return false before any system query. The loop compares the
        // name exactly against each running service's class name.
        if("".equals(serviceName) || serviceName == null)
            return false;

        ActivityManager myManager = (ActivityManager) mContext
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> runningService = myManager
                .getRunningServices(Integer.MAX_VALUE);
        for (int i = 0; i < runningService.size(); i++) {
            if (runningService.get(i).service.getClassName()
                    .equals(serviceName)) {
                Log.d("my_test_tag", "isServiceRunning = true");
                return true;
            }
        }
        return false;
    }
}
