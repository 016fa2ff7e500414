/*
 * Wraps AppLovin MAX interstitial and rewarded ads for the Unity game and reports each outcome
 * through UtilsForUnity messages. initSDK must come first. The two ad objects exist only after the
 * SDK calls onSdkInitialized, so until then both has-methods return false and both show-methods
 * take their no-ad branch. The two listeners own the reload cycle. isRewardSuccess is shared
 * between showRewardAd and the rewarded listener, so the report sent when a rewarded ad closes
 * says whether the player earned the reward during that show.
 */
package com.lorsavan.unityplugin;

import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.unity3d.player.UnityPlayer;

/**
 * Lazily created singleton for AppLovin MAX interstitial ("screen") and rewarded ads. Each slot
 * holds at most one loaded ad; a new one is loaded after it closes or fails to show, and a failed
 * load is tried again later.
 */
public class ApplovinUtils {
    /**
     * Creates the single instance on the first call and returns that same object on every later
     * call, so the ad slots and the reward flag are shared by all callers.
     */
    public static ApplovinUtils getInstance() {
        if(instance == null) {
            instance = new ApplovinUtils();
        }

        return instance;
    }

    private static ApplovinUtils instance;

    //screen ad
    private MaxInterstitialAd screenAd = null;

    //reward ad
    private MaxRewardedAd rewardedAd = null;
    /**
     * Only onUserRewarded sets this to true. onAdHidden reads it and passes it to
     * OnWaittingTaskFinished, so it must be set before the ad closes.
     */
    private boolean isRewardSuccess = false;

    /**
     * The ids are captured by the callback. Both ads are bound to UnityPlayer.currentActivity, so
     * this must run while that activity is set.
     */
    public void initSDK(final String screen_id, final String reward_id){
        // The mediation provider is set before initializeSdk is called.
        AppLovinSdk.getInstance(UnityPlayer.currentActivity).setMediationProvider("max");
        AppLovinSdk.getInstance(UnityPlayer.currentActivity).initializeSdk(new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(AppLovinSdkConfiguration configuration) {
                // The interstitial is built with new for its unit id, while the rewarded ad below
                // comes from MaxRewardedAd.getInstance for its id.
                screenAd = new MaxInterstitialAd(screen_id, UnityPlayer.currentActivity);
                screenAd.setListener(screenADListener);
                screenAd.loadAd();

                rewardedAd = MaxRewardedAd.getInstance(reward_id, UnityPlayer.currentActivity);
                rewardedAd.setListener(rewardADListener);
                rewardedAd.loadAd();
            }
        });
    }

    public boolean hasScreenAd(){
        // The null check covers calls made before onSdkInitialized has run.
        return screenAd != null && screenAd.isReady();
    }

    public void showScreenAd(){
        if(hasScreenAd()) {
            screenAd.showAd();
        }else{
            // With nothing to show, the loading dialog is still hidden, so the game gets the same
            // HideLoaddingDialog message it would get from a shown ad.
            UtilsForUnity.HideLoaddingDialog();
        }
    }

    public boolean hasRewardAd(){
        return rewardedAd != null && rewardedAd.isReady();
    }

    public void showRewardAd(){
        // Reset before every show so an earlier reward is not reported for this one.
        isRewardSuccess = false;

        if(hasRewardAd()) {
            rewardedAd.showAd();
        }else{
            // No ad: the flag was just reset, so Unity receives OnWaittingTaskFinished(0) at once,
            // as AdsTest expects after a hide message.
            UtilsForUnity.HideLoaddingDialog();
            UtilsForUnity.OnWaittingTaskFinished(isRewardSuccess);
        }
    }

    private MaxAdListener screenADListener = new MaxAdListener() {
        @Override
        public void onAdLoaded(MaxAd ad) {
        }

        @Override
        public void onAdDisplayed(MaxAd ad) {
            UtilsForUnity.HideLoaddingDialog();
        }

        @Override
        public void onAdHidden(MaxAd ad) {
            UtilsForUnity.HideLoaddingDialog();
            // Loading again right after the close refills the slot for the next showScreenAd.
            screenAd.loadAd();
        }

        @Override
        public void onAdClicked(MaxAd ad) {
        }

        @Override
        public void onAdLoadFailed(String adUnitId, MaxError error) {
            // No fill or no network: try again later.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Runs on the main looper after the delay. A failure here calls onAdLoadFailed
                    // again, so retries continue until a load succeeds.
                    screenAd.loadAd();
                }
            }, AdmobUtils.RELOAD_DELAY_MS);
        }

        @Override
        public void onAdDisplayFailed(MaxAd ad, MaxError error) {
            // A failed display is treated as a close: the dialog is hidden and a new ad is loaded.
            onAdHidden(ad);
        }
    };

    private MaxRewardedAdListener rewardADListener = new MaxRewardedAdListener() {
        @Override
        public void onUserRewarded(MaxAd ad, MaxReward reward) {
            // With onAdDisplayed and onAdHidden, a rewarded show sends Unity: hide, hide,
            // RewardVideoComplete, hide, OnWaittingTaskFinished(1).
            isRewardSuccess = true;

            UtilsForUnity.HideLoaddingDialog();
            UtilsForUnity.RewardVideoComplete();
        }

        @Override
        public void onAdLoaded(MaxAd ad) {
        }

        @Override
        public void onAdDisplayed(MaxAd ad) {
            UtilsForUnity.HideLoaddingDialog();
        }

        @Override
        public void onAdHidden(MaxAd ad) {
            UtilsForUnity.HideLoaddingDialog();
            // Reports 1 only if onUserRewarded fired during this show. A closed or failed ad
            // without a reward reports 0.
            UtilsForUnity.OnWaittingTaskFinished(isRewardSuccess);
            rewardedAd.loadAd();
        }

        @Override
        public void onAdClicked(MaxAd ad) {
        }

        @Override
        public void onAdLoadFailed(String adUnitId, MaxError error) {
            // No fill or no network: try again later.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Same retry loop as the interstitial, sharing the same delay constant.
                    rewardedAd.loadAd();
                }
            }, AdmobUtils.RELOAD_DELAY_MS);
        }

        @Override
        public void onAdDisplayFailed(MaxAd ad, MaxError error) {
            // Because the flag was reset in showRewardAd, a display failure reports
            // OnWaittingTaskFinished(0) and then starts a reload.
            onAdHidden(ad);
        }
    };
}
