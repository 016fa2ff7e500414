/*
 * Stand-in for the AdMob SDK (Google Mobile Ads), which is not served here: no ads are fetched.
 */
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }
}
