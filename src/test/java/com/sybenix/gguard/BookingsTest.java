/*
 * Drives the booking screens under Robolectric against a local HTTP server, checking that the
 * upcoming and past tabs list what the server returns and that the details screens show prices and
 * receipts and start dial, SMS and map intents. They also check that a past booking takes exactly
 * one rating and keeps it. Helpers open MainActivity on the booking fragment, wait for the first
 * RecyclerView card, and fetch the server's own first booking with the same request, so shown
 * dates can be compared with dates formatted from the raw epoch seconds. Most tests call signIn
 * before opening any screen; the empty-account test instead registers and stores a new customer.
 * Several tests stop the server midway to reach the "Connection timeout" path.
 */
package com.sybenix.gguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.iarcuschin.simpleratingbar.SimpleRatingBar;
import com.sybenix.gguard.Data.BookingPagePosition;
import com.sybenix.gguard.Data.OldBookingData;
import com.sybenix.gguard.Utilities.UserSharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class BookingsTest extends TestSupport {

    /**
     * setup() runs the activity through create, start and resume, so the fragment named in the
     * intent is attached and its views exist before a test reads them.
     */
    private static MainActivity open(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /**
     * The "fragment" extra value "booking" selects the booking pager; the back intent from past
     * details is checked for this same value.
     */
    private static MainActivity bookings() {
        return open(new Intent().putExtra("fragment", "booking"));
    }

    /**
     * With a root (a card) the view is looked up inside it, so each card's own copy of an id is
     * read; with null the activity's first match is used.
     */
    private static String text(Activity a, View root, int id) {
        return ((TextView) (root != null ? root.findViewById(id) : a.findViewById(id))).getText().toString();
    }

    /** The first card of a tab's list, once the server's answer is shown. */
    private static View card(MainActivity main, int list) throws Exception {
        // Rows arrive only after the asynchronous server answer, so the helper waits for a
        // laid-out child; child 0 is the first visible row, which tests compare with the server's
        // first record.
        final RecyclerView rv = main.findViewById(list);
        waitFor(() -> rv.getChildCount() > 0);
        return rv.getChildAt(0);
    }

    private static JSONObject firstBooking(String service) throws Exception {
        // Sends the page-1 request for customer "1" with the signed-in token and returns element 0
        // of "data"; tests compare it with the first card, so the server must order results the
        // same on both calls.
        return post(service, new JSONObject().put("customerId", "1").put("pageNumber", 1), token())
                .getJSONArray("data").getJSONObject(0);
    }

    private static String day(JSONObject booking, String pattern) throws Exception {
        // bookingDate is in epoch seconds and Date wants milliseconds, e.g. 1500000000 becomes
        // 1500000000000; English names and the JVM's default time zone are used for the text.
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(new Date(booking.getLong("bookingDate") * 1000));
    }

    /** Taps the rating bar at x, as a finger would (down, then up). */
    private static void tap(SimpleRatingBar bar, float x) {
        // Both events use the same time t and y = 10; x alone picks the star. With five stars, x =
        // width * 0.7 falls in the 60–80% band, the fourth star.
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 10, 0));
    }

    private static String dialogMessage() {
        // The confirmation dialog is the latest one shown; its text sits in the platform's
        // android.R.id.message view.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static Past_Booking_Details_Activity pastDetails(MainActivity main) throws Exception {
        // Clicks the first past card, takes the intent that click started and builds the details
        // activity from it, so the details get the same extras the list sent.
        return details(pastIntent(main));
    }

    private static Intent pastIntent(MainActivity main) throws Exception {
        card(main, R.id.past_recyclerView).performClick();
        return started(main, Past_Booking_Details_Activity.class);
    }

    private static Past_Booking_Details_Activity details(Intent intent) {
        // Building from the captured intent (or an edited copy) lets a test change the "oldData"
        // parcel before the screen reads it.
        return Robolectric.buildActivity(Past_Booking_Details_Activity.class, intent).setup().get();
    }

    /** Books and pays n more washes for the seeded customer, each a day apart from the given day. */
    private void addPaidBookings(int n, long firstDay) throws Exception {
        // Dates step by 86400 seconds, one day each; firstDay = today − 40 days with n = 10 gives
        // days −40 to −31, all in the past.
        for (int i = 0; i < n; i++) {
            String id = post("doBooking", new JSONObject().put("customerId", "1").put("packageId", "1").put("branchId", "1")
                    .put("carDetailId", "1").put("rewardId", "").put("bookingDate", String.valueOf(firstDay + i * 86400L)),
                    token()).getJSONObject("data").getString("bookingId");
            // Pays the booking just made, using the id that doBooking returned and a nonce freshly
            // issued by the server.
            post("doTransaction", new JSONObject().put("customerId", "1").put("bookingId", id)
                    .put("transactionNonce", server.issueNonce()), token());
        }
    }

    /** Scrolls a list to its last row, which asks for the next page. */
    private static void scrollToEnd(RecyclerView rv) {
        // Going to the top first makes each call a real move to the last row, even when the list
        // already sits there after a failed page; idling the looper after each scroll runs layout
        // and the scroll listener.
        rv.scrollToPosition(0);
        ShadowLooper.idleMainLooper();
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void tabsListUpcomingAndPastBookingsFromTheServer() throws Exception {
        signIn();
        MainActivity main = bookings();
        assertEquals("Booking", text(main, null, R.id.toolbar_title));
        // With no saved page position the pager opens on page 0, the upcoming tab.
        assertEquals(0, ((ViewPager) main.findViewById(R.id.booking_viewPager)).getCurrentItem());

        View up = card(main, R.id.upcoming_recyclerView);
        JSONObject ahead = firstBooking("upcoming_booking");
        assertEquals(day(ahead, "EEEE dd MMMM"), text(main, up, R.id.cardview_upcoming_date));
        assertEquals("GGuard Petaling Jaya", text(main, up, R.id.cardview_upcoming_address));
        // RM 159.00 is the same total that the details screen's total row shows for this booking.
        assertEquals("RM 159.00", text(main, up, R.id.cardview_upcoming_price));

        View past = card(main, R.id.past_recyclerView);
        JSONObject before = firstBooking("old_booking");
        assertEquals(day(before, "EEEE dd MMMM"), text(main, past, R.id.cardview_past_date));
        assertEquals("GGuard Shah Alam", text(main, past, R.id.cardview_past_address));
        assertEquals("RM 80.00", text(main, past, R.id.cardview_past_price));
        // An unrated past booking shows zero stars; after rating, the same card is expected to
        // show 4.
        assertEquals(0f, ((SimpleRatingBar) past.findViewById(R.id.cardview_past_rating)).getRating(), 0);
    }

    @Test
    public void upcomingDetailsShowThePricesAndStartCallMessageAndDirections() throws Exception {
        signIn();
        MainActivity main = bookings();
        card(main, R.id.upcoming_recyclerView).performClick();
        Upcoming_Booking_Details_Activity d = Robolectric.buildActivity(Upcoming_Booking_Details_Activity.class,
                started(main, Upcoming_Booking_Details_Activity.class)).setup().get();

        assertEquals("GGuard Petaling Jaya", text(d, null, R.id.upcoming_booking_details_branchName));
        assertEquals("Petaling Jaya, Selangor", text(d, null, R.id.upcoming_booking_details_address));
        assertEquals("PACKAGE: Interior Deep Clean", text(d, null, R.id.upcoming_booking_details_product));
        assertEquals(day(firstBooking("upcoming_booking"), "EEEE, dd MMMM yyyy"), text(d, null, R.id.upcoming_booking_details_timeDate));
        // rows and shown are parallel arrays: 150.00 less a 0.00 discount gives 150.00; 6% GST is
        // 9.00, so the total is 159.00; a 159.00 deposit leaves 0.00 payable.
        int[] rows = {R.id.upcoming_booking_details_totalPrice, R.id.upcoming_booking_details_discount,
                R.id.upcoming_booking_details_subtotal, R.id.upcoming_booking_details_gst, R.id.upcoming_booking_details_total,
                R.id.upcoming_booking_details_deposit, R.id.upcoming_booking_details_payable};
        String[] shown = {"RM 150.00", "RM 0.00", "RM 150.00", "RM 9.00", "RM 159.00", "RM 159.00", "RM 0.00"};
        for (int i = 0; i < rows.length; i++) assertEquals(shown[i], text(d, null, rows[i]));

        d.findViewById(R.id.upcoming_booking_details_call).performClick();
        // getNextStartedActivity removes the intent it returns, so each click's intent is checked
        // on its own.
        Intent call = shadowOf(d).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:03-78760002", call.getData().toString());
        d.findViewById(R.id.upcoming_booking_details_message).performClick();
        Intent sms = shadowOf(d).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:03-78760002", sms.getData().toString());

        // The geo intent is registered below as the one a map app handles; the chooser's wrapped
        // intent must carry the same URI.
        Intent geo = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:3.1073,101.6067?q=GGuard%20Petaling%20Jaya"));
        d.findViewById(R.id.upcoming_booking_details_direction).performClick();
        // With no activity resolving the geo intent, the direction tap starts nothing rather than
        // a chooser without targets.
        assertNull("no map app: nothing starts", shadowOf(d).getNextStartedActivity());
        installMapApp(d, geo);
        d.findViewById(R.id.upcoming_booking_details_direction).performClick();
        Intent chooser = shadowOf(d).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(geo.getData(), ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getData());

        // Opened from the list: back just closes the details.
        d.findViewById(R.id.upcoming_booking_details_back).performClick();
        // Only the finish happens: no MainActivity is started, unlike the back press after a
        // successful rating.
        assertTrue(d.isFinishing());
        assertNull(shadowOf(d).getNextStartedActivity());
    }

    @Test
    public void pastDetailsShowTheReceiptAndTakeOneRatingThatIsKept() throws Exception {
        signIn();
        MainActivity main = bookings();
        final Past_Booking_Details_Activity d = pastDetails(main);
        assertEquals("Premium Wash & Wax", text(d, null, R.id.past_details_title));
        assertTrue(text(d, null, R.id.past_details_location).startsWith("Shah Alam, Selangor, "));
        assertEquals("Thank you for choosing GGuard!", text(d, null, R.id.past_details_contentTitle));
        String receipt = text(d, null, R.id.past_details_content);
        // The receipt itself is the failure message, so a mismatch prints the whole text.
        assertTrue(receipt, receipt.contains("Package: Premium Wash & Wax") && receipt.contains("Paid: RM 84.80"));

        SimpleRatingBar bar = d.findViewById(R.id.past_details_rating);
        tap(bar, bar.getWidth() * 0.7f); // the fourth star
        // Tapping a star only asks for confirmation; nothing is sent until the positive button is
        // pressed.
        assertEquals("Rate 4 stars to this order?", dialogMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // rated turns true only after the send succeeds, so the server can be queried for the
        // stored value only after that.
        waitFor(() -> d.rated);
        assertEquals(4, firstBooking("old_booking").getInt("bookingRating"));
        // A tap at 10% would be the first star, but the bar stays at 4 because a rated booking
        // takes no further rating.
        tap(bar, bar.getWidth() * 0.1f);
        assertEquals("rated once only", 4f, bar.getRating(), 0);

        // After a rating, back starts MainActivity on the booking fragment with
        // BookingPagePosition.position set to 1; opening it selects the past tab and resets the
        // shared value to 0, so a later plain open starts on upcoming.
        d.onBackPressed();
        Intent back = started(d, MainActivity.class);
        assertEquals("booking", back.getStringExtra("fragment"));
        assertEquals(1, BookingPagePosition.position);
        MainActivity again = open(back);
        assertEquals(1, ((ViewPager) again.findViewById(R.id.booking_viewPager)).getCurrentItem());
        assertEquals(0, BookingPagePosition.position);
        View past = card(again, R.id.past_recyclerView);
        assertEquals(4f, ((SimpleRatingBar) past.findViewById(R.id.cardview_past_rating)).getRating(), 0);

        // Reopens from the refreshed list with bookingMadeOn replaced; Calendar.set leaves the
        // current milliseconds, and dividing by 1000 drops them so the seconds read 00.
        Intent intent = pastIntent(again);
        OldBookingData booking = intent.getParcelableExtra("oldData");
        Calendar afternoon = Calendar.getInstance();
        afternoon.set(2017, Calendar.JULY, 14, 15, 30, 0);
        booking.setBookingMadeOn(String.valueOf(afternoon.getTimeInMillis() / 1000));
        Past_Booking_Details_Activity reopened = details(intent.putExtra("oldData", booking));
        assertTrue(text(reopened, null, R.id.past_details_date).startsWith("2017-07-14 15:30:00 "));
        SimpleRatingBar locked = reopened.findViewById(R.id.past_details_rating);
        assertEquals(4f, locked.getRating(), 0);
        tap(locked, 1);
        assertEquals(4f, locked.getRating(), 0);
        // Passes when no dialog was ever shown or when the latest one is not showing: a locked bar
        // opens no confirmation.
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void ratingIsSentOnlyOnSubmitAndAFailedSendLeavesItOpen() throws Exception {
        signIn();
        final Past_Booking_Details_Activity d = pastDetails(bookings());
        SimpleRatingBar bar = d.findViewById(R.id.past_details_rating);
        // x = 1 lies in the first fifth of the bar, hence one star and the singular "star" in the
        // message.
        tap(bar, 1);
        assertEquals("Rate 1 star to this order?", dialogMessage());
        ShadowDialog.getLatestDialog().dismiss();
        // Dismissing the dialog without pressing the positive button leaves the server's rating at
        // 0.
        assertEquals(0, firstBooking("old_booking").getInt("bookingRating"));

        // A rating the server refuses (an expired session) is not taken as saved.
        UserSharedPreferences.getInstance(d).saveData("gguardToken", "expired");
        // x = width * 0.5 falls in the 40–60% band, the third star.
        tap(bar, bar.getWidth() * 0.5f);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The toast must match the server class's UNAUTHORIZED text, i.e. the refusal message is
        // shown as is, and rated stays false.
        waitFor(() -> StandInServer.UNAUTHORIZED.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(d.rated);

        server.stop();
        // width − 1 is just inside the right edge, the fifth star.
        tap(bar, bar.getWidth() - 1);
        assertEquals("Rate 5 stars to this order?", dialogMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "Connection timeout".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(d.rated);
        // The bar still moves to one star, showing that a failed send does not lock it.
        tap(bar, 1);
        assertEquals("still open to a rating", 1f, bar.getRating(), 0);

        // Not rated: back only closes the details.
        d.onBackPressed();
        assertTrue(d.isFinishing());
        assertNull(shadowOf(d).getNextStartedActivity());
    }

    @Test
    public void noBookingsLeaveBothTabsEmptyAndNoServerShowsConnectionTimeout() throws Exception {
        // A freshly registered customer has no bookings; the empty token is used because the
        // request comes before any sign-in.
        JSONObject answer = post("register", new JSONObject().put("mobileCountryCode", "+60")
                .put("customerMobileNumber", "198765432").put("customerFullName", "Hafiz Ali"), "");
        UserSharedPreferences prefs = UserSharedPreferences.getInstance(RuntimeEnvironment.getApplication());
        prefs.saveData("gguardToken", answer.getString("token"));
        prefs.saveData("customerId", answer.getJSONObject("data").getString("customerId"));
        MainActivity main = bookings();
        final RecyclerView up = main.findViewById(R.id.upcoming_recyclerView);
        final RecyclerView past = main.findViewById(R.id.past_recyclerView);
        // Both swipe-refresh spinners stopping is taken as the sign that both tab requests have
        // ended before counts are read.
        waitFor(() -> !((android.support.v4.widget.SwipeRefreshLayout) main.findViewById(R.id.upcoming_swipeRefreshLayout)).isRefreshing()
                && !((android.support.v4.widget.SwipeRefreshLayout) main.findViewById(R.id.past_swipeRefreshLayout)).isRefreshing());
        assertEquals(0, up.getAdapter().getItemCount());
        assertEquals(0, past.getAdapter().getItemCount());
        assertNull(ShadowToast.getTextOfLatestToast());

        // Left while its requests run: the failures that come after show nothing and do not crash.
        final CountDownLatch left = new CountDownLatch(1);
        server.httpServer().createContext("/api/upcoming_booking", exchange -> {
            try {
                left.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            exchange.close();
        });
        Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("fragment", "booking")).setup()
                .pause().stop().destroy();
        left.countDown();
        final boolean[] ran = {false};
        // SERIAL_EXECUTOR runs tasks one at a time in the order they were queued, so once this
        // marker task has run, tasks queued before it have finished; idling the looper then
        // delivers anything they posted.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> ran[0] = true);
        waitFor(() -> ran[0]);
        ShadowLooper.idleMainLooper();
        assertNull(ShadowToast.getTextOfLatestToast());

        server.stop();
        bookings();
        // No toast was shown earlier in this test, so the count reaching 2 means both tabs'
        // requests have failed with the server stopped.
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("Connection timeout", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bothTabsPageOnScrollingAndAFailedPageIsAskedForAgain() throws Exception {
        signIn();
        // In epoch seconds, matching the bookingDate units; the two batches fall 40–31 days back
        // and 10–19 days ahead.
        long today = System.currentTimeMillis() / 1000;
        addPaidBookings(10, today - 40 * 86400L);
        addPaidBookings(10, today + 10 * 86400L);
        MainActivity main = bookings();

        final RecyclerView past = main.findViewById(R.id.past_recyclerView);
        // The first page holds 10 rows; one more appears only after scrolling, so with the seeded
        // booking each tab has 11 and the page size is 10.
        waitFor(() -> past.getAdapter().getItemCount() == 10);
        scrollToEnd(past);
        waitFor(() -> past.getAdapter().getItemCount() == 11);

        final RecyclerView up = main.findViewById(R.id.upcoming_recyclerView);
        waitFor(() -> up.getAdapter().getItemCount() == 10);
        // This handler closes every request unanswered, so the second upcoming page fails with a
        // timeout toast and no rows are added.
        server.httpServer().createContext("/api/upcoming_booking", exchange -> exchange.close());
        scrollToEnd(up);
        waitFor(() -> "Connection timeout".equals(ShadowToast.getTextOfLatestToast()));
        server.httpServer().removeContext("/api/upcoming_booking");
        // After the handler is removed the path answers as before; because scrollToEnd passes
        // through the top, the listener sees a new scroll to the end and asks again for the page
        // that failed.
        scrollToEnd(up);
        waitFor(() -> up.getAdapter().getItemCount() == 11);
    }
}
