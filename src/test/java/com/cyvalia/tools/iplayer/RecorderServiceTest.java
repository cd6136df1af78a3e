/*
 * Robolectric tests for screen recording started from the player. setUp taps the record button and
 * requires an activity started for a result with request code 1003; each test then answers that
 * request. captureData builds capture data the way the system returns it. RecorderService is built
 * from the intent the player sends, because Robolectric records started services without running
 * them.
 */
package com.cyvalia.tools.iplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaRecorder;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Environment;
import android.os.IInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Proxy;

@RunWith(RobolectricTestRunner.class)
public class RecorderServiceTest {
    private VideoPlayerActivity player;
    private ShadowActivity.IntentForResult captureRequest;

    @Before
    public void setUp() throws Exception {
        Videos.setUp();
        Videos.add("a.mp4", 10);
        player = Videos.play(Videos.openLibrary(1), 0).get();
        player.findViewById(R.id.iv_record).performClick();
        captureRequest = shadowOf(player).getNextStartedActivityForResult();
        assertEquals(1003, captureRequest.requestCode);
    }

    /** The capture result as the system gives it: the projection's token travels in the data. */
    private static Intent captureData() {
        // The Binder serves both as the token in the extra and as the proxy's answer to any
        // IBinder-returning call, so asBinder and the token match.
        Binder token = new Binder();
        // The proxy answers every IMediaProjection call with a fixed default: true for boolean, 0
        // for int, the token for IBinder, null otherwise.
        IInterface projection = (IInterface) Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
                new Class<?>[]{IMediaProjection.class}, (proxy, method, args) -> {
                    Class<?> type = method.getReturnType();
                    return type == boolean.class ? true : type == int.class ? 0 : type == android.os.IBinder.class ? token : null;
                });
        // attachInterface makes queryLocalInterface on the token return the proxy, so
        // MediaProjectionManager gets it without a remote call.
        token.attachInterface(projection, IMediaProjection.class.getName());
        return new Intent().putExtra(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, token);
    }

    private Intent nextStartedService() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    }

    @Test
    public void recordsTheScreenUntilTheNextTap() {
        // A RESULT_OK answer makes the player send the start intent to RecorderService.
        shadowOf(player).receiveResult(captureRequest.intent, Activity.RESULT_OK, captureData());
        ServiceController<RecorderService> controller = Robolectric.buildService(RecorderService.class, nextStartedService())
                .create().startCommand(0, 1);
        // mediaRecorder is private, so it is read by reflection.
        MediaRecorder recorder = ReflectionHelpers.getField(controller.get(), "mediaRecorder");
        ShadowMediaRecorder recording = shadowOf(recorder);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recording.getState());
        File output = new File(recording.getOutputPath());
        // The file goes into VideoPlayer at the external storage root and ends in .mp4.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "VideoPlayer"), output.getParentFile());
        assertTrue(output.getName().endsWith(".mp4"));

        // A second tap sends the stop intent, which the same service receives as its next command.
        player.findViewById(R.id.iv_record).performClick();
        controller.withIntent(nextStartedService()).startCommand(0, 2);
        // stopRecording must have released the recorder, and the service must have stopped itself.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recording.getState());
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
    }

    @Test
    public void cancelledCaptureClosesThePlayer() {
        // A cancelled capture shows the denial string and closes the player.
        shadowOf(player).receiveResult(captureRequest.intent, Activity.RESULT_CANCELED, null);
        assertEquals(player.getString(R.string.screen_recording_permission_denied), ShadowToast.getTextOfLatestToast());
        assertTrue(player.isFinishing());
    }
}
