/*
 * Manages one AdMob interstitial kept in a static field. loadAd creates it with the ad unit id
 * from resources, requests an ad and attaches a listener that requests a new one after each close.
 * showAd displays it only once it has loaded. shouldShowAd uses the shared counters in RandomUtil
 * to decide whether a given call should be the one that shows an ad. The class is also an
 * AdListener whose callbacks toast the event name.
 */
package com.cyvalia.tools.iplayer;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class InterstitialAds extends AdListener {
    static InterstitialAd interstitialAd;
    private Context context;

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();

        // getActiveNetworkInfo returns null when there is no default network, so that case reports
        // false.
        return activeNetworkInfo != null
                && activeNetworkInfo.isConnected();
    }

    // Invoke showAd() when you are ready to display an
    // interstitial.
    public static void showAd(Context context) {
        // Calls made before loadAd, or while a request is still pending, are skipped silently
        // rather than queued.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    public static void loadAd(Context context) {
        interstitialAd = new InterstitialAd(context);
        // Set the adUnitId (defined in values/strings.xml)
        interstitialAd.setAdUnitId(context.getResources().getString(R.string.admob_intersitials));
        // Load ads into Interstitial Ads
        interstitialAd.loadAd(new AdRequest.Builder().build());
        // When the listener's onAdClosed() fires, a fresh request is built and sent on the same instance.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                interstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });
    }

    public static boolean shouldShowAd(Context context) {
        RandomUtil.counter += 1;
        // With the defaults (min 5, max 7), calls 1 to 4 never match. On call 5 or 6 the counter
        // matches only if the random draw equals it, a 1 in 3 chance. Call 7 always matches. So an
        // ad is approved on the 5th, 6th or 7th call after each reset.
        if (RandomUtil.counter == RandomUtil.randomMax || RandomUtil.counter == RandomUtil.randomBetween(RandomUtil.randomMin, RandomUtil.randomMax)) {
            // Resetting here starts the next 5 to 7 call cycle.
            RandomUtil.counter = 0;
            return true;
        }
        return false;
    }

    @Override
    public void onAdOpened() {
        Toast.makeText(context, "onAdOpened()", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onAdFailedToLoad(int error) {
        String errorReason = "";
        // Codes outside 0 to 3 leave errorReason empty, so the toast reads onAdFailedToLoad().
        switch (error) {
            case 0:
                errorReason = "Internal error";
                break;
            case 1:
                errorReason = "Invalid request";
                break;
            case 2:
                errorReason = "Network Error";
                break;
            case 3:
                errorReason = "No fill";
                break;
        }
        Toast.makeText(context, String.format("onAdFailedToLoad(%s)", errorReason), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onAdLoaded() {

        Toast.makeText(context, "onAdLoaded()", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onAdClosed() {
        Toast.makeText(context, "onAdClosed() by old logic", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onAdLeftApplication() {
        Toast.makeText(context, "onAdLeftApplication()", Toast.LENGTH_SHORT).show();
    }

}
