package com.sybenix.gguard;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.sybenix.gguard.Utilities.UserSharedPreferences;

import java.util.concurrent.Callable;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import server.StandInServer;

/**
 * Starts a fresh stand-in server for each test, and waits for the app's background requests.
 */
public abstract class TestSupport {

    protected StandInServer server;

    @Before
    public void startServer() {
        server = StandInServer.start(StandInServer.DEFAULT_PORT);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper, in real time, until the condition holds (at most 10 s). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 400; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) return;
            Thread.sleep(25);
        }
        assertTrue("timed out", condition.call());
    }

    /** Signs in as the seeded customer through the register service, as Register_Activity does. */
    public static JSONObject signIn() throws Exception {
        JSONObject body = new JSONObject()
                .put("customerFacebookId", "").put("mobileCountryCode", "+60").put("customerMobileNumber", "123456789")
                .put("customerFullName", "Aina Rahman").put("carBrand", "").put("carModel", "").put("carNumberPlate", "");
        JSONObject answer = post("register", body, "");
        UserSharedPreferences prefs = UserSharedPreferences.getInstance(RuntimeEnvironment.getApplication());
        prefs.saveData("gguardToken", answer.getString("token"));
        prefs.saveData("customerId", answer.getJSONObject("data").getString("customerId"));
        prefs.saveData("fullName", answer.getJSONObject("data").getString("customerFullName"));
        return answer;
    }

    /** Calls one web service of the stand-in server with the stored token. */
    public static JSONObject post(String service, JSONObject body, String token) throws Exception {
        Request request = new Request.Builder().url(RuntimeEnvironment.getApplication().getString(R.string.base_address) + service)
                .header("Authorization", "Bearer " + token)
                .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body.toString())).build();
        return new JSONObject(new OkHttpClient().newCall(request).execute().body().string());
    }

    public static String token() {
        return UserSharedPreferences.getInstance(RuntimeEnvironment.getApplication()).getData("gguardToken");
    }

    /** Lets the package manager find a map app for the given geo intent. */
    public static void installMapApp(Activity activity, Intent geo) {
        android.content.pm.ResolveInfo maps = new android.content.pm.ResolveInfo();
        maps.activityInfo = new android.content.pm.ActivityInfo();
        maps.activityInfo.packageName = "com.example.maps";
        maps.activityInfo.name = "com.example.maps.MapActivity";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(geo, maps);
    }

    /** The activity that the given one started last, checked by class. */
    public static Intent started(Activity from, Class<?> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("nothing started", intent != null);
        org.junit.Assert.assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
