/*
 * Robolectric tests for the ad counter kept in RandomUtil's static fields and for the load, show
 * and reload cycle of InterstitialAds' static ad.
 */
package com.cyvalia.tools.iplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InterstitialAdsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Counts calls to shouldShowAd up to and including the first that returns true, and fails if
     * randomMax calls pass without one.
     */
    private int callsUntilShown() {
        for (int call = 1; call <= RandomUtil.randomMax; call++) {
            if (InterstitialAds.shouldShowAd(context)) {
                return call;
            }
        }
        throw new AssertionError("no ad after " + RandomUtil.randomMax + " calls");
    }

    @Test
    public void shouldShowAdAtTheLatestOnTheSeventhCallThenCountsAgain() {
        // counter is static and shared by all tests, so it is reset before counting.
        RandomUtil.counter = 0;
        for (int round = 0; round < 20; round++) {
            // In each of 20 rounds, no ad may come before randomMin calls, and showing one must
            // put counter back to 0.
            assertTrue(callsUntilShown() >= RandomUtil.randomMin);
            assertEquals(0, RandomUtil.counter);
        }
    }

    @Test
    public void showAdShowsALoadedAdAndItsCloseLoadsTheNext() {
        InterstitialAds.loadAd(context);
        InterstitialAds.showAd(context);
        // Showing consumes the loaded ad.
        assertFalse(InterstitialAds.interstitialAd.isLoaded());

        // After the main looper runs, an ad is loaded again; the second show and idle check that
        // the cycle repeats.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(InterstitialAds.interstitialAd.isLoaded());
        InterstitialAds.showAd(context);
        assertFalse(InterstitialAds.interstitialAd.isLoaded());

        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(InterstitialAds.interstitialAd.isLoaded());
    }
}
