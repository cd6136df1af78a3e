/*
 * Robolectric tests for VideoPlayerActivity's controls, gestures and menus. setUp adds a.mp4 and
 * b.mp4 and plays library row 0, which is b.mp4. It then gives the video view a 120000 ms duration
 * through its shadow, so position and time text have fixed numbers to check. The helpers read
 * texts and icon resource ids, click views, send a three-event drag to the root view's touch
 * listener, and fire the first-frame info callback after which the duration text is checked.
 */
package com.cyvalia.tools.iplayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.cyvalia.tools.iplayer.ui.VideoListFragment;
import com.cyvalia.tools.iplayer.util.PlayerUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {
    private File b;
    private ActivityController<VideoPlayerActivity> controller;
    private VideoPlayerActivity player;
    private VideoView video;

    @Before
    public void setUp() throws Exception {
        Videos.setUp();
        Videos.add("a.mp4", 100);
        b = Videos.add("b.mp4", 200);
        controller = Videos.play(Videos.openLibrary(2), 0);
        player = controller.get();
        video = player.findViewById(R.id.videoview);
        shadowOf(video).setDuration(120000);
    }

    private String text(int id) {
        return ((TextView) player.findViewById(id)).getText().toString();
    }

    /**
     * Icons are compared by the resource id the shadow drawable was created from, not by pixels.
     */
    private int icon(int id) {
        return shadowOf(((ImageView) player.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private void click(int id) {
        player.findViewById(id).performClick();
    }

    /** A touch gesture on the player from (x0, y0) to (x1, y1), given as fractions of the video view. */
    private void drag(float x0, float y0, float x1, float y1) {
        View root = player.findViewById(R.id.rl_allview);
        View.OnTouchListener touch = shadowOf(root).getOnTouchListener();
        // Fractions are scaled by the video view's size: with a height of 800 px, 0.75 becomes y =
        // 600.
        float w = video.getWidth(), h = video.getHeight();
        long t = SystemClock.uptimeMillis();
        touch.onTouch(root, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0 * w, y0 * h, 0));
        touch.onTouch(root, MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x1 * w, y1 * h, 0));
        // All three events share down time t, with event times 0, 100 and 2000 ms after it; idling
        // then runs what the gesture posted.
        touch.onTouch(root, MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, x1 * w, y1 * h, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void renderFirstFrame() {
        // VideoView's private mOnInfoListener is read by reflection and called with
        // RENDERING_START, as a first rendered frame would call it.
        MediaPlayer.OnInfoListener info = ReflectionHelpers.getField(video, "mOnInfoListener");
        info.onInfo(null, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
    }

    @Test
    public void playsTheTappedVideoWithItsControls() {
        assertEquals("b.mp4", text(R.id.tv_title));
        assertEquals(b.getAbsolutePath(), shadowOf(video).getVideoURIString());
        // Started, then resumed with the activity.
        assertEquals(ShadowVideoView.START, shadowOf(video).getPrevVideoState());

        renderFirstFrame();
        // 120000 ms formats as 02:00.
        assertEquals("02:00", text(R.id.tv_time));

        // The first tap plays and shows the pause icon; the second pauses and shows the play icon.
        click(R.id.iv_start_pause);
        assertTrue(video.isPlaying());
        assertEquals(R.drawable.pause, icon(R.id.iv_start_pause));
        click(R.id.iv_start_pause);
        assertFalse(video.isPlaying());
        assertEquals(R.drawable.play, icon(R.id.iv_start_pause));

        SeekBar seekBar = player.findViewById(R.id.sb_time);
        // The seek bar works on a 0 to 1000 scale: 250 of 120000 ms is 30000 ms, shown as 00:30.
        player.onProgressChanged(seekBar, 250, true);
        assertEquals(30000, video.getCurrentPosition());
        assertEquals("00:30", text(R.id.tv_curtime));
    }

    @Test
    public void completionReloadsAndRepeatedErrorsCloseThePlayer() {
        // The source is switched first, so the checks show that completion stops the view and
        // loads b.mp4 again.
        video.setVideoURI(Uri.parse("other.mp4"));
        shadowOf(video).getOnCompletionListener().onCompletion(new MediaPlayer());
        assertEquals(ShadowVideoView.STOP, shadowOf(video).getCurrentVideoState());
        assertEquals(b.getAbsolutePath(), shadowOf(video).getVideoURIString());

        // Each of the first six errors is handled without a dialog; the seventh shows one, and its
        // positive button closes the player.
        MediaPlayer.OnErrorListener errors = shadowOf(video).getOnErrorListener();
        for (int i = 0; i < 6; i++) {
            assertTrue(errors.onError(new MediaPlayer(), MediaPlayer.MEDIA_ERROR_UNKNOWN, 0));
            assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
        }
        errors.onError(new MediaPlayer(), MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.isFinishing());
    }

    @Test
    public void rotateAndAspectModes() {
        // The fullscreen button requests portrait here; the configuration change is sent through
        // the controller so the player lays out for portrait.
        click(R.id.iv_fullscreen);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, player.getRequestedOrientation());
        Configuration portrait = new Configuration(player.getResources().getConfiguration());
        portrait.orientation = Configuration.ORIENTATION_PORTRAIT;
        controller.configurationChange(portrait);
        int width = PlayerUtils.getScreenWidth(player);
        assertEquals(width, video.getLayoutParams().width);
        // In portrait the video is screen-wide and 16:9 high: 1080 px wide gives 1080 * 9 / 16 =
        // 607 px.
        assertEquals(width * 9 / 16, video.getLayoutParams().height);

        // Crop cycles through three modes, changing icon and height each tap: match parent, then
        // screen height, then back to crop with a CROP toast.
        click(R.id.crop);
        assertEquals(R.drawable.strech, icon(R.id.crop));
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, video.getLayoutParams().height);
        click(R.id.crop);
        assertEquals(R.drawable.fitscreen, icon(R.id.crop));
        assertEquals(PlayerUtils.getScreenHeight(player), video.getLayoutParams().height);
        click(R.id.crop);
        assertEquals(R.drawable.crop, icon(R.id.crop));
        assertEquals("CROP", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void lockHidesTheControlsUntilUnlocked() {
        // The lock button hides both control bars and shows only the unlock icon; tapping that
        // icon restores them.
        click(R.id.iv_menu);
        assertEquals(View.GONE, player.findViewById(R.id.ly_floor).getVisibility());
        assertEquals(View.GONE, player.findViewById(R.id.rl_tt).getVisibility());
        assertEquals(View.VISIBLE, player.findViewById(R.id.imgnolock).getVisibility());

        click(R.id.imgnolock);
        assertEquals(View.VISIBLE, player.findViewById(R.id.ly_floor).getVisibility());
        assertEquals(View.VISIBLE, player.findViewById(R.id.rl_tt).getVisibility());
        assertEquals(View.GONE, player.findViewById(R.id.imgnolock).getVisibility());
    }

    @Test
    public void moreMenuShowsDetailsAndShares() {
        Videos.tapMenu(player.findViewById(R.id.iv_more), R.id.rename);
        // 200 bytes shows as 200 B.
        assertArrayEquals(new String[]{"b.mp4", b.getAbsolutePath(), "200 B"}, Videos.details());

        Videos.tapMenu(player.findViewById(R.id.iv_more), R.id.share);
        Uri stream = Videos.sharedStream(shadowOf(player).getNextStartedActivity());
        // Shared through the app's provider authority.
        assertEquals("com.cyvalia.tools.iplayer.provider", stream.getAuthority());
    }

    @Test
    public void screenshotOfTheCurrentFrameIsSavedAsPng() {
        // The frame is registered at 5000 * 1000 microseconds, the retriever's unit, to match the
        // 5000 ms position.
        video.seekTo(5000);
        Bitmap frame = Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888);
        ShadowMediaMetadataRetriever.addFrame(b.getAbsolutePath(), 5000 * 1000L, frame);

        click(R.id.iv_screenshot);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ImageView shown = dialog.findViewById(R.id.screenshot_imageview);
        // The dialog shows that exact frame; confirming must write it as one non-empty PNG under
        // VideoPlayer/Screenshots.
        assertTrue(frame.sameAs(((BitmapDrawable) shown.getDrawable()).getBitmap()));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the save finish before the folder is listed.
        shadowOf(Looper.getMainLooper()).idle();

        File[] saved = new File(Environment.getExternalStorageDirectory(), "VideoPlayer/Screenshots").listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".png"));
        assertTrue(saved[0].length() > 0);
    }

    @Test
    public void dayNightAndRecordCountTheirOwnTaps() {
        // A crop tap comes first; even so, day/night gives Night Mode on its first tap and Day
        // Mode on its second, and record still asks for capture on its first tap.
        click(R.id.crop);
        click(R.id.iv_day_night);
        assertEquals("Night Mode", ShadowToast.getTextOfLatestToast());
        // Night and day are checked by the root view's background color, not only by the toast.
        assertEquals(player.getColor(R.color.night),
                ((ColorDrawable) player.findViewById(R.id.rl_allview).getBackground()).getColor());
        click(R.id.iv_day_night);
        assertEquals("Day Mode", ShadowToast.getTextOfLatestToast());
        assertEquals(player.getColor(R.color.day),
                ((ColorDrawable) player.findViewById(R.id.rl_allview).getBackground()).getColor());

        click(R.id.iv_record);
        assertEquals(1003, shadowOf(player).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void openedFromAnotherAppPlaysItsUriWithoutPreviousOrNext() {
        // Cleared so that no library path set up earlier is left for the player to use.
        VideoListFragment.selectedVideoPath = null;
        Uri uri = Uri.parse("content://downloads/movie.mp4");
        player = Robolectric.buildActivity(VideoPlayerActivity.class, new Intent(Intent.ACTION_VIEW, uri)).setup().get();
        video = player.findViewById(R.id.videoview);

        assertEquals("movie.mp4", text(R.id.tv_title));
        // With an outside URI, next and prev change nothing: the source and title stay the
        // intent's.
        click(R.id.iv_next);
        click(R.id.iv_prev);
        assertEquals(uri.toString(), shadowOf(video).getVideoURIString());
        assertEquals("movie.mp4", text(R.id.tv_title));

        Videos.tapMenu(player.findViewById(R.id.iv_more), R.id.rename);
        // Details give the name, the URI string as the path and an empty size.
        assertArrayEquals(new String[]{"movie.mp4", uri.toString(), ""}, Videos.details());
        Videos.tapMenu(player.findViewById(R.id.iv_more), R.id.share);
        // Sharing passes the incoming URI through unchanged as the stream.
        assertEquals(uri, Videos.sharedStream(shadowOf(player).getNextStartedActivity()));
    }

    @Test
    public void backKeyReturnsToTheLibrary() {
        // Back opens the library and finishes the player.
        player.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());
        assertTrue(player.isFinishing());
    }

    @Test
    public void brightnessVolumeAndSeekGestures() {
        AudioManager audio = (AudioManager) player.getSystemService(Context.AUDIO_SERVICE);
        TextView level = player.findViewById(R.id.tv_voice_light);

        // Left-half vertical drags set brightness: an upward drag of a quarter height reads 75%
        // with window brightness 0.75, and a full-height upward drag reads 100%.
        drag(0.25f, 0.75f, 0.25f, 0.5f);
        assertEquals("75%", level.getText().toString());
        assertEquals(0.75f, player.getWindow().getAttributes().screenBrightness, 0f);
        drag(0.25f, 1f, 0.25f, 0f);
        assertEquals("100%", level.getText().toString());

        // Right-half drags set music volume: three quarters of the height downward turns it off
        // and shows the mute icon, and three quarters upward then reads 73%.
        drag(0.75f, 0.25f, 0.75f, 1f);
        assertEquals("off", level.getText().toString());
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(R.drawable.ic_volume_off_white_36dp, icon(R.id.img_voice_light));
        drag(0.75f, 1f, 0.75f, 0.25f);
        assertEquals("73%", level.getText().toString());

        // A horizontal drag across a quarter of the width seeks a quarter into the video, 30000 of
        // 120000 ms, and the total stays 02:00.
        drag(0.25f, 0.5f, 0.5f, 0.5f);
        assertEquals(30000, video.getCurrentPosition());
        assertEquals("00:30", text(R.id.tv_curtime));
        assertEquals("02:00", text(R.id.tv_time));
    }
}
