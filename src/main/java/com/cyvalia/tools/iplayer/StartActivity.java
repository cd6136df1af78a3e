/*
 * Runs the launch screen. It starts an AdMob interstitial load, sets up Crashlytics and Answers,
 * and wires the start button only once the needed permissions are available. Below Android 6.0 the
 * button is wired at once. Otherwise it is wired either directly or after the permission dialog
 * grants everything, and a denial closes the screen. On Android 8.0 and later it also opens the
 * unknown-sources settings page when the app may not install packages. Pressing start opens
 * MainActivity, triggers a Facebook interstitial and finishes this activity.
 */
package com.cyvalia.tools.iplayer;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.List;

public class StartActivity extends AppCompatActivity {

    ImageView startButton;

    /**
     * Wiring happens from onCreate or onRequestPermissionsResult, so the button stays inert until
     * permissions are settled.
     */
    private void setupStartButton() {
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mainIntent = new Intent(StartActivity.this, MainActivity.class);
                StartActivity.this.startActivity(mainIntent);
                // The application context is passed because this activity finishes on the next
                // line while the ad is still loading.
                FacebookAds.loadInterstitial(getApplicationContext());
                // Finishing removes the launch screen from the back stack, so Back from
                // MainActivity does not return here.
                StartActivity.this.finish();
            }
        });
    }

    /**
     * Returns true only when read storage, write storage and record audio are all granted.
     * Otherwise it requests only the missing ones and returns false.
     */
    private boolean checkPermissions() {
        int readStoragePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        int recordAudioPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
        int writeStoragePermission = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        List<String> listPermissionsNeeded = new ArrayList<>();
        if (readStoragePermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        if (writeStoragePermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (recordAudioPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.RECORD_AUDIO);
        }
        if (!listPermissionsNeeded.isEmpty()) {
            // Request code 1 is handled in onRequestPermissionsResult()
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), 1);
            // False tells onCreate not to wire the button; onRequestPermissionsResult does that
            // once the user answers.
            return false;
        }
        return true;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1234) {
            if (resultCode == Activity.RESULT_OK) {
                getPackageManager().canRequestPackageInstalls();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        // Starting the AdMob load first gives it the whole launch screen to finish before showAd
        // is called elsewhere.
        InterstitialAds.loadAd(getApplicationContext());
        startButton = (ImageView) findViewById(R.id.start);
        // Crashlytics is set up before Answers, and the custom event is logged only if Fabric
        // reports it is initialized.
        try {
            Fabric.with(this, new Crashlytics());

            Fabric.with(this, new Answers());
            if (Fabric.isInitialized()) {
                Answers.getInstance().logCustom(new CustomEvent("StartActivity"));
            }
        } catch (Exception e) {
            // Analytics setup failures are ignored
        }
        // Before Android 6.0, permissions are granted at install, so no runtime check is needed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            setupStartButton();
            return;
        } else {
            if (checkPermissions()) {
                setupStartButton();
            }
            // This runs whether or not permissions were granted, so the settings page may open on
            // top of the permission dialog.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                boolean canInstallApk = getPackageManager().canRequestPackageInstalls();
                if (!canInstallApk)
                    startActivity(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES).setData(Uri.parse(String.format("package:%s", getPackageName()))));
            }
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Every result decides: all granted wires the start button, anything else closes the
        // screen.
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                boolean allGranted = grantResults.length > 0;
                // Example: grants {GRANTED, DENIED} give true, then true, then false, so the
                // screen finishes. Any single denial makes the result false.
                for (int result : grantResults) {
                    allGranted &= result == PackageManager.PERMISSION_GRANTED;
                }
                if (allGranted) {

                    setupStartButton();
                } else {
                    this.finish();
                }
            }
            break;
        }
    }


}
