/*
 * Robolectric tests for moving between library videos from the player and for the resume prompt.
 * setUp adds a.mp4 to d.mp4 and opens the library; row 0 plays d.mp4 and next steps toward a.mp4.
 * details reads the player's details dialog. reopenWithSavedPosition saves a position by leaving
 * the player, then reopens the same video to get the prompt; answer taps one of its buttons and
 * returns the reopened video view.
 */
package com.cyvalia.tools.iplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PreviousNextTest {
    private File c, d;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        Videos.setUp();
        Videos.add("a.mp4", 10);
        Videos.add("b.mp4", 10);
        c = Videos.add("c.mp4", 10);
        d = Videos.add("d.mp4", 10);
        main = Videos.openLibrary(4);
    }

    private static String title(VideoPlayerActivity player) {
        return ((TextView) player.findViewById(R.id.tv_title)).getText().toString();
    }

    private static VideoView video(VideoPlayerActivity player) {
        return player.findViewById(R.id.videoview);
    }

    @Test
    public void nextAndPreviousStopAtTheEndsOfTheLibrary() {
        // Row 0 is d.mp4; next moves to c.mp4 and changes the title, the video source and the
        // details together.
        VideoPlayerActivity player = Videos.play(main, 0).get();
        assertEquals("d.mp4", title(player));

        player.findViewById(R.id.iv_next).performClick();
        assertEquals("c.mp4", title(player));
        assertEquals(c.getAbsolutePath(), shadowOf(video(player)).getVideoURIString());
        assertEquals("c.mp4", details(player));

        // A new player is opened each time so each step starts from a known row.
        player = Videos.play(main, 0).get();
        // prev on the first row stays on d.mp4.
        player.findViewById(R.id.iv_prev).performClick();
        assertEquals("d.mp4", title(player));
        assertEquals(d.getAbsolutePath(), shadowOf(video(player)).getVideoURIString());
        assertEquals("d.mp4", details(player));

        player = Videos.play(main, 3).get();
        // next on the last row stays on a.mp4.
        player.findViewById(R.id.iv_next).performClick();
        assertEquals("a.mp4", title(player));
        assertEquals("a.mp4", details(player));
    }

    private static String details(VideoPlayerActivity player) {
        Videos.tapMenu(player.findViewById(R.id.iv_more), R.id.rename);
        return Videos.details()[0];
    }

    /**
     * Set by reopenWithSavedPosition and read by answer, so answer must run after it.
     */
    private VideoPlayerActivity reopened;

    private AlertDialog reopenWithSavedPosition() {
        VideoPlayerActivity player = Videos.play(main, 0).get();
        // The back button saves the position under the file name in the LastVideoContinue
        // preferences; 5000 ms must be read back.
        video(player).seekTo(5000);
        player.findViewById(R.id.iv_back).performClick();
        assertEquals(5000, player.getSharedPreferences("LastVideoContinue", Context.MODE_PRIVATE).getInt("d.mp4", 0));

        reopened = Videos.play(main, 0).get();
        // Reopening a file with a saved position asks whether to resume, in a dialog titled with
        // the file name.
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("d.mp4", shadowOf(prompt).getTitle().toString());
        return prompt;
    }

    private VideoView answer(AlertDialog prompt, int button) {
        // Idling runs what the button posted before the video view is checked.
        prompt.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        VideoView video = video(reopened);
        assertEquals(d.getAbsolutePath(), shadowOf(video).getVideoURIString());
        return video;
    }

    @Test
    public void resumePromptStartsOver() {
        // The positive button starts over from 0.
        VideoView video = answer(reopenWithSavedPosition(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, video.getCurrentPosition());
    }

    @Test
    public void resumePromptResumesFromTheSavedPosition() {
        // The negative button seeks to the saved 5000 ms and plays.
        VideoView video = answer(reopenWithSavedPosition(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(5000, video.getCurrentPosition());
        assertTrue(video.isPlaying());
    }
}
