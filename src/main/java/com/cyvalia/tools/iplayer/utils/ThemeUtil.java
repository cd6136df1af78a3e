package com.cyvalia.tools.iplayer.utils;

import android.content.Context;
import android.preference.PreferenceManager;

public class ThemeUtil {
    /**
     * The stored theme mode: 1 light, 2 dark. Light when none is stored.
     */
    public static int getThemeMode(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("theme_mode", 1);
    }
}
