// Stand-in for the Crashlytics kit: crash reporting is not rebuilt; this only lets
// Fabric.with(context, new Crashlytics()) run.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
