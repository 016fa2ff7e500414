/*
 * Wraps the Google Mobile Ads SDK for the Unity game as one shared instance holding a banner, an
 * interstitial (screen) ad and a rewarded ad. initSDK records the three ad unit IDs and builds the
 * hidden banner at once. It then initializes the SDK on a background thread and, on completion,
 * starts all three loads on the UI thread. Each full-screen ad keeps a loaded reference plus a
 * loading flag, so only one load runs at a time. A failed load retries after RELOAD_DELAY_MS, and
 * a shown or failed-to-show ad is dropped and reloaded.
 */
package com.lorsavan.unityplugin;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.unity3d.player.UnityPlayer;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AdmobUtils {
    private String bannerADID;
    private String screenADID;
    private String rewardADID;

    /**
     * Creates the single instance on the first call and returns that same object afterwards.
     */
    public static AdmobUtils getInstance() {
        if(instance == null) {
            instance = new AdmobUtils();
        }

        return instance;
    }

    private static AdmobUtils instance;



    // A load that fails is tried again after this long.
    static final long RELOAD_DELAY_MS = 30 * 1000;

    //screen ad
    private InterstitialAd screenAd = null;
    /**
     * True from the start of a screen-ad load until its callback runs. Together with a non-null
     * screenAd, it stops loadScreenAd from starting a second request.
     */
    private boolean isScreenADLoading = false;

    //reward ad
    private RewardedAd rewardedAd = null;
    /**
     * Set to false each time a rewarded ad is shown, and to true once the user earns the reward.
     * It is read when the ad closes to tell Unity whether to grant the reward.
     */
    private boolean isRewardSuccess = false;
    private boolean isRewardADLoading = false;

    //banner ad
    private AdView bannerAdView = null;

    public void initSDK(String banner_id, String screen_id, String reward_id){
        bannerADID = banner_id;
        // bannerADID must be set first because createBannerAd reads it for the ad unit ID. Since
        // that call adds views to the activity, initSDK has to run on the UI thread.
        createBannerAd();

        screenADID = screen_id;
        rewardADID = reward_id;

        //for init ad
        ExecutorService initExecutor = Executors.newSingleThreadExecutor();
        initExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Registering this ID as a test device makes the SDK serve test ads on that device
                // instead of live ones.
                List<String> testDeviceIds = Arrays.asList("7664866CFF765832D040434537DE9885");
                RequestConfiguration configuration =
                        new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
                MobileAds.setRequestConfiguration(configuration);

                // All three loads are posted to the activity's UI thread, so the banner view and
                // load requests start there whichever thread delivers completion.
                MobileAds.initialize(UnityPlayer.currentActivity, new OnInitializationCompleteListener() {
                    @Override
                    public void onInitializationComplete(InitializationStatus initializationStatus) {
                        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AdmobUtils.this.loadBannerAD();
                                AdmobUtils.this.loadScreenAd();
                                AdmobUtils.this.loadRewardedAd();
                            }
                        });
                    }
                });
            }
        });
        // The thread ends once the task has run.
        initExecutor.shutdown();
    }

    public boolean hasScreenAd(){
        return screenAd != null;
    }

    public void showScreenAd(){
        if(screenAd != null) {
            // When nothing is loaded, the loading dialog is hidden straight away so the caller is
            // not left waiting.
            screenAd.show(UnityPlayer.currentActivity);
        }else{
            UtilsForUnity.HideLoaddingDialog();
        }
    }

    private void loadScreenAd(){
        // Does nothing while an ad is already held or a request is in flight.
        if(screenAd == null && !isScreenADLoading) {
            isScreenADLoading = true;

            InterstitialAd.load(UnityPlayer.currentActivity, screenADID, new AdRequest.Builder().build(),
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(InterstitialAd interstitialAd) {
                            // The screenAd reference stays null until
                            // an ad is loaded.
                            isScreenADLoading = false;
                            screenAd = interstitialAd;
                            screenAd.setFullScreenContentCallback(screenADContentCallback);
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            // No fill or no network: try again later.
                            isScreenADLoading = false;
                            screenAd = null;
                            // The retry runs loadScreenAd again on the main looper after 30,000
                            // ms. It passes through the same guard, so a retry that finds a loaded
                            // ad or a running load does nothing.
                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    loadScreenAd();
                                }
                            }, RELOAD_DELAY_MS);
                        }
                    });
        }
    }

    public boolean hasRewardAd(){
        return rewardedAd != null;
    }

    public void showRewardAd(){
        // Reset before showing so a reward from an earlier showing cannot carry into this one.
        // With no ad loaded, Unity is told the task finished with false.
        isRewardSuccess = false;

        if(rewardedAd != null) {
            // An earned reward is reported to Unity at once through RewardVideoComplete. The final
            // OnWaittingTaskFinished call comes later from rewardADContentCallback, when the ad
            // closes or fails to show.
            rewardedAd.show(UnityPlayer.currentActivity, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(RewardItem rewardItem) {
                    isRewardSuccess = true;

                    UtilsForUnity.HideLoaddingDialog();
                    UtilsForUnity.RewardVideoComplete();
                }
            });
        }else{
            UtilsForUnity.HideLoaddingDialog();
            UtilsForUnity.OnWaittingTaskFinished(isRewardSuccess);
        }
    }

    private void loadRewardedAd() {
        // Uses the same guard and the same 30-second retry as loadScreenAd, with rewardedAd and
        // isRewardADLoading.
        if(rewardedAd == null && !isRewardADLoading) {
            isRewardADLoading = true;

            RewardedAd.load(UnityPlayer.currentActivity, rewardADID, new AdRequest.Builder().build(),
                    new RewardedAdLoadCallback() {
                        @Override
                        public void onAdLoaded(RewardedAd ad) {
                            isRewardADLoading = false;
                            rewardedAd = ad;
                            rewardedAd.setFullScreenContentCallback(rewardADContentCallback);
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            isRewardADLoading = false;
                            rewardedAd = null;
                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    loadRewardedAd();
                                }
                            }, RELOAD_DELAY_MS);
                        }
                    });
        }
    }

    public void loadBannerAD(){
        // Loads only once createBannerAd has made the view. Loading does not make the banner
        // visible; ShowBannerAD does.
        AdRequest request = new AdRequest.Builder().build();
        if(bannerAdView != null)
            bannerAdView.loadAd(request);
    }

    /**
     * The dismissed and failed-to-show paths both clear screenAd and the loading flag before
     * calling loadScreenAd, so its guard lets a fresh request through. A consumed interstitial is
     * never shown again.
     */
    private FullScreenContentCallback screenADContentCallback = new FullScreenContentCallback() {
        @Override
        public void onAdFailedToShowFullScreenContent(AdError adError) {
            screenAd = null;
            isScreenADLoading = false;

            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UtilsForUnity.HideLoaddingDialog();
                    AdmobUtils.this.loadScreenAd();
                }
            });
        }

        @Override
        public void onAdShowedFullScreenContent() {
            // The loading dialog closes once the ad is actually on screen.
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UtilsForUnity.HideLoaddingDialog();
                }
            });
        }

        @Override
        public void onAdDismissedFullScreenContent() {
            screenAd = null;
            isScreenADLoading = false;

            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UtilsForUnity.HideLoaddingDialog();
                    AdmobUtils.this.loadScreenAd();
                }
            });
        }
    };

    /**
     * Unlike the screen-ad callback, this one clears the rewarded reference inside the UI-thread
     * runnable, after Unity has been told the outcome from isRewardSuccess.
     */
    private FullScreenContentCallback rewardADContentCallback = new FullScreenContentCallback() {
        @Override
        public void onAdFailedToShowFullScreenContent(AdError adError) {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UtilsForUnity.HideLoaddingDialog();

                    UtilsForUnity.OnWaittingTaskFinished(isRewardSuccess);

                    rewardedAd = null;
                    isRewardADLoading = false;
                    loadRewardedAd();
                }
            });
        }

        @Override
        public void onAdShowedFullScreenContent() {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UtilsForUnity.HideLoaddingDialog();
                }
            });
        }

        @Override
        public void onAdDismissedFullScreenContent() {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UtilsForUnity.HideLoaddingDialog();

                    // Reports true only if onUserEarnedReward ran during this showing. For
                    // example, a user who closes the video early gets false.
                    UtilsForUnity.OnWaittingTaskFinished(isRewardSuccess);

                    rewardedAd = null;
                    isRewardADLoading = false;
                    loadRewardedAd();
                }
            });
        }
    };

    /**
     * Creates and sets up the banner ad.
     */
    public void createBannerAd() {
        Activity activity = UnityPlayer.currentActivity;

        // A full-screen RelativeLayout is laid over the existing content so the banner can be
        // placed against its top or bottom edge.
        RelativeLayout layout = new RelativeLayout(activity);
        activity.addContentView(layout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));

        // Create a new ad view.
        bannerAdView = new AdView(activity);
        bannerAdView.setAdUnitId(bannerADID);

        // Create a new layout parameter for the ad view.
        RelativeLayout.LayoutParams adParams =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
        adParams.addRule(RelativeLayout.ALIGN_BOTTOM, RelativeLayout.TRUE);

        layout.addView(bannerAdView, adParams);

        // Banner width in dp, taken from the display metrics.
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        // Converts pixels to dp for the adaptive size. For example, a 1080 px wide screen at
        // density 2.625 gives (int)(1080 / 2.625) = 411 dp.
        int adWidth = (int) (widthPixels / density);

        // The anchored adaptive size picks a banner height suited to that width in the current
        // orientation.
        AdSize adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);

        bannerAdView.setAdSize(adSize);
        // The banner stays hidden, even after it loads, until ShowBannerAD is called.
        bannerAdView.setVisibility(View.GONE);
    }

    public void ShowBannerAD(boolean isBottom){
        if(bannerAdView != null){
            // Fresh params replace the old ones entirely, so only the chosen top or bottom rule
            // applies and the rule set in createBannerAd is dropped.
            RelativeLayout.LayoutParams layoutParams =
                    new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);

            if(isBottom){
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            }else{
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            }

            bannerAdView.setLayoutParams(layoutParams);
            bannerAdView.setVisibility(View.VISIBLE);
        }
    }

    public void HideBannerAD(){
        if(bannerAdView != null){
            // GONE rather than INVISIBLE, so the hidden banner takes no layout space. The view and
            // its loaded ad stay for the next ShowBannerAD.
            bannerAdView.setVisibility(View.GONE);
        }
    }
}
