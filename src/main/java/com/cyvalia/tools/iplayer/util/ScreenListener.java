package com.cyvalia.tools.iplayer.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Tells a listener when the screen turns on or off.
 */
public class ScreenListener {
    private final Context context;

    public ScreenListener(Context context) {
        this.context = context;
    }

    public void register(final ScreenStateListener listener) {
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                    listener.onScreenOn();
                } else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                    listener.onScreenOff();
                }
            }
        }, filter);
    }

    public interface ScreenStateListener {
        void onScreenOn();

        void onScreenOff();
    }
}
