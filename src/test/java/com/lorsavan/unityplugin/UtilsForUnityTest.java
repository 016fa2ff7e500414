/*
 * Robolectric tests drive UtilsForUnity's static helpers through a MyActivety built fresh before
 * each test, then check the dialogs, intents and files those helpers produce. Each test reads its
 * results from Robolectric shadows: the latest dialog, the next activity started from the test
 * activity, or the last URL a WebView loaded. One test registers a listener with the lifecycle
 * dispatcher and checks the order of events while a second activity runs its whole lifecycle. The
 * test that changes the default locale restores it afterwards.
 */
package com.lorsavan.unityplugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class UtilsForUnityTest {
    private ActivityController<MyActivety> controller;
    private MyActivety activity;

    @Before
    public void startGame() {
        // setup() carries the activity through create, start and resume, and the tests below read
        // the intents it starts through its shadow.
        controller = Robolectric.buildActivity(MyActivety.class).setup();
        activity = controller.get();
    }

    @Test
    public void startHostsUnityAndDispatchesLifecycle() {
        final List<String> events = new ArrayList<>();
        // The listener is added after the @Before activity has already started and resumed, so the
        // expected list holds only the second activity's events.
        LifeCycleEnventsDispatcher.getInstance().addListener(new LifeCycleListener() {
            public void onStart() { events.add("start"); }
            public void onStop() { events.add("stop"); }
            public void onDestroy() { events.add("destroy"); }
            public void onPause() { events.add("pause"); }
            public void onResume() { events.add("resume"); }
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                events.add("result " + requestCode + " " + resultCode);
            }
        });
        ActivityController<MyActivety> game = Robolectric.buildActivity(MyActivety.class).setup();
        // Building a second activity makes it UnityPlayer.currentActivity in place of the one from
        // @Before.
        assertSame(game.get(), UnityPlayer.currentActivity);

        Intent screen = new Intent("some.SCREEN");
        game.get().startActivityForResult(screen, 7);
        // Activity.RESULT_OK is -1, so this result is recorded as "result 7 -1".
        shadowOf(game.get()).receiveResult(screen, Activity.RESULT_OK, null);
        game.pause().stop().destroy();
        // The expected order puts the result between resume and pause, and ends with pause, stop
        // and destroy in the order the controller drives them.
        assertEquals(Arrays.asList("start", "resume", "result 7 -1", "pause", "stop", "destroy"), events);
    }

    @Test
    public void alertDialogShowsMessageAndClosesOnItsButton() {
        UtilsForUnity.ShowAlertDialog("Well done!", "Next");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Well done!", shadowOf(dialog).getMessage());
        assertEquals("Next", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the dismissal queued by the button click before isShowing is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void rateGameOpensThisAppsStorePage() {
        // The expected store link below carries a fixed package id, not the "other.app" passed
        // here.
        UtilsForUnity.RateGame("other.app");
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.ixlero.game.find.the.diffrences", market.getDataString());
    }

    @Test
    public void shareGameOffersPlainTextWithSubjectAndJoinedText() {
        // The third argument does not appear in the shared text: only the first two are joined
        // with one space, and the subject is fixed.
        UtilsForUnity.ShareGame("Can you find them all?", "https://example.org/app", "tips");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals("Find The Differences", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Can you find them all? https://example.org/app", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void webViewLoadsPageClosesAndHandsStoreLinksToTheStore() {
        UtilsForUnity.ShowWebView("https://example.org/news");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's content view holds the WapView; its child 0 is the WebView and child 1 is
        // the close control clicked below.
        WapView wapView = (WapView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        WebView webView = (WebView) wapView.getChildAt(0);
        assertEquals("https://example.org/news", shadowOf(webView).getLastLoadedUrl());
        int screenWidth = WapView.getMetric(activity).widthPixels;
        // The WebView's width is 80% of the screen width, truncated to an int: a 480-pixel screen
        // gives 384.
        assertEquals((int) (screenWidth * 0.8), ((FrameLayout.LayoutParams) webView.getLayoutParams()).width);
        wapView.getChildAt(1).performClick();
        assertFalse(dialog.isShowing());

        UtilsForUnity.ShowWebView("https://example.org/news");
        dialog = ShadowDialog.getLatestDialog();
        wapView = (WapView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        webView = (WebView) wapView.getChildAt(0);
        // A web link loads inside the WebView and leaves the dialog open, while a market: link
        // returns true, is started as an activity and dismisses the dialog.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://example.org/more");
        assertEquals("https://example.org/more", shadowOf(webView).getLastLoadedUrl());
        assertTrue(dialog.isShowing());
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "market://details?id=a.game"));
        assertEquals("market://details?id=a.game", shadowOf(activity).getNextStartedActivity().getDataString());
        assertFalse(dialog.isShowing());

        // With checkActivities(true), Robolectric throws when no activity resolves a started
        // intent; the call still returns true without throwing.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "market://details?id=a.game"));
    }

    @Test
    public void installedCheckTellsInstalledFromMissing() {
        // The app's own package counts as installed; an unknown package gives false rather than an
        // error.
        assertTrue(UtilsForUnity.CheckAppIsInstalledByPackgeName(activity.getPackageName()));
        assertFalse(UtilsForUnity.CheckAppIsInstalledByPackgeName("com.example.not.installed"));
    }

    @Test
    public void saveImageCopiesIntoTheAlbumOrFailsForAMissingSource() throws Exception {
        File source = new File(activity.getCacheDir(), "shot.png");
        // 3000 bytes of value 7 give content that only a byte-for-byte copy will match.
        byte[] bytes = new byte[3000];
        Arrays.fill(bytes, (byte) 7);
        Files.write(source.toPath(), bytes);

        assertTrue(UtilsForUnity.SaveImageToPhoneAlbum(source.getPath(), "saved.png"));
        // The copy lands under external storage, in the package name's folder plus JigsawPuzzle,
        // under the given file name.
        File saved = new File(Environment.getExternalStorageDirectory(), activity.getPackageName() + "/JigsawPuzzle/saved.png");
        assertArrayEquals(bytes, Files.readAllBytes(saved.toPath()));
        // A source file that does not exist gives false, not an exception.
        assertFalse(UtilsForUnity.SaveImageToPhoneAlbum(new File(activity.getCacheDir(), "none.png").getPath(), "none.png"));
    }

    @Test
    public void countryCodeIsTheDefaultLocalesInUpperCase() {
        Locale before = Locale.getDefault();
        try {
            // Java's Locale stores the country upper-cased, so "ca" reads back as "CA".
            Locale.setDefault(new Locale("fr", "ca"));
            assertEquals("CA", UtilsForUnity.GetTwoLetterCountryCode());
        } finally {
            // Restoring the default keeps the changed locale from reaching later tests in the same
            // JVM.
            Locale.setDefault(before);
        }
    }
}
