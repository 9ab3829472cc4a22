package com.sybenix.gguard.Utilities;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored settings: the signed-in session (gguardToken, customerId, fullName, profilePic)
 * and the first-launch flag. One instance per application; absent keys read as empty text.
 */
public class UserSharedPreferences {

    private static final String PREFERENCES_NAME = "GGuardPreferences";
    private static final String KEY_FIRST_TIME_LAUNCH = "firstTimeLaunch";
    private static final String[] SESSION_KEYS = {"gguardToken", "customerId", "fullName", "profilePic"};

    private static UserSharedPreferences instance;

    private final Context appContext;
    private final SharedPreferences preferences;

    private UserSharedPreferences(Context appContext) {
        this.appContext = appContext;
        this.preferences = appContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Keeps only the application context, never the Activity passed in, and starts over when the
     * application changes (a new Application per Robolectric test).
     */
    public static synchronized UserSharedPreferences getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.appContext != appContext) {
            instance = new UserSharedPreferences(appContext);
        }
        return instance;
    }

    /**
     * The stored text for key, or "" when nothing is stored.
     */
    public String getData(String key) {
        return preferences.getString(key, "");
    }

    // Writes use commit(), not apply(): some callers end the process with System.exit(0) right
    // after clearing, which could drop a write still queued by apply().
    public void saveData(String key, String value) {
        preferences.edit().putString(key, value).commit();
    }

    /**
     * Signs out locally: removes the session keys and keeps the first-launch flag.
     */
    public void clearData() {
        SharedPreferences.Editor editor = preferences.edit();
        for (String key : SESSION_KEYS) {
            editor.remove(key);
        }
        editor.commit();
    }

    /**
     * True until setFirstTime(false) has been called.
     */
    public boolean firstTimeLaunch() {
        return preferences.getBoolean(KEY_FIRST_TIME_LAUNCH, true);
    }

    public void setFirstTime(boolean isFirstTime) {
        preferences.edit().putBoolean(KEY_FIRST_TIME_LAUNCH, isFirstTime).commit();
    }
}
