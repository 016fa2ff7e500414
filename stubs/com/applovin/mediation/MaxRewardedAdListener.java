/*
 * Stand-in for AppLovin's MAX SDK, which is not served here: no ads are fetched.
 */
package com.applovin.mediation;

public interface MaxRewardedAdListener extends MaxAdListener {
    void onUserRewarded(MaxAd ad, MaxReward reward);
}
