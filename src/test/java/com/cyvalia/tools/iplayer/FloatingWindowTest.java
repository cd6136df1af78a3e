/*
 * Robolectric tests for the player's two floating modes: an overlay inside the player, driven by
 * its own MediaPlayer, and FloatingVideoService. setUp adds a.mp4, opens the library and plays its
 * first row, so each test starts with a VideoPlayerActivity. overlays reads the view list kept by
 * the shadow window manager, and the tests use it to check that a window was added or removed.
 */
package com.cyvalia.tools.iplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FloatingWindowTest {
    private File video;
    private VideoPlayerActivity player;

    @Before
    public void setUp() throws Exception {
        Videos.setUp();
        video = Videos.add("a.mp4", 10);
        player = Videos.play(Videos.openLibrary(1), 0).get();
    }

    /**
     * Robolectric's window manager shadow keeps every added view in a list, so list membership
     * shows whether a window is on screen.
     */
    private static List<View> overlays(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews();
    }

    @Test
    public void floatingWindowPlaysThroughThePlayersMediaPlayer() throws Exception {
        // Gives the shadow MediaPlayer a 60000 ms duration and no prepare delay for this exact
        // data source, so the player's MediaPlayer can start it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(player, Uri.parse(video.getAbsolutePath())),
                new ShadowMediaPlayer.MediaInfo(60000, 0));

        player.findViewById(R.id.iv_float).performClick();
        // Runs what the click posted to the main looper before anything is checked.
        shadowOf(Looper.getMainLooper()).idle();
        // The overlay is read from VideoPlayerActivity's static floatView, the test's only handle
        // on it.
        View overlay = VideoPlayerActivity.floatView;
        assertTrue(overlays(player).contains(overlay));
        assertTrue(((MediaPlayer) ReflectionHelpers.getField(player, "mediaPlayer")).isPlaying());
        // Entering the in-player floating mode also opens the library screen.
        assertEquals(MainActivity.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());

        overlay.findViewById(R.id.imgclose).performClick();
        // Closing must both remove the window and clear isFloating.
        assertFalse(overlays(player).contains(overlay));
        assertFalse(VideoPlayerActivity.isFloating);
    }

    @Test
    public void floatingServicePlaysInItsOwnWindowOnce() {
        // This button starts the service and finishes the player.
        player.findViewById(R.id.iv_float_service).performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(FloatingVideoService.class.getName(), started.getComponent().getClassName());
        assertTrue(player.isFinishing());

        // Robolectric only records started services; building one from the recorded intent and
        // calling create runs onCreate.
        ServiceController<FloatingVideoService> controller = Robolectric.buildService(FloatingVideoService.class, started).create();
        FloatingVideoService service = controller.get();
        assertTrue(FloatingVideoService.isRunning);
        List<View> windows = overlays(service);
        // The service's window is the last view added.
        View overlay = windows.get(windows.size() - 1);
        // The overlay plays the file the player had open, which reaches the service through
        // VideoPlayerActivity's static videoUri.
        assertEquals(video.getAbsolutePath(),
                shadowOf((android.widget.VideoView) overlay.findViewById(R.id.video_display_surfaceview)).getVideoURIString());

        // While isRunning is true, a second request must not start the service again.
        player.startFloatingVideoService(null);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

        overlay.findViewById(R.id.imgclose).performClick();
        // The close button only calls stopSelf; Robolectric does not destroy the service, so
        // destroy is called directly to run onDestroy and remove the window.
        assertTrue(shadowOf(service).isStoppedBySelf());
        controller.destroy();
        assertFalse(overlays(service).contains(overlay));
        assertFalse(FloatingVideoService.isRunning);
    }
}
