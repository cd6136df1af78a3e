/*
 * Registers a BroadcastReceiver for the system screen-on and screen-off broadcasts and forwards
 * each one to the matching method of a ScreenStateListener. The receiver field holds the receiver
 * from the latest register call, and unregister removes that one.
 */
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
    private BroadcastReceiver receiver;

    public ScreenListener(Context context) {
        this.context = context;
    }

    /**
     * These screen broadcasts reach only receivers registered in code, so the receiver is built
     * here rather than declared in the manifest.
     */
    public void register(final ScreenStateListener listener) {
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Any other action is ignored, though the filter admits only these two.
                if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                    listener.onScreenOn();
                } else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                    listener.onScreenOff();
                }
            }
        };
        // Registered on the constructor's context, so it stays active until unregister is called
        // on this same object.
        context.registerReceiver(receiver, filter);
    }

    public void unregister() {
        context.unregisterReceiver(receiver);
    }

    public interface ScreenStateListener {
        void onScreenOn();

        void onScreenOff();
    }
}
