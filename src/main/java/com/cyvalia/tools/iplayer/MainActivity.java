package com.cyvalia.tools.iplayer;

import android.os.Bundle;

import com.cyvalia.tools.iplayer.ui.VideoListFragment;

/**
 * The library screen: the grid of the device's videos, in the Light or Dark theme.
 */
public class MainActivity extends ThemedActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new VideoListFragment())
                    .commit();
        }
    }
}
