/*
 * Holds mutable static settings shared across the app, including the ad counter and bounds that
 * InterstitialAds.shouldShowAd reads and resets, plus a helper for drawing inclusive random
 * integers.
 */
package com.cyvalia.tools.iplayer;

import android.util.Log;

import java.util.Random;

public class RandomUtil {
    public static int counter = 0;
    public static int randomMin = 5;
    public static int randomMax = 7;
    public static int adInterval = 8;
    public static int maxInterval = 10;
    public static boolean adsEnabled = true;

    public static int randomBetween(int min, int max) {
        Random rn = new Random();
        // The +1 makes max inclusive: min 5, max 7 gives range 3, and nextInt(3)+5 yields 5, 6 or
        // 7.
        int range = max - min + 1;
        int randomNum = rn.nextInt(range) + min;
        Log.d(" random value", "" + randomNum);
        return randomNum;
    }

    public static boolean flagG = true, flagH = true, flagI = true;
}
