package com.cyvalia.tools.iplayer;

import android.content.Context;

import com.facebook.ads.c;
import com.facebook.ads.h;
import com.facebook.ads.k;

public class FacebookAds {
    static h interstitialAd;

    /**
     * Every call creates a new instance and overwrites the static field.
     */
    public static void loadInterstitial(Context context) {
        interstitialAd = new h(context, "YOUR_PLACEMENT_ID");
        interstitialAd.a();
        interstitialAd.a(new k() {
            @Override
            public void e(com.facebook.ads.a_2 ad) {

            }

            @Override
            public void a(com.facebook.ads.a_2 ad, c error) {

            }

            // This reads the static field. If loadInterstitial() runs again before this fires, the
            // newer instance is the one acted on.
            @Override
            public void a(com.facebook.ads.a_2 ad) {
                // Show the ad.
                interstitialAd.b();
            }

            @Override
            public void b(com.facebook.ads.a_2 ad) {

            }

            @Override
            public void c(com.facebook.ads.a_2 ad) {
            }

            @Override
            public void d(com.facebook.ads.a_2 ad) {
            }
        });


    }

}
