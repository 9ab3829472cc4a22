/*
 * Application subclass that, at process start, sets Roboto as the NORMAL typeface and initialises
 * Fabric with Twitter core and Digits phone login. It also builds one shared AuthCallback. Screens
 * fetch that callback with getAuthCallback and register a DigitsListener with setListener. On
 * success the phone number is split into UserMobileData's country code and number, and the
 * listener receives true; failures are only logged.
 */
package com.sybenix.gguard;

import android.app.Application;
import android.util.Log;

import com.sybenix.gguard.Data.UserMobileData;
import com.sybenix.gguard.Interface.DigitsListener;
import com.digits.sdk.android.AuthCallback;
import com.digits.sdk.android.Digits;
import com.digits.sdk.android.DigitsException;
import com.digits.sdk.android.DigitsSession;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterCore;

import in.myinnos.customfontlibrary.TypefaceUtil;

import io.fabric.sdk.android.Fabric;

public class GGuard extends Application {

    private static final String TWITTER_KEY = "YOUR_TWITTER_KEY";
    private static final String TWITTER_SECRET = "YOUR_TWITTER_SECRET";

    private DigitsListener listener;
    private AuthCallback authCallback;


    @Override
    public void onCreate() {
        super.onCreate();
        TypefaceUtil.overrideFont(getApplicationContext(), "NORMAL", "fonts/Roboto.ttf");
        TwitterAuthConfig authConfig =  new TwitterAuthConfig(TWITTER_KEY, TWITTER_SECRET);

        Fabric.with(this, new TwitterCore(authConfig), new Digits.Builder().withTheme(android.R.style.Theme_DeviceDefault_Light_DarkActionBar).build());

        authCallback = new AuthCallback() {
            @Override
            public void success(DigitsSession session, String phoneNumber) {
                // The first three characters become the code: "+919876543210" gives "+91" and
                // "9876543210".
                UserMobileData.mobileCountryCode = phoneNumber.substring(0, 3);
                UserMobileData.mobileNumber = phoneNumber.substring(3);
                // setListener must have been called before a login succeeds, or listener is null
                // here.
                listener.onSuccessListener(true);
                Log.d("digits", "success " + phoneNumber + " " + UserMobileData.mobileCountryCode);
            }

            @Override
            public void failure(DigitsException exception) {
                Log.d("digits", "failed");
            }
        };
    }

    /**
     * Returns the callback built in onCreate, so it is null only if called before the
     * application's onCreate.
     */
    public AuthCallback getAuthCallback(){
        return authCallback;
    }


    /**
     * Stores the listener that a successful login notifies.
     */
    public void setListener(DigitsListener listener) {
        this.listener = listener;
    }
}
