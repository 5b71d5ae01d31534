/*
 * Keeps one interstitial ad in a static field shared by all calls: load creates it for a context,
 * logs each listener event and requests an ad, Show displays it, and Destroy releases it. Call
 * load before Show; closing an ad starts loading the next one.
 */
package com.gartatec.adxcorp.base;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.adxcorp.ads.InterstitialAd;

public class InterstitialActivity extends Activity {
    private static final String TAG = "ADX Activity:";
    private static InterstitialAd interstitialAd;
    public static void load(Context context){
        // The context must be an Activity or the cast throws; each call replaces the stored ad.
        interstitialAd = new InterstitialAd((Activity) context, "YOUR_ADX_INTERSTITIAL_AD_UNIT_ID");
        interstitialAd.setInterstitialListener(new InterstitialAd.InterstitialListener() {
            @Override
            public void onAdLoaded() {
                Log.d(TAG, "Interstitial onAdLoaded");
            }

            @Override
            public void onAdError(int errorCode) {
                Log.d(TAG, "Interstitial onAdError : "+errorCode);
            }

            @Override
            public void onAdClicked() {
                Log.d(TAG, "Interstitial onAdClicked");
            }

            @Override
            public void onAdImpression() {
                Log.d(TAG, "Interstitial onAdImpression");
            }

            @Override
            public void onAdClosed() {
                Log.d(TAG, "Interstitial onAdClosed");
                // Reloading here means a later Show has a fresh ad ready.
                interstitialAd.loadAd();
            }

            @Override
            public void onAdFailedToShow() {
                Log.d(TAG, "Interstitial onAdFailedToShow");
            }
        });
        Log.d(TAG, "Interstitial loadAd");
        interstitialAd.loadAd();
    }
    public static void Show(){
        try {
            // If show throws, the ad is destroyed and cleared, so load must run again.
            if (interstitialAd != null)interstitialAd.show();
        }catch (Exception e){Destroy();}
    }
    public static void Destroy(){
        if (interstitialAd != null) interstitialAd.destroy();
        // Clearing the field makes later Show and Destroy calls do nothing until load runs.
        interstitialAd = null;
    }
}
