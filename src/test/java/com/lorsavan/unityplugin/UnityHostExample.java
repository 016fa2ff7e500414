/*
 * Replays a script of Unity calls through reflection and prints what each call produced. Each line
 * is split on "|", matched to a public UtilsForUnity method by name and argument count, invoked
 * with converted arguments, and then given about 300 ms of looper time. After that, the returned
 * value, Unity messages, any new dialog, started activities and started services are printed.
 * Started services are run by hand so that their alarm can be printed, and screens started with a
 * non-negative request code receive RESULT_OK. Firing the next alarm at the end shows the reminder
 * that would follow.
 */
package com.lorsavan.unityplugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.lorsavan.findthedifferences.MyNotificationService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The host's part, as Unity would play it: launches MyActivety, then makes the calls listed in the
 * file named by -Dcalls, one a line as Method|arg|arg, on UtilsForUnity, and prints each call, its
 * return value, the messages sent to Unity, and the dialog shown, activity or service started. A
 * screen started for a result answers OK, as a player finishing it would. Last, the reminder alarm
 * goes off and the notifications posted are printed.
 *   mvn test -Dtest=UnityHostExample -Dcalls=src/test/java/com/lorsavan/unityplugin/unity-calls.txt
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    @Test
    public void play() throws Exception {
        MyActivety activity = Robolectric.buildActivity(MyActivety.class).setup().get();
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // Drops the messages sent during activity setup, so the printout shows only messages
        // caused by the script.
        Host.takeMessages();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            // Blank lines and lines beginning with # are skipped.
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            // The -1 limit keeps trailing empty fields: "BuyItem|" yields one empty string
            // argument, and "PostScore|1200|board_1" yields three parts.
            String[] parts = line.split("\\|", -1);
            Method method = null;
            for (Method candidate : UtilsForUnity.class.getMethods()) {
                // If several methods share the name and count, the last one found wins. If none
                // matches, method stays null and the call below throws.
                if (candidate.getName().equals(parts[0]) && candidate.getParameterCount() == parts.length - 1) {
                    method = candidate;
                }
            }
            Object[] args = new Object[parts.length - 1];
            for (int i = 0; i < args.length; i++) {
                Class<?> type = method.getParameterTypes()[i];
                // int parameters go through Integer.valueOf, so "1200" becomes 1200. boolean
                // parameters go through Boolean.valueOf, so only "true", in any case, gives true.
                // Any other parameter gets the raw text.
                args[i] = type == int.class ? Integer.valueOf(parts[i + 1])
                        : type == boolean.class ? Boolean.valueOf(parts[i + 1]) : parts[i + 1];
            }
            // Remembered so that only a dialog shown by this call is printed.
            Dialog before = ShadowDialog.getLatestDialog();
            // All UtilsForUnity methods are called statically, hence the null target.
            Object result = method.invoke(null, args);
            // Thirty rounds of idling plus a 10 ms sleep give background work about 300 ms to post
            // its results back.
            for (int i = 0; i < 30; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }

            // The return value is printed only for non-void methods.
            System.out.println("> " + line + (method.getReturnType() == void.class ? "" : " = " + result));
            for (String message : Host.takeMessages()) {
                System.out.println("  Unity: " + message);
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog != before) {
                // An AlertDialog prints its message and positive-button text; any other dialog
                // prints the class name of its first content view.
                System.out.println("  dialog: " + (dialog instanceof AlertDialog
                        ? shadowOf((AlertDialog) dialog).getMessage() + " ["
                                + ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).getText() + "]"
                        : ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0).getClass().getSimpleName()));
            }
            for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
                System.out.println("  started: " + started.toUri(0) + (started.getExtras() == null ? "" : " " + started.getExtras()));
            }
            for (Intent service; (service = shadowOf(activity.getApplication()).getNextStartedService()) != null; ) {
                System.out.println("  service started: " + service.toUri(0));
                // Services are not run by Robolectric on their own, so each requested start is run
                // here before its next alarm is printed.
                Robolectric.buildService(MyNotificationService.class, service).create().startCommand(0, 1);
                ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
                System.out.println("  alarm: type " + alarm.type + ", at " + alarm.triggerAtTime + " ms, every " + alarm.interval + " ms");
            }
            for (ShadowActivity.IntentForResult screen; (screen = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
                // Only non-negative request codes are answered, with RESULT_OK and an empty
                // intent.
                if (screen.requestCode >= 0) {
                    System.out.println("  screen for request " + screen.requestCode + " answers OK");
                    shadowOf(activity).receiveResult(screen.intent, Activity.RESULT_OK, new Intent());
                }
            }
        }

        System.out.println("> two days later");
        // The next scheduled alarm is fired without advancing the clock, and idling the looper
        // delivers it so the notification gets posted.
        shadowOf(alarms).fireAlarm(shadowOf(alarms).peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        for (Notification notification : shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            System.out.println("  notification: " + notification.extras.get(Notification.EXTRA_TITLE) + ": " + notification.extras.get(Notification.EXTRA_TEXT));
        }
    }
}
