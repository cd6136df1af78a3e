/*
 * Loads a Facebook Audience Network interstitial and shows it as soon as it finishes loading. One
 * static instance is kept. The listener shows that instance from its onAdLoaded callback, and its
 * other callbacks do nothing.
 */
package com.cyvalia.tools.iplayer;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

public class FacebookAds {
    static InterstitialAd interstitialAd;

    public static void loadInterstitial(Context context) {
        // Each call replaces the static instance. Because the listener calls show() on the field,
        // it shows whichever instance is current when a load completes.
        interstitialAd = new InterstitialAd(context, "YOUR_PLACEMENT_ID");
        interstitialAd.loadAd();
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError error) {

            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Show the ad.
                interstitialAd.show();
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {

            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });


    }

}
