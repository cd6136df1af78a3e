package com.cyvalia.tools.iplayer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.support.v4.content.FileProvider;
import android.widget.GridView;

import com.cyvalia.tools.iplayer.ui.VideoListFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

/**
 * Test helper: MediaStore is the host's, so this provider answers for its authority from rows
 * that the tests add, for video files the tests write, and deletes a row with its file.
 */
public class Videos extends ContentProvider {
    private static SQLiteDatabase db;
    private static long dateAdded;

    /** Registers the provider and clears the app's shared state of the last test. */
    public static void setUp() {
        Robolectric.setupContentProvider(Videos.class, MediaStore.AUTHORITY);
        VideoListFragment.videoList.clear();
        VideoListFragment.selectedVideoPath = null;
        FloatingVideoService.isRunning = false;
        ShadowSettings.setCanDrawOverlays(true);
        // FileProvider keeps the roots it resolved; each test has its own external storage.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    /** Writes a video file of the given size and adds its row, newer than the rows before it. */
    public static File add(String name, int size) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), "Movies/" + name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Video.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Video.Media.DURATION, 60000);
        values.put(MediaStore.Video.Media.DATE_ADDED, ++dateAdded);
        RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        return file;
    }

    /** Runs the main looper until the library's background load has shown size videos. */
    public static void awaitList(int size) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (VideoListFragment.videoList.size() == size) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("library shows " + VideoListFragment.videoList.size() + " videos, not " + size);
    }

    public static MainActivity openLibrary(int size) throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        awaitList(size);
        return main;
    }

    /** Taps the grid's item and opens the player that the tap starts. */
    public static ActivityController<VideoPlayerActivity> play(Activity main, int position) {
        GridView grid = main.findViewById(R.id.grid_video);
        grid.performItemClick(null, position, position);
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup();
    }

    /** Taps a "more" button and the item of the popup menu that it shows. */
    public static void tapMenu(View moreButton, int itemId) {
        moreButton.performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(itemId));
    }

    /** The name, path and size that the latest Details dialog shows. */
    public static String[] details() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        String[] shown = new String[3];
        int[] ids = {R.id.txtNameDetail_video, R.id.txtPathDetail_video, R.id.txtSizeDetail_video};
        for (int i = 0; i < 3; i++) {
            shown[i] = ((TextView) dialog.findViewById(ids[i])).getText().toString();
        }
        return shown;
    }

    /** The video that a share chooser hands on. */
    public static Uri sharedStream(Intent chooser) {
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE video (_id INTEGER PRIMARY KEY, _display_name TEXT, _data TEXT,"
                + " duration INTEGER, date_added INTEGER)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query("video", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return Uri.withAppendedPath(uri, "" + db.insert("video", null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        try (Cursor rows = db.query("video", new String[]{"_data"}, selection, selectionArgs, null, null, null)) {
            while (rows.moveToNext()) {
                new File(rows.getString(0)).delete();
            }
        }
        return db.delete("video", selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return "video/*";
    }
}
