/*
 * Stand-in for the AdMob SDK (Google Mobile Ads), which is not served here: no ads are fetched.
 */
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
}
