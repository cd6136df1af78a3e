/*
 * Shows the video named by VideoPlayerActivity.videoUri in an 800 by 450 px overlay window and
 * starts it playing as soon as the service is created. onCreate builds the window, wires its two
 * buttons, adds it and sets isRunning. onDestroy removes that same view and clears the flag, so
 * windowManager and floatView are shared by the two calls and onCreate must come first. Both
 * buttons end in stopSelf and therefore in onDestroy; one of them first reopens
 * VideoPlayerActivity.
 */
package com.cyvalia.tools.iplayer;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.VideoView;

/**
 * Plays the player's current video in an overlay window while it runs.
 */
public class FloatingVideoService extends Service {
    /**
     * Static so other code can check it without a reference to the service; true from onCreate
     * until onDestroy.
     */
    public static boolean isRunning;

    private WindowManager windowManager;
    private View floatView;

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not offered; the service is only started and stopped.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        isRunning = true;
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // Placed as the player's own floating window: 800 by 450 px, 300 px from the top-left.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(800, 450,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.RGBA_8888);
        params.gravity = Gravity.LEFT | Gravity.TOP;
        params.x = 300;
        params.y = 300;
        // Inflated with a null parent because the view's only parent is the window added at the
        // end of onCreate.
        floatView = LayoutInflater.from(this).inflate(R.layout.video_display, null);
        VideoView videoView = (VideoView) floatView.findViewById(R.id.video_display_surfaceview);
        // The video comes from VideoPlayerActivity's static videoUri, not from the start intent,
        // so that field has to hold the current video before the service starts.
        videoView.setVideoURI(VideoPlayerActivity.videoUri);
        videoView.start();
        floatView.findViewById(R.id.imgclose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stopSelf();
            }
        });
        floatView.findViewById(R.id.imgfloat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // NEW_TASK is required to start an activity from a service context, which has no
                // task of its own.
                startActivity(new Intent(FloatingVideoService.this, VideoPlayerActivity.class)
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                stopSelf();
            }
        });
        // Added only after both listeners are set, so the window never appears with inert buttons.
        windowManager.addView(floatView, params);
    }

    @Override
    public void onDestroy() {
        // Removes the view added in onCreate; without this the overlay would stay on screen after
        // the service is gone.
        windowManager.removeView(floatView);
        isRunning = false;
        super.onDestroy();
    }
}
