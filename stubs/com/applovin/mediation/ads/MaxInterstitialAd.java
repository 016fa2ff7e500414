/*
 * Stand-in for AppLovin's MAX SDK, which is not served here: no ads are fetched.
 * A load answers later on the main looper: an ad for a non-empty ad unit id while a network is
 * connected, else a load error.
 * Shown, the loaded ad reports displayed, then hidden, and is used up.
 */
package com.applovin.mediation.ads;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;

public class MaxInterstitialAd implements MaxAd {
    private final String adUnitId;
    private final Activity activity;
    private MaxAdListener listener;
    private boolean ready = false;

    public MaxInterstitialAd(String adUnitId, Activity activity) {
        this.adUnitId = adUnitId;
        this.activity = activity;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        NetworkInfo network = ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        final boolean online = network != null && network.isConnected();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (online && adUnitId != null && !adUnitId.isEmpty()) {
                    ready = true;
                    listener.onAdLoaded(MaxInterstitialAd.this);
                } else {
                    listener.onAdLoadFailed(adUnitId, new MaxError() {
                        public int getCode() {
                            return -5001;
                        }

                        public String getMessage() {
                            return "No ad unit id";
                        }
                    });
                }
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void showAd() {
        ready = false;
        listener.onAdDisplayed(this);
        onShown();
        listener.onAdHidden(this);
    }

    void onShown() {
    }

    @Override
    public String getAdUnitId() {
        return adUnitId;
    }
}
