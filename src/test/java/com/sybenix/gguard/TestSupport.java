package com.sybenix.gguard;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;

import com.sybenix.gguard.Utilities.UserSharedPreferences;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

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

    interface Answer { JSONObject to(JSONObject request) throws JSONException; }

    /** From now on the stand-in answers the service with this HTTP code and the answer to each request. */
    protected void serve(String service, int code, Answer answer) {
        server.httpServer().createContext("/api/" + service, exchange -> {
            try {
                answer(exchange, code, answer.to(new JSONObject(new java.util.Scanner(exchange.getRequestBody(), "UTF-8")
                        .useDelimiter("\\A").next())).toString());
            } catch (JSONException e) {
                throw new IOException(e);
            }
        });
    }

    /** Sends the JSON text as the answer, with the given HTTP code. */
    public static void answer(HttpExchange exchange, int code, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Pulls the list down, as a user does to refresh it. */
    public static void refresh(SwipeRefreshLayout layout) throws Exception {
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /** Opens the page with its request queued, leaves it, then lets the request run: nothing may throw. */
    public static void leaveBeforeTheRequestRuns(String fragment) {
        List<Runnable> queued = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(queued::add);
        Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("fragment", fragment)).setup().pause().stop().destroy();
        ShadowPausedAsyncTask.overrideExecutor(null);
        org.junit.Assert.assertEquals(1, queued.size());
        queued.get(0).run();
        ShadowLooper.idleMainLooper();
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
