// Stand-in for Crashlytics: a kit that Fabric registers; there is no crash reporting service.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
