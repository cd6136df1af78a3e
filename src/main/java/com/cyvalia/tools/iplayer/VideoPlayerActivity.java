/*
 * Plays one video full screen in a VideoView and layers player controls over it. The video is
 * either the path last chosen in VideoListFragment or, when that path is blank, the data URI of
 * the launching intent. The controls include a title bar and bottom bars that slide in and out,
 * swipe gestures for seeking, volume and brightness, a 0–1000 seek bar, aspect and day/night
 * toggles, frame screenshots, screen recording through RecorderService and a draggable overlay
 * window. onCreate wires the views and calls playUri, which installs the VideoView listeners. A
 * main-looper Handler runs the timed work through message codes 1 to 4. Positions are stored per
 * file name in the "LastVideoContinue" preferences beside a single PAUSED flag; they are written
 * on back, previous/next and onPause and read whenever a video is prepared.
 */
package com.cyvalia.tools.iplayer;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.cyvalia.tools.iplayer.model.VideoItem;
import com.cyvalia.tools.iplayer.ui.VideoListFragment;
import com.cyvalia.tools.iplayer.util.PlayerUtils;
import com.cyvalia.tools.iplayer.util.ScreenListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Serves as click listener for the buttons registered in onCreate, as the seek bar listener and as
 * the ScreenListener callback, so one instance handles all of that input on the main thread.
 */
public class VideoPlayerActivity extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, ScreenListener.ScreenStateListener {
    /**
     * With no initializer MODE_ORIGINAL is 0, giving the three aspect modes the values 0, 1 and 2
     * that applyAspectRatio compares against.
     */
    private static int MODE_ORIGINAL;
    private static int MODE_4_3 = 1;
    private static int MODE_16_9 = 2;
    private final String TAG = "MainActivity";

    /**
     * Static, so the floating-window code and the resume dialog can read it after finish();
     * onCreate and playItemAt assign it.
     */
    static Uri videoUri;
    /**
     * Set true before the overlay is built so that onDestroy leaves mediaPlayer unreleased; the
     * overlay's close button sets it back to false.
     */
    public static boolean isFloating;
    /**
     * True when onCreate took the URI from the intent because VideoListFragment.selectedVideoPath
     * was blank. It disables previous/next, skips the resume prompt, and makes details and share
     * use the URI instead of a list entry.
     */
    boolean fromIntentUri;

    /**
     * Separate from the VideoView: only the overlay built by showFloatingWindow plays through it.
     * It is created in onCreate and released in onDestroy unless isFloating is set.
     */
    private MediaPlayer mediaPlayer;

    private LinearLayout playView;
    private VideoView videoView;
    private RelativeLayout loadingLayout;
    private RelativeLayout voiceLightLayout;
    private LinearLayout floorLayout;
    private LinearLayout topLayout;
    private ImageView voiceLightIcon;
    private ImageView backButton;
    private ImageView fullscreenButton;
    private ImageView playPauseButton;
    private ImageView prevButton, nextButton, unlockButton;
    private ImageView lockButton, moreButton, screenshotButton, dayNightButton, floatButton;
    private ImageView cropButton;
    private ImageView recordButton;
    private TextView durationText, forwardText, voiceLightText, currentTimeText, titleText, tipText;
    private SeekBar seekBar;
    GestureDetector detector;
    private MediaMetadataRetriever metadataRetriever;

    public TextView nameText, pathText, sizeText;
    private String title;

    /**
     * Holds the last frame taken by takeScreenshot; the SAVE button of that dialog compresses this
     * field, not a copy.
     */
    private Bitmap screenshot = null;
    /**
     * Duration in milliseconds, captured when rendering starts; onProgressChanged maps seek bar
     * progress 0–1000 onto it, so before that event any drag seeks to 0.
     */
    private long videoDuration;
    /**
     * -1 means no swipe seek is pending. seekByGesture sets it to a position in [0, duration] ms,
     * scheduleHideControls commits it through handler message 3, and that message resets it to -1.
     */
    private long seekTarget = -1;
    private int resumePosition;
    private int maxVolume;
    /**
     * -1 means not captured. The first volume or brightness step of a swipe stores the starting
     * value here, so each later step is applied to that start rather than stacking on the previous
     * step. scheduleHideControls resets both on finger up.
     */
    private int savedVolume = -1;
    private float savedBrightness = -1;
    /**
     * Index into VideoListFragment.videoList, taken from the "pos" intent extra with 0 as default;
     * previous/next move it by one.
     */
    private int currentIndex;
    /**
     * True only while the seek bar thumb is dragged; it pauses the progress tick and suppresses
     * the auto-hide message.
     */
    private boolean isSeeking;
    /**
     * Starts true so the hideControls call at the top of playUri slides the bars away; rendering
     * start brings them back.
     */
    private boolean controlsVisible = true;
    /**
     * onPause saves the position and stops playback only when this is true or the VideoView is
     * disabled.
     */
    private boolean stopOnPause = false;
    /**
     * True during a scroll gesture; the progress tick and auto-hide both wait while it is set.
     */
    private boolean isTouching = false;
    private int aspectMode = MODE_16_9;
    /**
     * Milliseconds the controls stay visible after showControls or the end of a swipe or seek bar
     * drag.
     */
    private int hideDelay = 3000;
    private int screenWidth = 0;
    private int screenHeight = 0;
    /**
     * onError reloads the URI while errorCount is at most maxErrorRetries, so with 5 the first six
     * errors (counts 0 to 5) reload and the seventh shows the closing dialog.
     */
    private int errorCount = 0;
    private final int maxErrorRetries = 5;
    /**
     * Each counter steps a button through a cycle and wraps to 0. Crop goes 1 stretch, 2 fit, 3
     * crop; day/night goes 1 night, 2 day; record goes 1 start, 2 stop.
     */
    private int clickCount = 0;
    private int dayNightClickCount = 0;
    private int recordClickCount = 0;
    private SharedPreferences prefs;
    private AudioManager audioManager;
    private MediaProjectionManager projectionManager;
    private MediaProjection mediaProjection;
    private ScreenListener screenListener;
    private RelativeLayout rootLayout;


    /**
     * Static so the overlay window and its view can still be removed from listeners that run after
     * this activity has finished.
     */
    public static WindowManager windowManager;
    /**
     * Built once in onCreate as an 800 x 450 px window at (300, 300) from the top-left;
     * TouchDragListener shifts its x and y, and addView and updateViewLayout use it.
     */
    private WindowManager.LayoutParams floatLayoutParams;
    public static View floatView;

    // 播放
    private void seekAndPlay(int position, VideoView videoView) {
        // Seeks first and then starts; VideoView keeps both requests until the player is prepared,
        // so this may be called right after setVideoURI.
        videoView.seekTo(position);
        videoView.start();
    }

    //视频渲染
    private void adjustVideoLayout(VideoView videoView) {
        // Sets width to wrap content and height to match parent, the same layout stretchVideo
        // sets; it is the third step of the crop button cycle.
        ViewGroup.LayoutParams layoutParams = videoView.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        videoView.setLayoutParams(layoutParams);
    }

    private void scanMediaFile(File photo, Context context) {
        // Asks the media scanner to index the saved file so the media store lists it; the
        // completion callback does nothing.
        MediaScannerConnection.scanFile(context, new String[]{photo.toString()}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {

                    }
                });
    }

    /**
     * Compares the service class name with each entry of the running-services list the
     * ActivityManager returns, with no cap on its length.
     */
    private boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : activityManager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * True for null, for text that is "null" once trimmed, or for whitespace only; for example "
     * null " and "   " give true, while " a " gives false.
     */
    public static boolean isBlankString(String string) {
        return string == null || string.trim().equals("null") || string.trim().length() <= 0;
    }

    //准备播放
    private void playUri(final Uri uri) {
        // Sizes the root layout to the screen size PlayerUtils reports before loading, so the bars
        // and the video are laid out against the full screen.
        screenWidth = PlayerUtils.getScreenWidth(this);
        screenHeight = PlayerUtils.getScreenHeight(this);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) rootLayout.getLayoutParams();
        layoutParams.height = screenHeight;
        layoutParams.width = screenWidth;
        rootLayout.setLayoutParams(layoutParams);
        hideControls();

        // 检查保存的播放状态
        if (hasSavedState(getFileName(uri), videoView)) {
            resumePosition = prefs.getInt(getFileName(uri), 0);

            if (resumePosition > 0) {
                if (fromIntentUri) {
                    // 如果是APP外部打开就不提示是否重头播放
                    videoView.setVideoURI(uri);
                    seekAndPlay(0, videoView);
                } else {
                    // The dialog calls setVideoURI itself on either answer, so this branch leaves
                    // the VideoView without a new URI until the user chooses.
                    showResumeDialog(getFileName(uri), videoView);
                }
            } else {
                videoView.setVideoURI(uri);
            }
        } else {
            videoView.setVideoURI(uri);
        }

        // Runs on each prepare of this VideoView, including the reloads made by the completion and
        // error listeners. It seeks to the position stored under the file name whenever the PAUSED
        // flag is set; "Start Over" clears that flag first, so that choice starts at 0.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (hasSavedState(getFileName(uri), videoView)) {
                    resumePosition = prefs.getInt(getFileName(uri), 0);
                    videoView.seekTo(resumePosition);
                    videoView.start();
                }
            }
        });


        // VideoView records a start requested before preparation and begins once prepared, so this
        // call is made right after the URI is set.
        videoView.start();
        videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {

                Log.d(TAG, "setOnInfoListener");

                // Rendering start fixes the duration, removes the spinner and shows the controls
                // with auto-hide; buffering start and end toggle the spinner. Other codes return
                // before the play/pause icon is refreshed.
                switch (what) {
                    case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START: {
                        videoDuration = videoView.getDuration();
                        durationText.setText(PlayerUtils.formatTime(videoDuration));
                        loadingLayout.setVisibility(View.GONE);
                        showControls(hideDelay);
                        break;

                    }
                    case MediaPlayer.MEDIA_INFO_BUFFERING_START: {
                        tipText.setText("loading");
                        loadingLayout.setVisibility(View.VISIBLE);
                        break;
                    }
                    case MediaPlayer.MEDIA_INFO_BUFFERING_END: {
                        loadingLayout.setVisibility(View.GONE);
                        showControls(hideDelay);
                        break;
                    }
                    default:
                        return false;
                }
                updatePlayPauseIcon();
                return false;
            }
        });
        // Shows the spinner and loads the same URI again, so playback restarts, at the stored
        // position if the PAUSED flag is set.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                Log.d(TAG, "onCompletion");
                loadingLayout.setVisibility(View.VISIBLE);
                updatePlayPauseIcon();
                videoView.stopPlayback();
                mp.release();
                videoView.setVideoURI(uri);
            }
        });
        // Reloads the URI after an error until the retry budget described at errorCount is used
        // up, then shows a dialog that can only be closed with its button, which finishes the
        // activity.
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (errorCount > maxErrorRetries) {
                    new AlertDialog.Builder(VideoPlayerActivity.this)
                            .setMessage("error.....")
                            .setPositiveButton(com.cyvalia.tools.iplayer.R.string.VideoView_error_button,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int whichButton) {
                                            finish();
                                        }
                                    })
                            .setCancelable(false)
                            .show();
                } else {
                    // Exceptions from the reload are swallowed so that the error callback itself
                    // never throws.
                    try {
                        videoView.stopPlayback();
                        mp.release();
                        videoView.setVideoURI(uri);
                    } catch (Exception ignored) {
                    }
                }
                errorCount++;
                // Handled here, so the VideoView shows no dialog of its own and does not complete.
                return true;
            }
        });
    }

    //隐藏底部操作栏
    private void hideFloor(final View view) {
        // Slides a bottom bar down by the height PlayerUtils.dp2px gives for 55 dp, plus the
        // status bar height on KitKat and later, over 400 ms. The update listener copies each
        // animated value into translationY because setTarget alone does not move a view with a
        // ValueAnimator.
        float[] fArr;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            fArr = new float[]{0.0f, (float) (PlayerUtils.dp2px(this, 55.0f) + PlayerUtils.getStatusBarHeight(this))};
        } else {
            fArr = new float[]{0.0f, (float) PlayerUtils.dp2px(this, 55.0f)};
        }
        ValueAnimator ofFloat = ValueAnimator.ofFloat(fArr);
        ofFloat.setTarget(view);
        ofFloat.setDuration(400).start();
        ofFloat.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                view.setTranslationY((float) animation.getAnimatedValue());
            }
        });
    }

    //隐藏标题栏
    private void hideToolbar(final View view) {
        // Mirrors hideFloor with a negative offset, so the top bar slides up by the same distance
        // over 400 ms.
        float[] fArr;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            fArr = new float[]{0.0f, (float) (-(PlayerUtils.dp2px(this, 55.0f) + PlayerUtils.getStatusBarHeight(this)))};
        } else {
            fArr = new float[]{0.0f, (float) (-PlayerUtils.dp2px(this, 55.0f))};
        }
        ValueAnimator ofFloat = ValueAnimator.ofFloat(fArr);
        ofFloat.setTarget(view);
        ofFloat.setDuration(400).start();
        ofFloat.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                view.setTranslationY((float) animation.getAnimatedValue());
            }
        });
    }

    //读取保存状态
    private boolean hasSavedState(String videoUri, VideoView videoView) {
        // Also reassigns prefs, which playUri reads right after this call. The result is the one
        // PAUSED flag shared by every file: saveResumePosition sets it and clearResumePosition
        // clears it.
        prefs = getSharedPreferences("LastVideoContinue", Context.MODE_PRIVATE);
        return prefs.getBoolean("PAUSED", false);
    }

    //显示标题及操作栏
    private void showControls(int delay) {
        // Acts only while the controls are hidden. Message 1 restarts the progress tick at once,
        // and any pending hide message is replaced by one sent after delay; a delay of 0 keeps the
        // controls up until something else hides them.
        if (!controlsVisible) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            showToolbar(topLayout);
            showFloor(floorLayout);
            showFloor(playView);
            controlsVisible = true;
            handler.sendEmptyMessage(1);
            handler.removeMessages(2);

            if (delay != 0) {
                handler.sendMessageDelayed(handler.obtainMessage(2), delay);
            }
        }
    }

    //隐藏标题及操作栏
    private void hideControls() {
        // Acts only while the controls are shown. It sets the fullscreen system UI flag and slides
        // all three bars away; no message is sent.
        if (controlsVisible) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            hideToolbar(topLayout);
            hideFloor(floorLayout);
            hideFloor(playView);
            controlsVisible = false;
        }
    }


    //停止屏幕录制
    private void stopRecording() {
        // Stops recording by sending the ACTION_STOP action to RecorderService through
        // startService; the service does the work.
        Intent serviceIntent = new Intent(this, RecorderService.class);
        serviceIntent.setAction(RecorderService.ACTION_STOP);
        startService(serviceIntent);
    }


    //悬浮播放
    private void showFloatingWindow() {
        // isFloating is set before finish() so that onDestroy keeps mediaPlayer. finish() only
        // schedules destruction, so the rest of this method still runs.
        isFloating = true;
        VideoPlayerActivity.this.finish();
        // Without overlay permission no window is added, and only the click listener below is
        // installed.
        if (Settings.canDrawOverlays(this)) {

            // Lets the finger drag the overlay window around the screen.
            floatView.setOnTouchListener(new VideoPlayerActivity.TouchDragListener());
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            final VideoView surfaceView = (VideoView) floatView.findViewById(com.cyvalia.tools.iplayer.R.id.video_display_surfaceview);
            ImageView closeButton = (ImageView) floatView.findViewById(com.cyvalia.tools.iplayer.R.id.imgclose);
            ImageView expandButton = (ImageView) floatView.findViewById(com.cyvalia.tools.iplayer.R.id.imgfloat);
            // The expand button stops the overlay player, removes the window and opens a new
            // player activity.
            expandButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mediaPlayer.stop();
                    windowManager.removeView(floatView);
                    Toast.makeText(VideoPlayerActivity.this, "stop", Toast.LENGTH_SHORT).show();
                    Intent newIntent = new Intent(getApplicationContext(), VideoPlayerActivity.class);
                    startActivity(newIntent);
                    VideoPlayerActivity.this.finish();
                }
            });
            // The close button clears isFloating, stops the player and removes the window without
            // opening anything.
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    isFloating = false;
                    mediaPlayer.stop();
                    windowManager.removeView(floatView);

                }
            });

            SurfaceHolder surfaceHolder = surfaceView.getHolder();
            // The player can draw only once the overlay surface exists, so the display is attached
            // in surfaceCreated rather than right away.
            surfaceHolder.addCallback(new SurfaceHolder.Callback() {
                @Override
                public void surfaceCreated(SurfaceHolder holder) {
                    mediaPlayer.setDisplay(surfaceHolder);
                }

                @Override
                public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

                }

                @Override
                public void surfaceDestroyed(SurfaceHolder holder) {

                }
            });
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mediaPlayer.start();
                }
            });


            // prepareAsync returns at once and the prepared listener starts playback. An
            // IOException from setDataSource is dropped, which leaves the overlay showing no
            // video.
            try {
                mediaPlayer.setDataSource(this, videoUri);
                mediaPlayer.prepareAsync();
            } catch (IOException e) {
            }
            // Adds the overlay with the parameters built in onCreate; the permission check above
            // covers this call.
            windowManager.addView(floatView, floatLayoutParams);


        }
        // A tap on the overlay body stops the player, removes the window and opens the player
        // activity in a new task.
        floatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mediaPlayer.stop();
                windowManager.removeView(floatView);
                Intent newIntent = new Intent(getApplicationContext(), VideoPlayerActivity.class);
                newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(newIntent);

            }
        });

    }

    @SuppressLint("SimpleDateFormat")
    private String createTimestamp() {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        return format.format(calendar.getTime());
    }

    /**
     * Reached after the screen-capture consent screen opened by the record button. Any result
     * other than a cancel with code 1003 is forwarded, together with its data, to RecorderService
     * as ACTION_START.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1003 is the request code used when asking for screen capture.
        if (resultCode == Activity.RESULT_CANCELED && requestCode == 1003) {
            Toast.makeText(this, getString(com.cyvalia.tools.iplayer.R.string.screen_recording_permission_denied), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        Intent serviceIntent = new Intent(this, RecorderService.class);
        serviceIntent.setAction(RecorderService.ACTION_START);
        serviceIntent.putExtra("recorder_intent_data", data);
        serviceIntent.putExtra("recorder_intent_result", resultCode);
        startService(serviceIntent);
    }

    /**
     * Required by ScreenListener.ScreenStateListener; neither screen event changes playback.
     */
    @Override
    public void onScreenOn() {

    }

    @Override
    public void onScreenOff() {

    }

    /**
     * super.onBackPressed already finishes this activity; MainActivity is then opened explicitly.
     * Unlike the on-screen back button, this path saves no position.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    /**
     * Moves the overlay window by the finger's change since the previous event. For example, a
     * move from raw (500, 400) to (530, 390) adds +30 to x and -10 to y in floatLayoutParams.
     */
    private class TouchDragListener implements View.OnTouchListener {
        private int lastRawX;
        private int lastRawY;

        /**
         * Raw screen coordinates are used because the view moves with the window, which would
         * shift view-relative coordinates under the finger.
         */
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            // DOWN only records the start point; MOVE applies the offset; other actions are
            // ignored. True is returned for all actions, so this listener consumes every touch on
            // the view.
            if (action != MotionEvent.ACTION_DOWN) {
                if (action == MotionEvent.ACTION_MOVE) {
                    int eventRawX = (int) event.getRawX();
                    int eventRawY = (int) event.getRawY();
                    int xOffset = eventRawX - this.lastRawX;
                    int yOffset = eventRawY - this.lastRawY;
                    this.lastRawX = eventRawX;
                    this.lastRawY = eventRawY;
                    floatLayoutParams.x += xOffset;
                    floatLayoutParams.y += yOffset;
                    windowManager.updateViewLayout(v, floatLayoutParams);
                }
            } else {
                this.lastRawX = (int) event.getRawX();
                this.lastRawY = (int) event.getRawY();
            }
            return true;
        }
    }

    /**
     * Dispatches on the id of the tapped view. Each case either changes playback, switches to
     * another list item, toggles a layout, or opens a menu, dialog or service.
     */
    @SuppressLint("ResourceAsColor")
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.cyvalia.tools.iplayer.R.id.iv_back:
                // In landscape the back button saves the position and only rotates to portrait; in
                // any other requested orientation it saves and closes the player.
                if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    saveResumePosition(getFileName(videoUri), videoView);
                } else {
                    saveResumePosition(getFileName(videoUri), videoView);
                    finish();
                }
                break;
            case com.cyvalia.tools.iplayer.R.id.iv_start_pause:
                // Toggles playback and then refreshes the icon from the new playing state.
                if (videoView.isPlaying()) {
                    videoView.pause();
                } else {
                    videoView.start();
                }
                updatePlayPauseIcon();
                break;
            case com.cyvalia.tools.iplayer.R.id.iv_prev:
                // Intent-opened videos have no list position, so previous and next do nothing for
                // them. Otherwise the current position is saved before switching, and at index 0
                // or at the last index nothing happens.
                if (fromIntentUri) {
                    break;
                } else {
                    if (currentIndex > 0) {
                        saveResumePosition(getFileName(videoUri), videoView);
                        playItemAtIndex(--currentIndex);
                    }
                    break;
                }
            case com.cyvalia.tools.iplayer.R.id.iv_next:
                if (fromIntentUri) {
                    break;
                } else {
                    if (currentIndex < VideoListFragment.videoList.size() - 1) {
                        saveResumePosition(getFileName(videoUri), videoView);
                        playItemAt(++currentIndex);
                    }
                    break;
                }
            case com.cyvalia.tools.iplayer.R.id.iv_fullscreen:
                toggleOrientation();
                break;
            case com.cyvalia.tools.iplayer.R.id.crop:
                // Three taps cycle stretch, fit to screen and crop; the third tap resets the
                // counter, so a fourth tap stretches again.
                clickCount += 1;
                if (clickCount == 1) {
                    cropButton.setImageResource(com.cyvalia.tools.iplayer.R.drawable.strech);
                    stretchVideo();
                    Toast.makeText(this, "STRETCH", Toast.LENGTH_SHORT).show();
                } else if (clickCount == 2) {
                    cropButton.setImageResource(com.cyvalia.tools.iplayer.R.drawable.fitscreen);
                    fitVideoToScreen();
                    Toast.makeText(this, "FIT TO SCREEN", Toast.LENGTH_SHORT).show();
                } else {
                    cropButton.setImageResource(com.cyvalia.tools.iplayer.R.drawable.crop);
                    adjustVideoLayout(videoView);
                    Toast.makeText(this, "CROP", Toast.LENGTH_SHORT).show();
                    clickCount = 0;
                }
                break;

            case com.cyvalia.tools.iplayer.R.id.iv_menu:
                // Lock hides all bars and the volume/brightness readout and shows only the unlock
                // button; the imgnolock case below restores them.
                floorLayout.setVisibility(View.GONE);
                playView.setVisibility(View.GONE);
                topLayout.setVisibility(View.GONE);
                unlockButton.setVisibility(View.VISIBLE);
                voiceLightIcon.setVisibility(View.GONE);
                voiceLightText.setVisibility(View.GONE);
                break;
            case com.cyvalia.tools.iplayer.R.id.iv_more:
                // The popup offers details and share; the listener is set after show(), which is
                // still before any item can be tapped.
                final PopupMenu popupMenu = new PopupMenu(getApplicationContext(), v);
                popupMenu.getMenuInflater().inflate(com.cyvalia.tools.iplayer.R.menu.play_more, popupMenu.getMenu());
                popupMenu.show();
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {

                        switch (item.getItemId()) {
                            case com.cyvalia.tools.iplayer.R.id.rename:
                                showDetails();
                                break;

                            case com.cyvalia.tools.iplayer.R.id.share:
                                shareVideo();
                                break;
                        }
                        return true;
                    }

                    private void showDetails() {
                        // Path and size come from the list entry when there is one; for an
                        // intent-opened video the URI string is shown as the path.
                        String path = fromIntentUri ? videoUri.toString() : VideoListFragment.selectedVideoPath;
                        // currentIndex must be a valid index into videoList here; a video from
                        // another app has no entry there, and no size is shown for it.
                        String size = fromIntentUri ? "" : Formatter.formatFileSize(VideoPlayerActivity.this, VideoListFragment.videoList.get(VideoPlayerActivity.this.currentIndex).size);
                        AlertDialog.Builder builder = new AlertDialog.Builder(VideoPlayerActivity.this);
                        View v1 = getLayoutInflater().inflate(com.cyvalia.tools.iplayer.R.layout.detail_video, null);
                        builder.setView(v1);
                        nameText = (TextView) v1.findViewById(com.cyvalia.tools.iplayer.R.id.txtNameDetail_video);
                        pathText = (TextView) v1.findViewById(com.cyvalia.tools.iplayer.R.id.txtPathDetail_video);
                        sizeText = (TextView) v1.findViewById(com.cyvalia.tools.iplayer.R.id.txtSizeDetail_video);
                        pathText.setText("" + path);
                        nameText.setText(titleText.getText());
                        sizeText.setText("" + size);
                        builder.setPositiveButton("Done", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface di, int which) {

                            }
                        });
                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();


                    }

                    private void shareVideo() {

                        String videoPath = VideoListFragment.selectedVideoPath;
                        Uri uri;
                        if (fromIntentUri) {
                            // A video from another app has no path here: its own URI is shared.
                            uri = videoUri;
                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            uri = FileProvider.getUriForFile(VideoPlayerActivity.this.getApplicationContext(), VideoPlayerActivity.this.getPackageName() + ".provider", new File(videoPath));
                        } else {
                            uri = Uri.fromFile(new File(videoPath));
                        }
                        Intent share = new Intent();
                        share.setAction(Intent.ACTION_SEND);
                        share.setType("video/*");
                        share.putExtra(Intent.EXTRA_STREAM, uri);
                        // Grants the receiving app read access to the shared content URI.
                        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivity(Intent.createChooser(share, ""));

                    }
                });
                break;
            case com.cyvalia.tools.iplayer.R.id.iv_screenshot:
                takeScreenshot(getApplicationContext());
                break;
            case R.id.imgnolock:
                floorLayout.setVisibility(View.VISIBLE);
                playView.setVisibility(View.VISIBLE);
                topLayout.setVisibility(View.VISIBLE);
                unlockButton.setVisibility(View.GONE);
                voiceLightIcon.setVisibility(View.VISIBLE);
                voiceLightText.setVisibility(View.VISIBLE);
                break;

            case com.cyvalia.tools.iplayer.R.id.iv_day_night:
                // The first tap switches to night colours and the second back to day, resetting
                // the counter.
                dayNightClickCount += 1;
                if (dayNightClickCount == 1) {
                    rootLayout.setBackgroundColor(getResources().getColor(com.cyvalia.tools.iplayer.R.color.night));
                    videoView.setBackgroundColor(com.cyvalia.tools.iplayer.R.color.day);
                    Toast.makeText(this, "Night Mode", Toast.LENGTH_SHORT).show();
                } else {
                    rootLayout.setBackgroundColor(getResources().getColor(com.cyvalia.tools.iplayer.R.color.day));
                    videoView.setBackgroundColor(android.R.color.transparent);
                    Toast.makeText(this, "Day Mode", Toast.LENGTH_SHORT).show();
                    dayNightClickCount = 0;
                }
                break;

            case com.cyvalia.tools.iplayer.R.id.iv_float:
                // Builds the overlay, then opens MainActivity and finishes this activity.
                showFloatingWindow();
                startActivity(new Intent(VideoPlayerActivity.this, MainActivity.class));
                finish();
                break;

            case R.id.iv_record:

                // The first tap asks for screen-capture consent only when no projection is held
                // and RecorderService is not running; the result arrives in onActivityResult. The
                // icon and the start toast change on this tap whatever the branch, and the second
                // tap stops the service.
                recordClickCount += 1;
                if (recordClickCount == 1) {

                    if (mediaProjection == null && !isServiceRunning(RecorderService.class)) {
                        startActivityForResult(projectionManager.createScreenCaptureIntent(), 1003);

                    } else if (isServiceRunning(RecorderService.class)) {
                        Toast.makeText(this, "Screen already recording", Toast.LENGTH_SHORT).show();
                    }
                    recordButton.setImageResource(com.cyvalia.tools.iplayer.R.drawable.record_start);
                    Toast.makeText(this, "record start..", Toast.LENGTH_SHORT).show();
                } else {
                    stopRecording();
                    recordButton.setImageResource(com.cyvalia.tools.iplayer.R.drawable.record);
                    Toast.makeText(this, "record stop..", Toast.LENGTH_SHORT).show();
                    recordClickCount = 0;
                }
                break;
        }
    }

    //屏幕配置改变事件
    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);

        // Whenever this callback is delivered, fullscreen is applied again for any orientation
        // other than landscape. The root is resized to the new screen size and the current aspect
        // mode is laid out again.
        if (configuration.orientation != Configuration.ORIENTATION_LANDSCAPE) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) this.rootLayout.getLayoutParams();
        layoutParams.height = PlayerUtils.getScreenHeight(this);
        layoutParams.width = PlayerUtils.getScreenWidth(this);
        this.rootLayout.setLayoutParams(layoutParams);

        fullscreenButton.setImageResource(com.cyvalia.tools.iplayer.R.drawable.rotate);
        applyAspectRatio(aspectMode);

    }


    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, so the title bar is removed
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        floatLayoutParams = new WindowManager.LayoutParams();
        // Overlay windows on Android O and later must use TYPE_APPLICATION_OVERLAY; older versions
        // use TYPE_SYSTEM_ALERT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            floatLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            floatLayoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        floatLayoutParams.format = PixelFormat.RGBA_8888;
        floatLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        // NOT_FOCUSABLE leaves key input to other windows, and NOT_TOUCH_MODAL lets touches
        // outside the overlay reach the windows behind it.
        floatLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        // 800 x 450 px is a 16:9 window.
        floatLayoutParams.width = 800;
        floatLayoutParams.height = 450;
        floatLayoutParams.x = 300;
        floatLayoutParams.y = 300;
        mediaPlayer = new MediaPlayer();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The player opens in landscape; the fullscreen button and the back button later switch
        // between landscape and portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(com.cyvalia.tools.iplayer.R.layout.play_video);
        // Inflated now but attached to the window manager only in showFloatingWindow.
        floatView = LayoutInflater.from(this).inflate(com.cyvalia.tools.iplayer.R.layout.video_display, null);
        currentIndex = getIntent().getIntExtra("pos", 0);
        screenListener = new ScreenListener(this);
        screenListener.register(this);

        playView = (LinearLayout) findViewById(com.cyvalia.tools.iplayer.R.id.play_view);
        title = getIntent().getStringExtra("title");
        titleText = (TextView) findViewById(com.cyvalia.tools.iplayer.R.id.tv_title);

        // A blank selected path means the player was launched from outside with a data URI; its
        // title is then the last segment of that URI.
        if (isBlankString(VideoListFragment.selectedVideoPath)) {

            videoUri = getIntentUri();
            fromIntentUri = true;
            titleText.setText(getFileName(videoUri));
        } else {
            videoUri = Uri.parse(VideoListFragment.selectedVideoPath);
            titleText.setText(title);
        }
        videoView = (VideoView) findViewById(com.cyvalia.tools.iplayer.R.id.videoview);

        dayNightButton = (ImageView) findViewById(com.cyvalia.tools.iplayer.R.id.iv_day_night);
        dayNightButton.setOnClickListener(this);
        floatButton = (ImageView) findViewById(com.cyvalia.tools.iplayer.R.id.iv_float);
        floatButton.setOnClickListener(this);
        recordButton = (ImageView) findViewById(com.cyvalia.tools.iplayer.R.id.iv_record);
        recordButton.setOnClickListener(this);
        moreButton = (ImageView) findViewById(com.cyvalia.tools.iplayer.R.id.iv_more);
        moreButton.setOnClickListener(this);
        screenshotButton = (ImageView) findViewById(com.cyvalia.tools.iplayer.R.id.iv_screenshot);
        screenshotButton.setOnClickListener(this);
        cropButton = (ImageView) findViewById(com.cyvalia.tools.iplayer.R.id.crop);
        cropButton.setOnClickListener(this);
        lockButton = (ImageView) findViewById(com.cyvalia.tools.iplayer.R.id.iv_menu);
        lockButton.setOnClickListener(this);
        prevButton = (ImageView) findViewById(com.cyvalia.tools.iplayer.R.id.iv_prev);
        prevButton.setOnClickListener(this);
        nextButton = (ImageView) findViewById(com.cyvalia.tools.iplayer.R.id.iv_next);
        nextButton.setOnClickListener(this);
        unlockButton = (ImageView) findViewById(com.cyvalia.tools.iplayer.R.id.imgnolock);
        unlockButton.setOnClickListener(this);
        topLayout = (LinearLayout) findViewById(com.cyvalia.tools.iplayer.R.id.rl_tt);
        topLayout.setOnClickListener(this);
        rootLayout = (RelativeLayout) findViewById(com.cyvalia.tools.iplayer.R.id.rl_allview);
        loadingLayout = (RelativeLayout) findViewById(com.cyvalia.tools.iplayer.R.id.load_view);
        voiceLightLayout = (RelativeLayout) findViewById(com.cyvalia.tools.iplayer.R.id.voice_light);
        backButton = (ImageView) findViewById(com.cyvalia.tools.iplayer.R.id.iv_back);
        backButton.setOnClickListener(this);
        fullscreenButton = (ImageView) findViewById(com.cyvalia.tools.iplayer.R.id.iv_fullscreen);
        fullscreenButton.setOnClickListener(this);
        playPauseButton = (ImageView) findViewById(com.cyvalia.tools.iplayer.R.id.iv_start_pause);
        playPauseButton.setOnClickListener(this);
        voiceLightIcon = (ImageView) findViewById(com.cyvalia.tools.iplayer.R.id.img_voice_light);
        floorLayout = (LinearLayout) findViewById(com.cyvalia.tools.iplayer.R.id.ly_floor);


        //设置宽高准备播放
        DisplayMetrics dm = new DisplayMetrics();
        // The video view starts at the full display size in pixels; the crop cycle and
        // applyAspectRatio change it later.
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        RelativeLayout.LayoutParams mLayoutParams = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
        mLayoutParams.width = dm.widthPixels;
        mLayoutParams.height = dm.heightPixels;
        mLayoutParams.leftMargin = 0;
        videoView.setLayoutParams(mLayoutParams);


        tipText = (TextView) findViewById(com.cyvalia.tools.iplayer.R.id.tv_tip);
        voiceLightText = (TextView) findViewById(com.cyvalia.tools.iplayer.R.id.tv_voice_light);
        durationText = (TextView) findViewById(com.cyvalia.tools.iplayer.R.id.tv_time);
        currentTimeText = (TextView) findViewById(com.cyvalia.tools.iplayer.R.id.tv_curtime);
        forwardText = (TextView) findViewById(com.cyvalia.tools.iplayer.R.id.tv_forward);
        seekBar = (SeekBar) findViewById(com.cyvalia.tools.iplayer.R.id.sb_time);
        // Progress is kept in thousandths of the duration. For example, 250 on a 120000 ms video
        // stands for 30000 ms.
        seekBar.setMax(1000);
        seekBar.setOnSeekBarChangeListener(this);

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        detector = new GestureDetector(VideoPlayerActivity.this, new GestureHandler());
        projectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        if (isServiceRunning(RecorderService.class)) {
            Log.d("SCREENRECORDER_LOG", "service is running");
        }


        rootLayout.setClickable(true);
        // The gesture detector sees each event first. After a scroll it returns false for the UP
        // event, so UP reaches scheduleHideControls and commits the swipe. A single tap is
        // consumed by onSingleTapUp and never gets there.
        rootLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (detector.onTouchEvent(event)) {
                    return true;

                } else if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                    scheduleHideControls();
                    return false;
                }
                return false;
            }

        });
        // Starts loading only after every view and listener above exists, since playUri and its
        // callbacks use them.
        playUri(videoUri);
    }

    // 保存播放位置
    public void saveResumePosition(String fileName, final VideoView videoView) {
        // Positions are keyed by file name alone. commit() writes synchronously, so the value is
        // stored before onPause or finish continues.
        prefs = getSharedPreferences("LastVideoContinue", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(fileName, videoView.getCurrentPosition());
        editor.putBoolean("PAUSED", true);
        editor.commit();
    }

    public void playItemAt(int position) {
        // A position outside videoList, such as -1 or its size, plays nothing.
        if (position >= 0 && position < VideoListFragment.videoList.size()) {
            VideoItem item = VideoListFragment.videoList.get(position);
            VideoListFragment.selectedVideoPath = item.path;
            // selectedVideoPath and title are updated first because shareVideo, showDetails and
            // the resume prompt read them.
            title = item.displayName;
            titleText.setText(title);
            videoUri = Uri.parse(VideoListFragment.selectedVideoPath);
            playUri(videoUri);
        }
    }

    /**
     * Writes 0 for this file and clears the shared PAUSED flag, which turns off resuming for all
     * files until saveResumePosition runs again.
     */
    public void clearResumePosition(String fileName, final VideoView videoView) {
        prefs = getSharedPreferences("LastVideoContinue", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(fileName, 0);
        editor.putBoolean("PAUSED", false);
        editor.commit();
    }

    /**
     * The dialog cannot be dismissed without choosing. "Start Over" clears the saved state and
     * loads the URI; "Resume" loads it and seeks to the stored position.
     */
    public void showResumeDialog(final String fileName, final VideoView videoView) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Do you wish to resume from where you stopped?")
                .setCancelable(false)
                .setTitle(title)
                .setPositiveButton("Start Over", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        VideoPlayerActivity.this.clearResumePosition(fileName, videoView);
                        videoView.setVideoURI(videoUri);
                    }
                })
                .setNegativeButton("Resume", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        resumePosition = prefs.getInt(fileName, 0);
                        videoView.setVideoURI(videoUri);
                        seekAndPlay(resumePosition, videoView);
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();

    }

    /**
     * Same as playItemAt; the previous button calls this name.
     */
    public void playItemAtIndex(int position) {
        playItemAt(position);
    }


    /**
     * Sizes the video view for a 4:3, 16:9 or original mode. The orientation checked is the
     * requested one, not the current configuration.
     */
    public void applyAspectRatio(int displayMode) {

        screenWidth = PlayerUtils.getScreenWidth(this);
        screenHeight = PlayerUtils.getScreenHeight(this);

        int orientation = getRequestedOrientation();
        int width = 0, height = 0;


        if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {

            if (displayMode == MODE_4_3) {
                {
                    // Dividing first truncates. With a screen height of 1080, 4:3 gives 360 * 4 =
                    // 1440 and 16:9 gives 120 * 16 = 1920, while a height of 1000 gives 111 * 16 =
                    // 1776 rather than 1777.
                    width = (screenHeight / 3) * 4;
                    height = screenHeight;
                }
            } else if (displayMode == MODE_16_9) {
                {
                    width = (screenHeight / 9) * 16;
                    height = screenHeight;
                }
            }else if (displayMode == MODE_ORIGINAL) {
                {
                    width = videoView.getWidth();
                    height = videoView.getHeight();
                }
            }

        } else {

            // In portrait the width is fixed and the height is derived. With width 1080, 4:3 gives
            // 810 and 16:9 gives 1080 * 9 / 16 = 607.
            if (displayMode == MODE_4_3) {
                width = screenWidth;
                height = (screenWidth * 3) / 4;
            } else if (displayMode == MODE_16_9) {
                width = screenWidth;
                height = (screenWidth * 9) / 16;
            }else if (displayMode == MODE_ORIGINAL) {
                {
                    width = videoView.getWidth();
                    height = videoView.getHeight();
                }
            }
        }


        // A view that has not been laid out reports 0 x 0 in original mode; the guard then leaves
        // its layout unchanged.
        if (width > 0 && height > 0) {

            RelativeLayout.LayoutParams mLayoutParams = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
            mLayoutParams.width = width;
            mLayoutParams.height = height;
            videoView.setLayoutParams(mLayoutParams);
        }

    }

    /**
     * The intent's data URI, or null when the activity was started without data.
     */
    public Uri getIntentUri() {
        Intent intent = getIntent();
        return intent.getData();
    }

    String getFileName(Uri uri) {
        File file = new File(uri.toString());
        return file.getName();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saves and stops only when stopOnPause is set or the VideoView is disabled; otherwise the
        // video is left as it is.
        if (stopOnPause || !videoView.isEnabled()) {
            saveResumePosition(getFileName(videoUri), videoView);
            videoView.stopPlayback();
            videoView.resume();
            videoView.pause();
        } else {
            videoView.isPlaying();
        }
    }

    //截图
    public void takeScreenshot(Context context) {
        // getFrameAtTime takes microseconds, so the millisecond position is multiplied by 1000;
        // the one-argument form returns a nearby sync frame rather than the exact one.
        metadataRetriever = new MediaMetadataRetriever();
        metadataRetriever.setDataSource(context, videoUri);
        try {
            screenshot = metadataRetriever
                    .getFrameAtTime(getPlaybackPosition() * 1000);
            metadataRetriever.release();
        } catch (Exception ex) {
        }

        // No dialog is shown when no frame is available.
        if (screenshot == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Save Screenshot");
        View screenView = LayoutInflater.from(context).inflate(
                com.cyvalia.tools.iplayer.R.layout.screenshot_view, null);
        ImageView shotImageView = (ImageView) screenView.findViewById(com.cyvalia.tools.iplayer.R.id.screenshot_imageview);
        shotImageView.setImageBitmap(screenshot);
        builder.setView(screenView);
        builder.setCancelable(false);
        builder.setNegativeButton("CANCEL", null);
        builder.setPositiveButton("SAVE", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Saves under VideoPlayer/<screenshot folder name> on external storage and creates
                // the folders when they are missing.
                File storageDir = new File(Environment
                        .getExternalStorageDirectory().getAbsolutePath()
                        + "/VideoPlayer/"
                        + context.getString(com.cyvalia.tools.iplayer.R.string.screenshot_folder_name));

                if (!storageDir.exists())
                    storageDir.mkdirs();
                // Names use "FF" plus the timestamp, so two saves in the same second share a name
                // and the older file is deleted. PNG is lossless, so the quality value 85 has no
                // effect.
                String imageName = "FF" + createTimestamp() + ".png";
                File image = new File(storageDir, imageName);
                if (image.exists())
                    image.delete();
                try {
                    FileOutputStream fos = new FileOutputStream(image);
                    screenshot.compress(Bitmap.CompressFormat.PNG, 85, fos);
                    fos.flush();
                    fos.close();
                    // Indexes the file only after the stream is closed, so the scanner reads the
                    // complete image.
                    scanMediaFile(image, context);

                } catch (IOException e) {
                }
            }
        });
        builder.show();
    }

    /**
     * Current position in milliseconds, widened to long for the microsecond conversion in
     * takeScreenshot.
     */
    private long getPlaybackPosition() {
        return videoView.getCurrentPosition();
    }

    /**
     * Restores the full display size that onCreate first gave the video view; this is the second
     * step of the crop cycle.
     */
    private void fitVideoToScreen() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        RelativeLayout.LayoutParams mLayoutParams = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
        mLayoutParams.width = displayMetrics.widthPixels;
        mLayoutParams.height = displayMetrics.heightPixels;
        mLayoutParams.leftMargin = 0;
        videoView.setLayoutParams(mLayoutParams);

    }

    /**
     * Same layout as adjustVideoLayout: width wraps its content and height fills the parent. This
     * is the first step of the crop cycle.
     */
    private void stretchVideo() {
        ViewGroup.LayoutParams layoutParams = videoView.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        videoView.setLayoutParams(layoutParams);

    }

    /**
     * The icon follows isPlaying at the moment of the call; the progress tick and the info
     * listener refresh it.
     */
    private void updatePlayPauseIcon() {
        if (videoView.isPlaying()) {
            playPauseButton.setImageResource(com.cyvalia.tools.iplayer.R.drawable.pause);
        } else {
            playPauseButton.setImageResource(com.cyvalia.tools.iplayer.R.drawable.play);
        }
    }

    /**
     * Any requested orientation other than landscape, including unspecified, becomes landscape.
     */
    private void toggleOrientation() {
        setRequestedOrientation(getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    /**
     * Turns touches on the root layout into seek, volume and brightness swipes and into control
     * toggles. The direction and screen half are fixed by the first scroll event of each gesture.
     */
    public class GestureHandler extends GestureDetector.SimpleOnGestureListener {

        private boolean firstScroll;
        private boolean horizontalScroll;
        private boolean rightHalf;

        public boolean onDoubleTap(MotionEvent e) {
            isTouching = false;
            return true;
        }

        /**
         * Each new touch clears the gesture choice, so the next scroll decides direction and half
         * again.
         */
        public boolean onDown(MotionEvent e) {
            isTouching = false;
            firstScroll = true;
            return super.onDown(e);
        }

        /**
         * The deltas are measured from the down event, not from the previous scroll event, so each
         * call passes the total movement so far. Together with the saved starting volume and
         * brightness, this makes the result depend only on where the finger is now.
         */
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            isTouching = true;
            float oldX = e1.getX();
            float deltaY = e1.getY() - e2.getY();
            float deltaX = oldX - e2.getX();

            if (firstScroll) {
                // The first step decides the direction, with ties counted as horizontal; for
                // example, distances (6, 6) start a seek swipe.
                horizontalScroll = Math.abs(distanceX) >= Math.abs(distanceY);
                // A vertical swipe starting right of the screen's middle changes the volume; one
                // starting on the left half changes the brightness.
                rightHalf = (oldX > getResources().getDisplayMetrics().widthPixels * 0.5f);
                firstScroll = false;
            }

            if (horizontalScroll) {
                // deltaX is start minus current, so the minus sign makes rightward movement
                // positive. A 480 px swipe right on a 1920 px wide view passes +0.25 of the
                // duration.
                seekByGesture(-deltaX / videoView.getWidth());
            } else {
                // Upward movement is positive. A 270 px upward swipe on a 1080 px tall view gives
                // +0.25.
                float deltaPercent = deltaY / videoView.getHeight();
                if (rightHalf) {
                    adjustVolume(deltaPercent);
                } else {
                    adjustBrightness(deltaPercent);
                }
            }

            return super.onScroll(e1, e2, distanceX, distanceY);

        }

        /**
         * A single tap toggles the bars; showing them starts the auto-hide countdown.
         */
        public boolean onSingleTapUp(MotionEvent e) {
            isTouching = false;
            if (controlsVisible) {
                hideControls();
            } else {
                showControls(hideDelay);
            }
            return true;
        }

        /**
         * The volume is the start volume plus maxVolume times delta, truncated and clamped to
         * 0..maxVolume. With maxVolume 15, a start of 5 and delta 0.4, this gives 5 + 6 = 11,
         * shown as 73%. A delta of -0.05 truncates to 0 and changes nothing.
         */
        private void adjustVolume(float delta) {
            if (savedVolume == -1) {
                savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                if (savedVolume < 0) {
                    savedVolume = 0;
                }
            }

            hideControls();

            int deltaVolume = (int) (maxVolume * delta);
            int newVolume = savedVolume + deltaVolume;
            if (newVolume > maxVolume) {
                newVolume = maxVolume;
            } else if (newVolume < 0) {
                newVolume = 0;
            }

            // Flag 0 sets the volume without showing the system volume panel.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newVolume, 0);
            int volume = (int) ((double) newVolume / maxVolume * 100);
            String volumeText = volume + "%";
            // A result of 0% shows "off" and the muted icon.
            if (volume == 0) {
                volumeText = "off";
            }

            voiceLightIcon.setImageResource(volume == 0 ? com.cyvalia.tools.iplayer.R.drawable.ic_volume_off_white_36dp : com.cyvalia.tools.iplayer.R.drawable.ic_volume_up_white_36dp);
            voiceLightText.setText(volumeText);
            voiceLightLayout.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.GONE);

        }

        /**
         * A window brightness of 0 or less, such as the default that follows the system setting,
         * starts the swipe from 0.5. The result stays within 0.01..1, so for example 0.5 plus 0.3
         * shows "80%".
         */
        private void adjustBrightness(float delta) {
            if (savedBrightness < 0) {
                savedBrightness = getWindow().getAttributes().screenBrightness;
                if (savedBrightness <= 0) {
                    savedBrightness = 0.5f;
                } else if (savedBrightness < 0.01f) {
                    savedBrightness = 0.01f;
                }
            }

            voiceLightLayout.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.GONE);
            WindowManager.LayoutParams attributes = getWindow().getAttributes();
            attributes.screenBrightness = savedBrightness + delta;
            if (attributes.screenBrightness > 1f) {
                attributes.screenBrightness = 1f;
            } else if (attributes.screenBrightness < 0.01f) {
                attributes.screenBrightness = 0.01f;
            }

            voiceLightText.setText((int) (attributes.screenBrightness * 100) + "%");
            voiceLightIcon.setImageResource(com.cyvalia.tools.iplayer.R.drawable.ic_brightness_6_white_36dp);

            // The brightness applies to this window only; the system setting is left unchanged.
            getWindow().setAttributes(attributes);
        }

        /**
         * Computes a target without seeking: the player is paused and message 3 seeks later. With
         * a 600000 ms duration, position 100000 and delta 0.25, the change is 150000 and the
         * target 250000, shown as "+150s". Going below 0 clamps the target to 0 and shows the real
         * change, -position.
         */
        private void seekByGesture(float delta) {
            long position = videoView.getCurrentPosition();
            long duration = videoView.getDuration();

            long delta2 = (long) (duration * delta);
            seekTarget = delta2 + position;
            if (seekTarget > duration) {
                seekTarget = duration;
            } else if (seekTarget <= 0) {
                seekTarget = 0;
                delta2 = -position;
            }

            // The cast applies before the division, so a change under one second shows nothing and
            // does not pause, although seekTarget is still set.
            int showDelta = (int) delta2 / 1000;
            if (showDelta != 0) {
                if (seekBar != null) {
                    if (duration > 0) {
                        // Progress in thousandths: a target of 250000 on a 600000 ms video sets
                        // 416.
                        long pos = 1000L * seekTarget / duration;
                        seekBar.setProgress((int) pos);
                    }
                    int percent = videoView.getBufferPercentage();
                    // Buffer percentage 0–100 times 10 matches the 0–1000 seek bar scale.
                    seekBar.setSecondaryProgress(percent * 10);
                }

                videoView.pause();

                String text = showDelta > 0 ? ("+" + showDelta) : "" + showDelta;
                forwardText.setText(text + "s");
                currentTimeText.setText(PlayerUtils.formatTime(seekTarget));
                durationText.setText(PlayerUtils.formatTime(duration));
            }
        }

        /**
         * Same behaviour as the activity's hideControls; calls made inside GestureHandler resolve
         * to this copy, which works on the same fields.
         */
        public void hideControls() {
            if (controlsVisible) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
                hideToolbar(topLayout);
                hideFloor(floorLayout);
                hideFloor(playView);
                controlsVisible = false;
            }
        }

        /**
         * Same behaviour as the activity's showControls, using the same handler messages and
         * visibility flag.
         */
        public void showControls(int delay) {
            if (!controlsVisible) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                showToolbar(topLayout);
                showFloor(floorLayout);
                showFloor(playView);
                controlsVisible = true;
                handler.sendEmptyMessage(1);
                handler.removeMessages(2);

                if (delay != 0) {
                    handler.sendMessageDelayed(handler.obtainMessage(2), delay);
                }
            }
        }

        /**
         * Reverse of hideFloor: it slides a bar from the hidden offset back to 0 over 400 ms.
         */
        public void showFloor(final View view) {
            float[] fArr;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                fArr = new float[]{(float) (PlayerUtils.dp2px(VideoPlayerActivity.this, 55.0f) + PlayerUtils.getStatusBarHeight(VideoPlayerActivity.this)), 0.0f};
            } else {
                fArr = new float[]{(float) PlayerUtils.dp2px(VideoPlayerActivity.this, 55.0f), 0.0f};
            }
            ValueAnimator ofFloat = ValueAnimator.ofFloat(fArr);
            ofFloat.setTarget(view);
            ofFloat.setDuration(400).start();
            ofFloat.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator animation) {
                    view.setTranslationY((float) animation.getAnimatedValue());
                }
            });
        }

        /**
         * Reverse of hideToolbar: it slides the top bar down to 0, over 500 ms instead of 400.
         */
        public void showToolbar(final View view) {
            float[] fArr;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                fArr = new float[]{(float) (-(PlayerUtils.dp2px(VideoPlayerActivity.this, 55.0f) + PlayerUtils.getStatusBarHeight(VideoPlayerActivity.this))), 0.0f};
            } else {
                fArr = new float[]{(float) (-PlayerUtils.dp2px(VideoPlayerActivity.this, 55.0f)), 0.0f};
            }
            ValueAnimator ofFloat = ValueAnimator.ofFloat(fArr);
            ofFloat.setTarget(view);
            ofFloat.setDuration(500).start();
            ofFloat.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator animation) {
                    view.setTranslationY((float) animation.getAnimatedValue());
                }
            });
        }
    }

    /**
     * Starts FloatingVideoService and closes the player only when that service's isRunning flag is
     * false; otherwise nothing happens.
     */
    public void startFloatingVideoService(View view) {
        if (!FloatingVideoService.isRunning) {
            startService(new Intent(VideoPlayerActivity.this, FloatingVideoService.class));
            finish();
        }

    }


    /**
     * Called when a finger lifts after a gesture. It clears the touch state and the
     * volume/brightness snapshots so the next swipe reads fresh values.
     */
    private void scheduleHideControls() {
        isTouching = false;
        savedVolume = -1;
        savedBrightness = -1;

        // A finished horizontal swipe leaves seekTarget at 0 or more. Commit it now and hide the
        // controls after hideDelay.
        if (seekTarget >= 0) {
            handler.removeMessages(3);
            handler.sendEmptyMessage(3);
            handler.sendMessageDelayed(handler.obtainMessage(2), hideDelay);
        }
        // After any swipe, restart the once-a-second progress ticks that stopped while touching.
        handler.removeMessages(1);
        handler.sendEmptyMessageDelayed(1, 1000);

        // The volume/brightness readout disappears 500 ms after the finger lifts.
        handler.removeMessages(4);
        handler.sendEmptyMessageDelayed(4, 500);
    }

    /**
     * Updates the seek bar and the time label and returns the position in milliseconds, or 0 while
     * the seek bar is dragged or a swipe is in progress. For example, 45000 ms of 180000 sets
     * progress 250.
     */
    private long updateProgress() {
        if (!isSeeking) {

            if (isTouching) {
                return 0;

            } else {
                long position = videoView.getCurrentPosition();
                long duration = videoView.getDuration();
                if (seekBar != null) {
                    if (duration > 0) {
                        long pos = 1000L * position / duration;
                        seekBar.setProgress((int) pos);
                    }
                    int percent = videoView.getBufferPercentage();
                    seekBar.setSecondaryProgress(percent * 10);

                }
                currentTimeText.setText(PlayerUtils.formatTime(position));
                return position;
            }
        }
        return 0;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags seek. Progress 250 of 1000 on a 120000 ms video seeks to 30000 ms; drags
        // before rendering start seek to 0 because videoDuration is still 0.
        if (fromUser) {
            Log.d("sqqqq", "onProgressChanged");
            int newPosition = (int) (videoDuration * progress * 1.0 / 1000);
            videoView.seekTo(newPosition);
            currentTimeText.setText(PlayerUtils.formatTime(newPosition));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Music is muted while the thumb is dragged, so the repeated seeks are not heard.
        isSeeking = true;
        audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
        isSeeking = false;
        // After the drag, auto-hide is scheduled and the progress tick, which stopped while
        // isSeeking was true, restarts.
        handler.sendMessageDelayed(handler.obtainMessage(2), hideDelay);
        handler.sendEmptyMessageDelayed(1, 1000);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes the VideoView each time the activity returns to the foreground.
        videoView.resume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the screen listener that onCreate registered.
        screenListener.unregister();
        // A floating window goes on playing through mediaPlayer after this activity is gone.
        if (!isFloating) {
            mediaPlayer.release();
        }
    }

    /**
     * Slides a bottom bar from the hidden offset back to 0 over 400 ms; showControls uses it for
     * the floor and play bars.
     */
    public void showFloor(final View view) {
        float[] fArr;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            fArr = new float[]{(float) (PlayerUtils.dp2px(VideoPlayerActivity.this, 55.0f) + PlayerUtils.getStatusBarHeight(VideoPlayerActivity.this)), 0.0f};
        } else {
            fArr = new float[]{(float) PlayerUtils.dp2px(VideoPlayerActivity.this, 55.0f), 0.0f};
        }
        ValueAnimator ofFloat = ValueAnimator.ofFloat(fArr);
        ofFloat.setTarget(view);
        ofFloat.setDuration(400).start();
        ofFloat.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                view.setTranslationY((float) animation.getAnimatedValue());
            }
        });
    }

    /**
     * Slides the top bar from above the screen back to 0 over 500 ms.
     */
    public void showToolbar(final View view) {
        float[] fArr;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            fArr = new float[]{(float) (-(PlayerUtils.dp2px(VideoPlayerActivity.this, 55.0f) + PlayerUtils.getStatusBarHeight(VideoPlayerActivity.this))), 0.0f};
        } else {
            fArr = new float[]{(float) (-PlayerUtils.dp2px(VideoPlayerActivity.this, 55.0f)), 0.0f};
        }
        ValueAnimator ofFloat = ValueAnimator.ofFloat(fArr);
        ofFloat.setTarget(view);
        ofFloat.setDuration(500).start();
        ofFloat.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                view.setTranslationY((float) animation.getAnimatedValue());
            }
        });
    }


    /**
     * Bound to the main looper, so each message may touch views. Message 1 is the progress tick, 2
     * auto-hide, 3 commit of a swipe seek, and 4 hiding of the volume/brightness readout.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    updateProgress();
                    // The tick sends itself again every 1000 ms only while nothing is being
                    // dragged; scheduleHideControls and onStopTrackingTouch restart it after a
                    // drag.
                    if (!isSeeking && !isTouching) {
                        sendMessageDelayed(obtainMessage(1), 1000);
                        updatePlayPauseIcon();
                    }
                    break;
                case 2:
                    // A hide that arrives during a drag is dropped; the end of the drag schedules
                    // a new one.
                    if (!isSeeking && !isTouching) {
                        hideControls();

                    }
                    break;
                case 3:
                    forwardText.setText("");
                    // Seeks to the swipe target, restarts the playback that the swipe paused, and
                    // clears the target back to -1.
                    videoView.seekTo((int) seekTarget);
                    videoView.start();
                    seekTarget = -1;
                    break;

                case 4:
                    // Hides the volume/brightness readout and the spinner together.
                    voiceLightLayout.setVisibility(View.GONE);
                    loadingLayout.setVisibility(View.GONE);
                    break;
            }
        }
    };


}
