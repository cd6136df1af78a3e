/*
 * Robolectric tests for the library screen: the grid's order and text, tapping a row with and
 * without overlay permission, the row menu's details, share and delete, and the stored theme.
 * setUp creates a.mp4, b.mp4 and c.mp4 of 100, 1536 and 3 * 1024 * 1024 bytes, and the checks
 * expect c.mp4 above a.mp4. row builds one grid cell straight from the adapter, and tapMenu picks
 * an item from a cell's more button.
 */
package com.cyvalia.tools.iplayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.cyvalia.tools.iplayer.ui.VideoListFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private File a, b, c;

    @Before
    public void setUp() throws Exception {
        Videos.setUp();
        a = Videos.add("a.mp4", 100);
        b = Videos.add("b.mp4", 1536);
        c = Videos.add("c.mp4", 3 * 1024 * 1024);
    }

    private View row(MainActivity main, int position) {
        GridView grid = main.findViewById(R.id.grid_video);
        // A null convertView makes the adapter build a fresh cell, without laying out the grid.
        return grid.getAdapter().getView(position, null, grid);
    }

    private void tapMenu(MainActivity main, int position, int itemId) {
        Videos.tapMenu(row(main, position).findViewById(R.id.img_more_main), itemId);
    }

    @Test
    public void showsExistingVideosNewestFirst() throws Exception {
        // Removed before the library opens, so only two rows remain.
        b.delete();
        MainActivity main = Videos.openLibrary(2);

        View first = row(main, 0);
        assertEquals("c.mp4", ((TextView) first.findViewById(R.id.tvDuration)).getText().toString());
        // The expected size text goes in steps of 1024: 3 * 1024 * 1024 bytes is 3.0 MB, and 100
        // bytes stays 100 B.
        assertEquals("Size: 3.0 MB", ((TextView) first.findViewById(R.id.tvSize)).getText().toString());
        assertEquals("a.mp4", ((TextView) row(main, 1).findViewById(R.id.tvDuration)).getText().toString());
        assertEquals("Size: 100 B", ((TextView) row(main, 1).findViewById(R.id.tvSize)).getText().toString());
    }

    @Test
    public void tapPlaysTheVideoWithOverlayPermission() throws Exception {
        MainActivity main = Videos.openLibrary(3);
        ((GridView) main.findViewById(R.id.grid_video)).performItemClick(null, 1, 1);

        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), intent.getComponent().getClassName());
        // The player intent carries the tapped row's path, position and name; position 1 is b.mp4.
        assertEquals(b.getAbsolutePath(), intent.getStringExtra("videoFilePath"));
        assertEquals(1, intent.getIntExtra("pos", -1));
        assertEquals("b.mp4", intent.getStringExtra("title"));
    }

    @Test
    public void tapWithoutOverlayPermissionOpensItsSettings() throws Exception {
        // Without overlay permission the tap must open the overlay settings screen and start
        // nothing else.
        ShadowSettings.setCanDrawOverlays(false);
        MainActivity main = Videos.openLibrary(3);
        ((GridView) main.findViewById(R.id.grid_video)).performItemClick(null, 0, 0);

        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, intent.getAction());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void itemMenuShowsDetailsSharesAndDeletes() throws Exception {
        MainActivity main = Videos.openLibrary(3);

        tapMenu(main, 1, R.id.rename);
        // The details dialog counts in thousands: 1536 bytes is 1.54 kB.
        assertArrayEquals(new String[]{"b.mp4", b.getAbsolutePath(), "1.54 kB"}, Videos.details());

        tapMenu(main, 1, R.id.share);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The file is shared as a content URI under the app's provider authority, not as a file
        // path.
        Uri stream = Videos.sharedStream(chooser);
        assertEquals("content", stream.getScheme());
        assertEquals("com.cyvalia.tools.iplayer.provider", stream.getAuthority());

        tapMenu(main, 1, R.id.delete);
        Videos.awaitList(2);
        assertFalse(b.exists());
        assertEquals("Delete Succesfully...", ShadowToast.getTextOfLatestToast());
        // The remaining rows keep their order, c.mp4 then a.mp4.
        assertEquals("c.mp4", VideoListFragment.videoList.get(0).displayName);
        assertEquals("a.mp4", VideoListFragment.videoList.get(1).displayName);
    }

    @Test
    public void deleteThatLeavesTheFileSaysItFailed() throws Exception {
        // A folder with a file in it stays where a file would go.
        c.delete();
        new File(c, "part").mkdirs();
        MainActivity main = Videos.openLibrary(3);

        tapMenu(main, 0, R.id.delete);
        // File.delete fails on a non-empty directory, so the failure toast shows and the entry
        // stays on disk.
        assertEquals("Delete failed...", ShadowToast.getTextOfLatestToast());
        assertTrue(c.exists());
        Videos.awaitList(2);
    }

    @Test
    public void storedModeTwoGivesTheDarkTheme() {
        // Built before any mode is stored, so it gets the default mode 1 and the light theme's
        // status bar color.
        int light = Robolectric.buildActivity(MainActivity.class).setup().get().getWindow().getStatusBarColor();
        // commit writes synchronously, so the next activity reads mode 2.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putInt("theme_mode", 2).commit();
        int dark = Robolectric.buildActivity(MainActivity.class).setup().get().getWindow().getStatusBarColor();

        assertEquals(RuntimeEnvironment.getApplication().getColor(R.color.dark1), light);
        assertEquals(RuntimeEnvironment.getApplication().getColor(R.color.black), dark);
    }
}
