package com.appnext.ads.interstitial;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.appnext.core.callbacks.OnAdClosed;

/**
 * Stand-in for the Appnext SDK's interstitial ad. It loads and shows no ad: showAd reports the ad
 * closed at once, on the main looper, as the SDK does when the user closes an ad.
 */
public class Interstitial {

    private final String placementId;
    private OnAdClosed onAdClosed;
    private boolean loaded = false;

    public Interstitial(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setOnAdClosedCallback(OnAdClosed callback) {
        onAdClosed = callback;
    }

    public void loadAd() {
        loaded = true;
    }

    public void showAd() {
        if (onAdClosed != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    onAdClosed.onAdClosed();
                }
            });
        }
    }
}
