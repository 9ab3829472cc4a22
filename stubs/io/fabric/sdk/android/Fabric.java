// Stand-in for the Fabric SDK's entry point: the kits passed in are accepted and nothing is
// started; crash reporting and Twitter/Digits sign-in are not rebuilt.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    private Fabric() {
    }

    public static void with(Context context, Kit... kits) {
    }
}
