/*
 * Lists the device's videos in a grid and lets the user open, inspect, share or delete them.
 * loadVideos queries MediaStore on a background executor and keeps only rows whose files still
 * exist, newest first. updateVideoList then hands the list and the cursor to the UI thread, where
 * they are stored in static fields that VideoAdapter and the tap handler read. A tap may show an
 * interstitial ad and then starts VideoPlayerActivity, but on Android M and later only once
 * overlay permission is granted. A tile's menu shows a details dialog, shares the file, or deletes
 * it through MediaStore and reloads the list.
 */
package com.cyvalia.tools.iplayer.ui;

import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.cyvalia.tools.iplayer.InterstitialAds;
import com.cyvalia.tools.iplayer.R;
import com.cyvalia.tools.iplayer.VideoPlayerActivity;
import com.cyvalia.tools.iplayer.util.SizeFormatter;
import com.cyvalia.tools.iplayer.model.VideoItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VideoListFragment extends Fragment {

    /**
     * Queries go against external storage's video table.
     */
    private Uri contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    /**
     * Static, so the list outlives a single fragment instance; the adapter holds this same object,
     * so clear and addAll here show up in the grid.
     */
    public static ArrayList<VideoItem> videoList = new ArrayList<VideoItem>();
    /**
     * loadVideos reads these columns by index, so projection[0..3] must stay in the order id,
     * name, data path, duration.
     */
    public static final String[] projection = {
            MediaStore.Video.Media._ID,
            MediaStore.Video.Media.DISPLAY_NAME,
            MediaStore.Video.Media.DATA,
            MediaStore.Video.VideoColumns.DURATION
    };
    public static GridView videoGrid;
    public static Cursor videoCursor;
    public static VideoAdapter adapter;
    public static String selectedVideoPath;
    /**
     * With one thread, overlapping reloads (for example, after a delete) run one after another
     * rather than at the same time.
     */
    private static final ExecutorService loader = Executors.newSingleThreadExecutor();
    TextView searchText;
    public TextView nameText, pathText, sizeText;

    /**
     * Called from the loader's background thread, so the cursor swap, the list change and the
     * adapter notify are posted to the UI thread, which reads the cursor on a tap. A null list is
     * ignored and the current contents stay.
     */
    private void updateVideoList(ArrayList<VideoItem> videos, Cursor cursor) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Each load brings a new cursor, so the previous one is closed here before it is
                // replaced.
                if (videoCursor != null)
                    videoCursor.close();
                videoCursor = cursor;
                if (videos != null) {
                    if (videoList == null)
                        videoList = new ArrayList<VideoItem>();
                    videoList.clear();
                    videoList.addAll(videos);
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_two, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        videoGrid = (GridView) view.findViewById(R.id.grid_video);
        // The adapter wraps the static videoList by reference, so the later async load fills the
        // grid without a new adapter.
        adapter = new VideoAdapter(getActivity(), videoList);
        searchText = (TextView) view.findViewById(R.id.txtSerach);
        videoGrid.setAdapter(adapter);
        loadVideos();
        videoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The ad decision comes first, and playback starts regardless of whether an ad was
                // shown.
                if (InterstitialAds.shouldShowAd(getActivity())) {
                    InterstitialAds.showAd(getActivity());
                }
                // Nothing happens if the cursor has no row at this position.
                if (videoCursor.moveToPosition(position)) {
                    String title = videoList.get(position).displayName;
                    int dataColumn = videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
                    selectedVideoPath = videoCursor.getString(dataColumn);
                    selectedVideoPath = videoList.get(position).path;
                    Intent intent;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // Without overlay permission, the user is sent to the system settings page
                        // for this package (request code 2), and no video starts on this tap.
                        if (!Settings.canDrawOverlays(getActivity())) {
                            startActivityForResult(new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getActivity().getPackageName())), 2);
                        } else {
                            // The player receives the path, grid position and title as extras, and
                            // the hosting activity is finished, so going back does not return to
                            // this list.
                            intent = new Intent(getActivity(), VideoPlayerActivity.class);
                            intent.putExtra("videoFilePath", selectedVideoPath);
                            intent.putExtra("pos", position);
                            intent.putExtra("title", title);
                            startActivity(intent);
                            getActivity().finish();
                        }
                    } else {
                        intent = new Intent(getActivity(), VideoPlayerActivity.class);
                        intent.putExtra("videoFilePath", selectedVideoPath);
                        intent.putExtra("pos", position);
                        intent.putExtra("title", title);
                        startActivity(intent);
                        getActivity().finish();
                    }
                }
            }
        });
    }

    public void loadVideos() {
        // One shared single-thread executor runs the loads in turn, so the query never runs on
        // the UI thread. The result reaches the grid only through updateVideoList.
        final ContentResolver resolver = getActivity().getContentResolver();
        loader.submit(new Callable<Object>() {
            @Override
            public Object call() {

                // The rows are sorted by date added in ascending order, so the last row is the
                // newest.
                Cursor cursor = resolver.query(contentUri, projection, null, null, MediaStore.Images.Media.DATE_ADDED);
                // Sized to the row count, which is an upper bound because rows whose files are
                // missing are skipped.
                ArrayList<VideoItem> videos = new ArrayList<>(cursor.getCount());
                // Walk backwards so the newest videos come first
                if (cursor.moveToLast()) {
                    do {
                        long id = cursor.getLong(cursor.getColumnIndex(projection[0]));
                        String name = cursor.getString(cursor.getColumnIndex(projection[1]));
                        String path = cursor.getString(cursor.getColumnIndex(projection[2]));
                        int duration = cursor.getInt(cursor.getColumnIndex(projection[3]));

                        // MediaStore can still list files that are gone; only paths that exist are
                        // kept, and their size is read from the file, not from MediaStore.
                        File file = new File(path);
                        if (file.exists()) {
                            long size = file.length();
                            VideoItem videoItem = new VideoItem(id, name, path, false, "video", duration, size);
                            videos.add(videoItem);
                        }
                    } while (cursor.moveToPrevious());
                }
                // The cursor is handed over still open; updateVideoList keeps it for taps and
                // closes it on the next load.
                updateVideoList(videos, cursor);
                return null;
            }
        });
    }

    /**
     * Builds one grid tile per VideoItem, with a thumbnail, name, size and a more-options menu
     * whose actions act on that tile's item.
     */
    public class VideoAdapter extends BaseAdapter {

        ViewHolder holder;
        public Context context;
        public List<VideoItem> videos;
        public ArrayList<VideoItem> videoSource;
        LayoutInflater inflater = null;

        public VideoAdapter(Context context, ArrayList<VideoItem> videoItems) {
            this.context = context;
            videoSource = new ArrayList<VideoItem>();
            // The same list object as the fragment's videoList, so getCount follows later reloads;
            // videoSource is only a copy taken at construction.
            videos = videoItems;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            videoSource.addAll(videos);
        }

        @Override
        public int getCount() {
            return videos.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the VideoItem.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            // Each call inflates a new row and fills a new holder; position is final so the menu
            // actions below always act on this tile's item.
            holder = new ViewHolder();
            View rowView = LayoutInflater.from(context).inflate(R.layout.activity_video_adapter, parent,
                    false);
            final VideoItem bean = videos.get(position);
            holder.thumbnail = (ImageView) rowView.findViewById(R.id.image_view_video);
            holder.durationText = (TextView) rowView.findViewById(R.id.tvDuration);
            holder.sizeText = (TextView) rowView.findViewById(R.id.tvSize);
            holder.frameLayout = (FrameLayout) rowView.findViewById(R.id.frameLayout_video);
            holder.moreButton = (ImageView) rowView.findViewById(R.id.img_more_main);
            // Glide builds the thumbnail from the video file itself and shows the video_place
            // drawable while loading and if loading fails.
            Glide.with(context).load(new File(bean.path)).placeholder(R.drawable.video_place).error(R.drawable.video_place).centerCrop().into(holder.thumbnail);

            holder.durationText.setText(bean.displayName);
            holder.sizeText.setText("Size: " + SizeFormatter.format(bean.size));
            holder.moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        PopupMenu popupMenu = new PopupMenu(context, view);
                        final MenuInflater menuInflater = popupMenu.getMenuInflater();
                        menuInflater.inflate(R.menu.first_more, popupMenu.getMenu());
                        popupMenu.show();
                        // The listener is set right after show(), which is still before the user
                        // can pick an item; true is returned for every item, so the click counts
                        // as handled.
                        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                switch (item.getItemId()) {
                                    // The menu entry with id rename opens the details dialog.
                                    case R.id.rename:
                                        showDetails();
                                        break;
                                    case R.id.share:
                                        shareVideo();
                                        break;
                                    case R.id.delete:
                                        deleteVideo();
                                        break;
                                }
                                return true;
                            }

                            // Fills the fragment's nameText, pathText and sizeText with this
                            // item's path, name and size; formatFileSize turns the byte count into
                            // a readable unit string.
                            private void showDetails() {
                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                LayoutInflater layoutInflater = getLayoutInflater();
                                View v = layoutInflater.inflate(R.layout.detail_video, null);
                                builder.setView(v);
                                nameText = (TextView) v.findViewById(R.id.txtNameDetail_video);
                                pathText = (TextView) v.findViewById(R.id.txtPathDetail_video);
                                sizeText = (TextView) v.findViewById(R.id.txtSizeDetail_video);
                                pathText.setText("" + videos.get(position).path);
                                nameText.setText("" + videos.get(position).displayName);
                                sizeText.setText("" + Formatter.formatFileSize(getActivity(), videos.get(position).size));
                                // The Done button only closes the dialog.
                                builder.setPositiveButton("Done", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                });
                                builder.create().show();
                            }

                            private void shareVideo() {
                                Uri videoURI;
                                String path = videos.get(position).path;
                                File file = new File(path);
                                // From Android N on, the file is shared through a content URI from
                                // the FileProvider with authority package name + ".provider";
                                // older versions pass a plain file URI.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    videoURI = FileProvider.getUriForFile(context,
                                            context.getPackageName() + ".provider", file);
                                } else {
                                    videoURI = Uri.fromFile(file);
                                }
                                Intent shareIntent = new Intent();
                                shareIntent.setAction(Intent.ACTION_SEND);
                                shareIntent.setType("video/*");
                                shareIntent.putExtra(Intent.EXTRA_STREAM, videoURI);
                                // Gives the receiving app temporary read access to the content
                                // URI.
                                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                context.startActivity(Intent.createChooser(shareIntent, ""));
                            }

                            // The list is reloaded after a failed delete as well as after a
                            // successful one.
                            private void deleteVideo() {
                                String path = videos.get(position).path;
                                File file = new File(path);
                                boolean delete = deleteVideoFile(getActivity(), file);
                                Toast.makeText(context, delete ? "Delete Succesfully..." : "Delete failed...", Toast.LENGTH_SHORT).show();
                                loadVideos();
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            return rowView;
        }

        public class ViewHolder {

            ImageView thumbnail;
            TextView durationText, sizeText;
            FrameLayout frameLayout;
            ImageView moreButton;

        }

        /**
         * Deletes the MediaStore Files row whose DATA column equals the file's absolute path. The
         * result comes from whether the file still exists afterwards, not from the row count that
         * delete returns.
         */
        public boolean deleteVideoFile(Context context, File file) {
            final String where = MediaStore.MediaColumns.DATA + "=?";
            final String[] selectionArgs = new String[]{file.getAbsolutePath()};
            final ContentResolver contentResolver = context.getContentResolver();
            final Uri filesUri = MediaStore.Files.getContentUri("external");
            contentResolver.delete(filesUri, where, selectionArgs);
            // If the file is still on disk after the first delete, the same delete is tried once
            // more.
            if (file.exists()) {
                contentResolver.delete(filesUri, where, selectionArgs);
            }
            return !file.exists();
        }
    }
}
