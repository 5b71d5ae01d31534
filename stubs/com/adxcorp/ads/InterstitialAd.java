/*
 * Stand-in for the ADX ad SDK's interstitial ad (not served by any registry here; ad services are
 * not rebuilt). No ad network is reached: loading reports that no ad is available, and showing
 * reports that nothing could be shown.
 */
package com.adxcorp.ads;

import android.app.Activity;

public class InterstitialAd {

    public interface InterstitialListener {
        void onAdLoaded();

        void onAdError(int errorCode);

        void onAdClicked();

        void onAdImpression();

        void onAdClosed();

        void onAdFailedToShow();
    }

    /** The error code handed on when no ad is available. */
    private static final int NO_FILL = 3;

    private InterstitialListener listener;

    /**
     * Both arguments are ignored, and no ad is ever requested with the ad unit id.
     */
    public InterstitialAd(Activity activity, String adUnitId) {
    }

    public void setInterstitialListener(InterstitialListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        if (listener != null) listener.onAdError(NO_FILL);
    }

    public void show() {
        if (listener != null) listener.onAdFailedToShow();
    }

    public void destroy() {
        listener = null;
    }
}
