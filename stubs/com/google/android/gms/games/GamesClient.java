/*
 * Stand-in for Google Play Games, which is not served here: no games server is asked.
 */
package com.google.android.gms.games;

import android.view.View;

public class GamesClient {
    private View viewForPopups;

    public void setViewForPopups(View view) {
        viewForPopups = view;
    }
}
