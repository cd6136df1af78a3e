/*
 * Robolectric tests for the first screen. With storage and audio permissions granted, the start
 * button opens MainActivity, leaves FacebookAds' interstitial set and finishes. When one of the
 * three permissions it requests is denied, the screen closes.
 */
package com.cyvalia.tools.iplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    @Test
    public void startButtonOpensTheLibraryAndLoadsTheInterstitial() {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before the activity is built, so its start-up check finds all three already
        // held.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();

        activity.findViewById(R.id.start).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertNotNull(FacebookAds.interstitialAd);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aDeniedPermissionClosesTheScreen() {
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // With nothing granted, creating the activity requests exactly three permissions.
        assertEquals(3, request.requestedPermissions.length);

        // The result is passed in directly, denying only the last permission; that alone must
        // finish the activity.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});

        assertTrue(activity.isFinishing());
    }
}
