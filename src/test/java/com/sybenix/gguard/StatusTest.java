/*
 * Robolectric tests of the status fragment of MainActivity, which shows a booking as four stage
 * circles and an overall progress ring filled from the server's answer. The server's toast message
 * is the sign that the answer has been bound, so each check waits for it before reading the views.
 * reached counts the filled stage circles, and one test rebuilds the fragment's view to make sure
 * a fresh answer fills them again. The second test registers its own customer with a booking set
 * three days ahead.
 */
package com.sybenix.gguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.widget.TextView;

import at.grabner.circleprogress.CircleProgressView;

import com.sybenix.gguard.Utilities.UserSharedPreferences;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StatusTest extends TestSupport {

    /**
     * The order matters: the circle at index i is the stage numbered i + 1.
     */
    private static final int[] CIRCLES = {R.id.status_1, R.id.status_2, R.id.status_3, R.id.status_4};

    /** Opens the status screen and waits for the server's message. */
    private static MainActivity status(String message) throws Exception {
        // Without the reset, a toast from an earlier screen could end the wait at once.
        ShadowToast.reset();
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("fragment", "status")).setup().get();
        waitFor(() -> message.equals(ShadowToast.getTextOfLatestToast()));
        return main;
    }

    private static CircleProgressView circle(MainActivity main, int id) {
        return main.findViewById(id);
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** How many stage circles are filled in. */
    private static int reached(MainActivity main) {
        int n = 0;
        // A circle counts only when its value equals its stage number, e.g. status_2 at 2; a
        // circle left at 0 does not.
        for (int i = 0; i < 4; i++) if (circle(main, CIRCLES[i]).getValue() == i + 1) n++;
        return n;
    }

    @Test
    public void theCurrentBookingShowsAllFourStagesAndAHundredPercent() throws Exception {
        signIn();
        MainActivity main = status("Booking 1: Ready.");
        assertEquals("Status", text(main, R.id.toolbar_title));
        assertEquals(4, reached(main));
        // The ring shows the percentage both as text and as its value.
        assertEquals("100", circle(main, R.id.status_progressbar).getText());
        assertEquals(100f, circle(main, R.id.status_progressbar).getValue(), 0);
        assertTrue(text(main, R.id.status_1_textview).startsWith("Your booking is confirmed. Premium Wash & Wax at GGuard Shah Alam on "));
        assertEquals("We have received your car. Perodua Myvi WXY 1234.", text(main, R.id.status_2_textview));
        assertEquals("Washing\nYour car is being worked on. Premium Wash & Wax started.", text(main, R.id.status_3_textview));
        assertEquals("Ready\nYour car is ready for collection. Please collect it at GGuard Shah Alam, Shah Alam.",
                text(main, R.id.status_4_textview));

        // The view rebuilt, as on return from the back stack: the new answer's four stages fill the ring.
        FragmentManager fm = main.getSupportFragmentManager();
        // Detaching and attaching the same fragment rebuilds its view, which requests the status
        // again.
        Fragment status = fm.findFragmentById(R.id.content_main);
        fm.beginTransaction().detach(status).commitNow();
        fm.beginTransaction().attach(status).commitNow();
        // Reset so only the new answer's toast ends the wait.
        ShadowToast.reset();
        waitFor(() -> "Booking 1: Ready.".equals(ShadowToast.getTextOfLatestToast()));
        // The rebuilt view must fill all four stages again, not keep stale values.
        assertEquals(4, reached(main));
        assertEquals("100", circle(main, R.id.status_progressbar).getText());
    }

    @Test
    public void aBookingAheadReachesOnlyTheFirstStage() throws Exception {
        JSONObject answer = post("register", new JSONObject().put("mobileCountryCode", "+60")
                .put("customerMobileNumber", "198765432").put("customerFullName", "Hafiz Ali")
                .put("carBrand", "Honda").put("carModel", "City").put("carNumberPlate", "BKL 88"), "");
        String id = answer.getJSONObject("data").getString("customerId");
        UserSharedPreferences prefs = UserSharedPreferences.getInstance(RuntimeEnvironment.getApplication());
        // Stores the new customer's token and id, so the app and token() act as this customer.
        prefs.saveData("gguardToken", answer.getString("token"));
        prefs.saveData("customerId", id);
        String car = post("profile", new JSONObject().put("customerId", id), token()).getJSONObject("data")
                .getJSONObject("customerInfo").getJSONArray("carDetail").getJSONObject(0).getString("carDetailId");
        String booking = post("doBooking", new JSONObject().put("customerId", id).put("packageId", "1").put("branchId", "1")
                .put("carDetailId", car).put("rewardId", "").put("bookingDate", String.valueOf(System.currentTimeMillis() / 1000 + 3 * 86400)),
                token()).getJSONObject("data").getString("bookingId");

        // Pays for the booking with a nonce issued by the server.
        post("doTransaction", new JSONObject().put("customerId", id).put("bookingId", booking)
                .put("transactionNonce", server.issueNonce()), token());
        MainActivity paid = status("Booking " + booking + ": Booked.");
        assertEquals(1, reached(paid));
        // One of four stages gives 1 / 4 x 100 = 25 on the ring.
        assertEquals("25", circle(paid, R.id.status_progressbar).getText());
        // Stages not yet reached leave their text empty.
        assertEquals("", text(paid, R.id.status_2_textview));
    }
}
