package com.lorsavan.unityplugin;

import com.unity3d.player.UnityPlayer;

/**
 * Reads resource values through the activity that hosts Unity.
 */
public class MyUtils {
    public static String getString(int resId) {
        return UnityPlayer.currentActivity.getResources().getString(resId);
    }

    public static boolean getBoolean(int resId) {
        return UnityPlayer.currentActivity.getResources().getBoolean(resId);
    }
}
