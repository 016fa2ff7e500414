/*
 * Stand-in for Unity's UnityPlayerActivity: becomes UnityPlayer.currentActivity and shows a blank
 * view where the game's player would be.
 */
package com.unity3d.player;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.FrameLayout;

public class UnityPlayerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
        FrameLayout player = new FrameLayout(this);
        player.setBackgroundColor(Color.BLACK);
        setContentView(player);
    }
}
