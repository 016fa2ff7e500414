package com.lorsavan.findthedifferences;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the broadcast that MyNotificationService sends when it is destroyed, and starts the
 * service again when it is not running.
 */
public class MyNotificationServiceRestartReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!MyNotificationService.isServiceRunning(context, MyNotificationService.class.getName())) {
            context.startService(new Intent(context, MyNotificationService.class));
        }
    }
}
