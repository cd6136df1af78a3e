/*
 * Records the screen by mirroring the display into a MediaProjection virtual display whose surface
 * feeds a MediaRecorder. onStartCommand dispatches on the intent's action. A start action, taken
 * only while state is STOPPED, passes the capture result code and data extras to startRecording. A
 * stop action calls stopRecording and stops the service. startRecording builds the recorder, the
 * projection and the virtual display and sets state to RECORDING, and stopRecording releases them
 * and asks the media scanner to index the file. state guards both calls, so a start while
 * recording is ignored and the teardown runs once.
 */
package com.cyvalia.tools.iplayer;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.MediaScannerConnection;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Environment;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Records the screen, with the microphone's sound, into a new .mp4 file under VideoPlayer, from
 * the start action until the stop action.
 */
public class RecorderService extends Service {
    /**
     * Matched in onStartCommand; the start action must carry the recorder_intent_result and
     * recorder_intent_data extras read there.
     */
    static final String ACTION_START = "com.example.screenrecorder.services.action.startrecording";
    static final String ACTION_STOP = "com.example.screenrecorder.services.action.stoprecording";

    /**
     * Uses PlaybackStates' values, but only STOPPED and RECORDING are ever set here.
     */
    private PlaybackStates.PlaybackState state = PlaybackStates.PlaybackState.STOPPED;
    private MediaProjection mediaProjection;
    private VirtualDisplay virtualDisplay;
    private MediaRecorder mediaRecorder;
    private File videoFile;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent yields a null action, which matches neither branch and leaves the service
        // as it is.
        String action = intent == null ? null : intent.getAction();
        if (ACTION_START.equals(action) && state == PlaybackStates.PlaybackState.STOPPED) {
            // The extras carry the result code and data from the screen-capture request; 0 is used
            // when the result code is absent.
            startRecording(intent.getIntExtra("recorder_intent_result", 0),
                    (Intent) intent.getParcelableExtra("recorder_intent_data"));
        } else if (ACTION_STOP.equals(action)) {
            stopRecording();
            // The service stops even when nothing was recording, since stopRecording then returns
            // at once.
            stopSelf();
        }
        // NOT_STICKY: if the process is killed the service is not recreated, so a recording never
        // restarts without a fresh capture result.
        return START_NOT_STICKY;
    }

    private void startRecording(int resultCode, Intent data) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        File folder = new File(Environment.getExternalStorageDirectory(), "VideoPlayer");
        folder.mkdirs();
        // Locale.US keeps the digits in the file name ASCII whatever the device locale is.
        videoFile = new File(folder, "Record-"
                + new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US).format(new Date()) + ".mp4");
        // MediaRecorder requires this order: sources, then output format, then output file, size
        // and encoders, and prepare last; calling a setter out of order throws
        // IllegalStateException.
        mediaRecorder = new MediaRecorder();
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        // With the SURFACE source, frames come from getSurface(), which is only valid after
        // prepare, so the virtual display has to be created after prepare.
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setOutputFile(videoFile.getAbsolutePath());
        // Recorded at the full display size in pixels, the same size given to the virtual display
        // below.
        mediaRecorder.setVideoSize(metrics.widthPixels, metrics.heightPixels);
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        // 8 * 1000 * 1000 is 8 Mbit/s, at 30 frames per second.
        mediaRecorder.setVideoEncodingBitRate(8 * 1000 * 1000);
        mediaRecorder.setVideoFrameRate(30);
        try {
            mediaRecorder.prepare();
        } catch (IOException e) {
            // On failure the recorder is released and cleared and state stays STOPPED, so a later
            // start action can try again.
            Log.e("RecorderService", "cannot prepare the recorder", e);
            mediaRecorder.release();
            mediaRecorder = null;
            return;
        }
        MediaProjectionManager projectionManager =
                (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        // resultCode and data must be the pair returned by the capture request.
        mediaProjection = projectionManager.getMediaProjection(resultCode, data);
        // The platform asks for a callback before capture starts: a projection that the system
        // stops ends the recording.
        mediaProjection.registerCallback(new MediaProjection.Callback() {
            @Override
            public void onStop() {
                stopRecording();
            }
        }, null);
        // AUTO_MIRROR puts the main display's content on the virtual display, whose output surface
        // is the recorder's input.
        virtualDisplay = mediaProjection.createVirtualDisplay("RecorderService",
                metrics.widthPixels, metrics.heightPixels, metrics.densityDpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, mediaRecorder.getSurface(), null, null);
        // Started only once the display feeds the surface; state changes last so stopRecording
        // never acts on a half-built setup.
        mediaRecorder.start();
        state = PlaybackStates.PlaybackState.RECORDING;
    }

    private void stopRecording() {
        if (state != PlaybackStates.PlaybackState.RECORDING) {
            return;
        }
        // Cleared before teardown so that the projection's onStop callback, fired by
        // mediaProjection.stop() below, returns early instead of releasing everything twice.
        state = PlaybackStates.PlaybackState.STOPPED;
        mediaRecorder.stop();
        mediaRecorder.release();
        virtualDisplay.release();
        mediaProjection.stop();
        // Scanning adds the new file to the media store so other apps can find it.
        MediaScannerConnection.scanFile(this, new String[]{videoFile.getAbsolutePath()}, null, null);
    }
}
