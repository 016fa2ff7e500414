/*
 * Robolectric tests of Google Play Games sign-in, score posting and the leaderboard screen through
 * UtilsForUnity. Each test starts from a set-up MyActivety with the games client signed out. When
 * sign-in is needed, login starts the sign-in screen with request code 9000. The result that
 * screen returns reaches the plugin through the activity's onActivityResult: a cancel leaves the
 * player signed out and shows the sign_in_failed dialog, while OK signs the player in. In these
 * tests, calling Auth.GoogleSignInApi.getSignInResultFromIntent with an empty intent leaves the
 * player signed in.
 */
package com.lorsavan.unityplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.games.LeaderboardsClient;
import com.ixlero.game.find.the.diffrences.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class GameCenterTest {
    private MyActivety activity;

    @Before
    public void startSignedOut() {
        activity = Robolectric.buildActivity(MyActivety.class).setup().get();
        // Signing out here keeps any account left from another test from affecting this one.
        GoogleSignIn.getClient(activity, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).signOut();
    }

    private String latestDialogMessage() {
        return shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString();
    }

    @Test
    public void loginFallsBackToTheSignInScreenWhoseResultSignsIn() {
        UtilsForUnity.LoginGameCenter();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(GoogleSignInClient.ACTION_SIGN_IN, signIn.intent.getAction());
        assertEquals(9000, signIn.requestCode);
        // A cancel with null data must leave no signed-in account.
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_CANCELED, null);
        assertNull(GoogleSignIn.getLastSignedInAccount(activity));
        assertEquals(activity.getString(R.string.gamehelper_sign_in_failed), latestDialogMessage());

        UtilsForUnity.LoginGameCenter();
        shadowOf(Looper.getMainLooper()).idle();
        signIn = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_OK, new Intent());
        assertNotNull(GoogleSignIn.getLastSignedInAccount(activity));

        // Already signed in, so no sign-in screen is started.
        UtilsForUnity.LoginGameCenter();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void postScoreReachesTheLeaderboardOnlyWhenSignedIn() {
        // This score is posted while signed out and must not be recorded.
        UtilsForUnity.PostScore(300, "board_signed_out");
        Auth.GoogleSignInApi.getSignInResultFromIntent(new Intent());
        UtilsForUnity.PostScore(1200, "board_1");
        // The submissions are read through a fresh client, so this test relies on scores being
        // visible across client instances.
        LeaderboardsClient leaderboards = new LeaderboardsClient();
        assertNull(leaderboards.getSubmittedScore("board_signed_out"));
        assertEquals(Long.valueOf(1200), leaderboards.getSubmittedScore("board_1"));
    }

    @Test
    public void leaderboardOpensWhenSignedInElseSaysNotAvailable() {
        UtilsForUnity.ShowLeaderboard("board_1");
        // Signed out, the leaderboard does not open and the not_available dialog appears instead.
        assertEquals(activity.getString(R.string.gamehelper_not_available), latestDialogMessage());

        Auth.GoogleSignInApi.getSignInResultFromIntent(new Intent());
        UtilsForUnity.ShowLeaderboard("board_1");
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult shown = shadowOf(activity).getNextStartedActivityForResult();
        // The leaderboard screen uses request code 9001 and carries the board id as an extra.
        assertEquals(9001, shown.requestCode);
        assertEquals("board_1", shown.intent.getStringExtra(LeaderboardsClient.EXTRA_LEADERBOARD_ID));
    }
}
