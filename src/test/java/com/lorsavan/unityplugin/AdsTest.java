/*
 * Robolectric tests of the ad layer as UtilsForUnity exposes it. Setup waits until the banner view
 * exists and all four interstitial and rewarded slots, AdMob and AppLovin, are loaded. Setup then
 * clears the Unity messages, so each test's expected message lists start empty. The tests check
 * banner placement, then show-order: AdMob is used first, AppLovin next, and when both are empty
 * only the no-ad messages are sent. They also check that loads which failed while offline succeed
 * on the retry after AdmobUtils.RELOAD_DELAY_MS.
 */
package com.lorsavan.unityplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private MyActivety activity;

    @Before
    public void initAds() throws Exception {
        activity = Robolectric.buildActivity(MyActivety.class).setup().get();
        UtilsForUnity.InitAllADs();
        // Loads finish on other threads and post back, so the main looper is polled for up to
        // about two seconds instead of being idled once.
        assertTrue(Host.idleUntil(() -> findBanner(activity.findViewById(android.R.id.content)) != null && allAdsHeld()));
        Host.takeMessages();
    }

    private static boolean allAdsHeld() {
        return AdmobUtils.getInstance().hasScreenAd() && AdmobUtils.getInstance().hasRewardAd()
                && ApplovinUtils.getInstance().hasScreenAd() && ApplovinUtils.getInstance().hasRewardAd();
    }

    /**
     * Depth-first search of the view tree that returns the first AdView found, or null if there is
     * none.
     */
    private AdView findBanner(View view) {
        if (view instanceof AdView) {
            return (AdView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                AdView found = findBanner(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void initAllAdsCreatesHiddenBannerAndLoadsEveryAd() {
        AdView banner = findBanner(activity.findViewById(android.R.id.content));
        // The banner is created hidden and stays GONE until ShowBannerAD is called.
        assertEquals(View.GONE, banner.getVisibility());
        assertTrue(allAdsHeld());
    }

    @Test
    public void bannerShowsAtBottomOrTopAndHides() {
        AdView banner = findBanner(activity.findViewById(android.R.id.content));
        UtilsForUnity.ShowBannerAD(true);
        assertEquals(View.VISIBLE, banner.getVisibility());
        int[] rules = ((RelativeLayout.LayoutParams) banner.getLayoutParams()).getRules();
        // ShowBannerAD(true) aligns the banner to the bottom of its parent.
        assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_BOTTOM]);
        UtilsForUnity.ShowBannerAD(false);
        rules = ((RelativeLayout.LayoutParams) banner.getLayoutParams()).getRules();
        assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_TOP]);
        // After ShowBannerAD(false) the bottom rule is 0 (cleared) and only the top rule is set.
        assertEquals(0, rules[RelativeLayout.ALIGN_PARENT_BOTTOM]);
        UtilsForUnity.HideBannerAD();
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void screenAdTriesAdmobThenApplovinThenOnlyHidesTheDialog() throws Exception {
        // The first call uses the AdMob ad, leaving AppLovin's ad in place. One shown ad produces
        // two hide messages.
        UtilsForUnity.ShowScreenAD();
        assertFalse(AdmobUtils.getInstance().hasScreenAd());
        assertTrue(ApplovinUtils.getInstance().hasScreenAd());
        assertEquals(Arrays.asList("HideLoaddingDialog(HideLoaddingDialog)", "HideLoaddingDialog(HideLoaddingDialog)"), Host.takeMessages());

        // The looper has not run, so AdMob's reload has not finished and the second call falls
        // through to AppLovin.
        UtilsForUnity.ShowScreenAD();
        assertFalse(ApplovinUtils.getInstance().hasScreenAd());
        assertEquals(2, Host.takeMessages().size());

        // With both slots empty, only one hide message is sent. The reloads started by the earlier
        // closes then refill every slot.
        UtilsForUnity.ShowScreenAD();
        assertEquals(Arrays.asList("HideLoaddingDialog(HideLoaddingDialog)"), Host.takeMessages());
        assertTrue(Host.idleUntil(AdsTest::allAdsHeld));
    }

    @Test
    public void rewardAdRewardsFromEitherNetworkAndReportsNoneWhenEmpty() throws Exception {
        String hide = "HideLoaddingDialog(HideLoaddingDialog)";
        assertTrue(UtilsForUnity.HasRewardAD());
        UtilsForUnity.ShowRewardAD();
        assertFalse(AdmobUtils.getInstance().hasRewardAd());
        // Expected order for one rewarded show: hide, hide, RewardVideoComplete, hide, then
        // OnWaittingTaskFinished(1).
        assertEquals(Arrays.asList(hide, hide, "RewardVideoComplete(RewardVideoComplete)", hide, "OnWaittingTaskFinished(1)"),
                Host.takeMessages());

        assertTrue(UtilsForUnity.HasRewardAD());
        UtilsForUnity.ShowRewardAD();
        assertFalse(ApplovinUtils.getInstance().hasRewardAd());
        assertEquals(Arrays.asList(hide, hide, "RewardVideoComplete(RewardVideoComplete)", hide, "OnWaittingTaskFinished(1)"),
                Host.takeMessages());

        assertFalse(UtilsForUnity.HasRewardAD());
        UtilsForUnity.ShowRewardAD();
        // With no rewarded ad anywhere, the game gets a hide message and
        // OnWaittingTaskFinished(0).
        assertEquals(Arrays.asList(hide, "OnWaittingTaskFinished(0)"), Host.takeMessages());
        assertTrue(Host.idleUntil(AdsTest::allAdsHeld));
    }

    @Test
    public void loadsThatFailOfflineAreTriedAgainLater() {
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // No active network: the first pass shows the AdMob ads and the second shows the AppLovin
        // ads, and every reload then fails.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        for (int i = 0; i < 2; i++) {
            UtilsForUnity.ShowScreenAD();
            UtilsForUnity.ShowRewardAD();
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(UtilsForUnity.HasRewardAD());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // With the network back, advancing the looper by the retry delay runs the posted reloads,
        // which refill all four slots.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AdmobUtils.RELOAD_DELAY_MS));
        assertTrue(allAdsHeld());
    }
}
