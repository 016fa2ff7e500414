package com.lorsavan.unityplugin;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * What the game would see: the messages sent to Unity, and the main looper run in bounded steps
 * while background threads post back.
 */
public class Host {
    /** The Unity messages logged so far, as "Method(message)", after clearing them. */
    public static List<String> takeMessages() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            messages.add(item.msg.replace("CrossPlatform.", ""));
        }
        ShadowLog.clear();
        return messages;
    }

    /** Runs the main looper until done says so, or about two seconds have passed. */
    public static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
            Thread.sleep(10);
        }
        return false;
    }
}
