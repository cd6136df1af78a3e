/*
 * Static helpers that read screen size, density and status bar height from a Context's resources,
 * and turn milliseconds into clock text.
 */
package com.cyvalia.tools.iplayer.util;

import android.content.Context;

import java.util.Locale;

public class PlayerUtils {

    /**
     * Pixel size from the current display metrics, which follow the current orientation.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * A position or duration in milliseconds as the player's clock shows it: mm:ss, or h:mm:ss
     * when there are hours.
     */
    public static String formatTime(long millis) {
        // Integer division drops the fraction: 59999 ms gives 59 seconds, shown as 00:59.
        long seconds = millis / 1000;
        long hours = seconds / 3600;
        if (hours > 0) {
            // Minutes are taken mod 60 only when there are hours: 3725000 ms gives 1:02:05.
            return String.format(Locale.US, "%d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 10 dp at density 2.75 is 27.5 +
        // 0.5, which gives 28 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the system defines no such dimension, and the height is
        // then 0.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
