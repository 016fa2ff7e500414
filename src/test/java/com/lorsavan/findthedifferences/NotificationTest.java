/*
 * Robolectric tests of the reminder service. MyActivety is set up before each test, and a helper
 * runs the service's start command directly. A start marked as game start-up stores the current
 * elapsedRealtime and schedules a repeating ELAPSED_REALTIME_WAKEUP alarm that targets
 * MyNotificationAlarmReceiver. A later plain start leaves that alarm unchanged. Firing the alarm
 * posts a single notification that opens the game. Destroying the service leads to a restart
 * through the broadcast receiver, which is skipped when the ActivityManager already lists the
 * service as running.
 */
package com.lorsavan.findthedifferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import com.ixlero.game.find.the.diffrences.R;
import com.lorsavan.unityplugin.MyActivety;
import com.lorsavan.unityplugin.UtilsForUnity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    /**
     * 2 × 24 × 60 × 60 × 1000 = 172,800,000 ms. The L suffix makes the product a long.
     */
    private static final long TWO_DAYS = 2 * 24 * 60 * 60 * 1000L;

    private Application app;
    private AlarmManager alarmManager;

    @Before
    public void startGame() {
        app = RuntimeEnvironment.getApplication();
        alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // setup() takes the activity through create, start and resume, so later UtilsForUnity
        // calls find an activity in place.
        Robolectric.buildActivity(MyActivety.class).setup();
    }

    private void startService(Intent intent) {
        // The service is driven by hand: create, then onStartCommand with flags 0 and startId 1.
        Robolectric.buildService(MyNotificationService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void startUpStoresTheTimeAndSetsTheTwoDayAlarm() {
        // Taken before the start, so the stored time must fall between this value and the clock
        // reading after it.
        long before = SystemClock.elapsedRealtime();
        UtilsForUnity.InitAllADs();
        // InitAllADs only requests the service start. The test takes that intent from the shadow
        // and runs it itself below.
        Intent started = shadowOf(app).getNextStartedService();
        assertTrue(started.getBooleanExtra(MyNotificationService.key_is_game_start_up, false));
        startService(started);
        long now = app.getSharedPreferences(MyNotificationService.my_notification_shared_preferences, Context.MODE_PRIVATE)
                .getLong(MyNotificationService.key_game_last_startup_time, -1);
        assertTrue(now >= before && now <= SystemClock.elapsedRealtime());
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarmManager).peekNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
        // The first trigger is the stored time plus 172,800,000 ms, and the alarm repeats at that
        // same interval.
        assertEquals(now + TWO_DAYS, alarm.getTriggerAtMs());
        assertEquals(TWO_DAYS, alarm.getIntervalMs());
        assertEquals(MyNotificationAlarmReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // Five hours later, a start without the start-up extra must neither add a second alarm nor
        // move the first one.
        ShadowSystemClock.advanceBy(Duration.ofHours(5));
        startService(new Intent(app, MyNotificationService.class));
        assertEquals(1, shadowOf(alarmManager).getScheduledAlarms().size());
        assertEquals(now + TWO_DAYS, shadowOf(alarmManager).peekNextScheduledAlarm().getTriggerAtMs());
    }

    @Test
    public void alarmPostsOneReminderThatOpensTheGame() {
        startService(new Intent(app, MyNotificationService.class).putExtra(MyNotificationService.key_is_game_start_up, true));
        // The alarm is fired twice, yet only one notification is expected afterwards.
        for (int i = 0; i < 2; i++) {
            shadowOf(alarmManager).fireAlarm(shadowOf(alarmManager).peekNextScheduledAlarm());
            shadowOf(Looper.getMainLooper()).idle();
        }

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).size());
        // The reminder is looked up under id 1000.
        Notification notification = shadowOf(manager).getNotification(1000);
        assertEquals(app.getString(R.string.my_notification_channel_id), notification.getChannelId());
        assertEquals(app.getString(R.string.app_name), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(app.getString(R.string.my_notification_text), notification.extras.getString(Notification.EXTRA_TEXT));
        // FLAG_AUTO_CANCEL makes a tap on the notification remove it.
        assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        assertEquals(MyActivety.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void destroyedServiceIsStartedAgainUnlessRunning() {
        // The service is destroyed without ever being started. Idling the looper delivers the
        // restart broadcast to the receiver.
        Robolectric.buildService(MyNotificationService.class).create().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        Intent restarted = shadowOf(app).getNextStartedService();
        assertEquals(MyNotificationService.class.getName(), restarted.getComponent().getClassName());
        // The restart carries no start-up extra, so the service treats it like the plain start in
        // the first test.
        assertFalse(restarted.hasExtra(MyNotificationService.key_is_game_start_up));

        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, MyNotificationService.class);
        // The service is now reported as running, so isServiceRunning returns true and the
        // receiver starts nothing.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        app.sendBroadcast(new Intent(app.getString(R.string.my_notification_service_restart_action)));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedService());
    }
}
