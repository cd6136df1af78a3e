/*
 * Base activity that applies the light or dark style and status bar colour chosen by ThemeUtil's
 * saved theme mode. Subclasses must call super.onCreate before setContentView, so the theme is set
 * before their views are inflated.
 */
package com.cyvalia.tools.iplayer;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

import com.cyvalia.tools.iplayer.utils.ThemeUtil;

public class ThemedActivity extends AppCompatActivity {
    // Theme mode 1 or lower selects the light theme, 2 the dark theme
    private void applyTheme() {
        // The mode is read again for the second branch. A value above 2 matches neither branch, so
        // setTheme is never called and the status bar is left unchanged.
        if (ThemeUtil.getThemeMode(this.getApplicationContext()) <= 1) {
            setTheme(R.style.Light);
            // setStatusBarColor exists only from Lollipop, so older devices get the style alone.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                return;
            }
            // The window must draw its system bar backgrounds for the status bar colour below to
            // take effect.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(R.color.dark1));
        } else if (ThemeUtil.getThemeMode(this.getApplicationContext()) == 2) {
            setTheme(R.style.Dark);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                return;
            }
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(R.color.black));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyTheme();
    }
}
