package com.sybenix.gguard.Utilities;

import android.content.Context;
import android.provider.Settings;

/**
 * The device identifier sent to the server as deviceToken.
 */
public class GetDeviceToken {

    /**
     * The device's ANDROID_ID.
     */
    public static String getDeviceUniqueID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
