/*
 * Stand-in for AppLovin's MAX SDK, which is not served here: no ads are fetched.
 * A load answers later on the main looper: an ad for a non-empty ad unit id, else a load error.
 * Shown, the loaded ad reports displayed, then the reward, then hidden, and is used up.
 */
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

public class MaxRewardedAd extends MaxInterstitialAd {
    private MaxRewardedAdListener rewardedListener;

    private MaxRewardedAd(String adUnitId, Activity activity) {
        super(adUnitId, activity);
    }

    public static MaxRewardedAd getInstance(String adUnitId, Activity activity) {
        return new MaxRewardedAd(adUnitId, activity);
    }

    public void setListener(MaxRewardedAdListener listener) {
        super.setListener(listener);
        rewardedListener = listener;
    }

    @Override
    void onShown() {
        rewardedListener.onUserRewarded(this, new MaxReward() {
        });
    }
}
