/*
 * Stand-in for Unity's UnityPlayer: the game engine is not part of this project. It keeps the
 * activity that hosts the player and logs, under the tag "Unity", each message that the game's
 * scripts would receive.
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", gameObject + "." + method + "(" + message + ")");
    }
}
