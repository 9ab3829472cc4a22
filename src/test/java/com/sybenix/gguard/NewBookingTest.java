/*
 * Walks the booking flow against the test HTTP server. It covers the three ways
 * New_Booking_Activity is opened (from a branch, from a package, and from the upcoming list),
 * checks for missing choices, a booking the server refuses, and the hand-off to Payment_Activity.
 * book selects branch, date and car, then returns the intent that starts payment. pay builds the
 * payment screen from that intent, fills the card form and confirms. Every test signs in first.
 * The payment controller is held in a field so the teardown can pause, stop and destroy it.
 * approveCards swaps the server's card handler so the gateway answers with a nonce the server
 * issued, instead of declining.
 */
package com.sybenix.gguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.braintreepayments.cardform.view.CardForm;
import com.sybenix.gguard.Data.UpcomingBookingData;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class NewBookingTest extends TestSupport {

    /**
     * Set by pay and by tests that build the payment screen directly; it stays null in tests that
     * never reach payment, which is why the teardown checks it.
     */
    private ActivityController<Payment_Activity> payment;

    @Before
    public void signInFirst() throws Exception {
        signIn();
    }

    @After
    public void destroyPayment() {
        // The gateway's fragment holds the JVM's uncaught-exception handler until it is destroyed.
        if (payment != null) payment.pause().stop().destroy();
    }

    /**
     * Each call builds a separate activity from its own intent, so one test can hold several
     * booking screens at once.
     */
    private New_Booking_Activity open(Intent intent) {
        return Robolectric.buildActivity(New_Booking_Activity.class, intent).setup().get();
    }

    private static Intent fromProduct() {
        // These are the extras a package's Book now sends: caller "product", the package name the
        // screen displays, and package id "2".
        return new Intent(RuntimeEnvironment.getApplication(), New_Booking_Activity.class)
                .putExtra("pageOnClick", "product").putExtra("product", "Premium Wash & Wax").putExtra("packageId", "2");
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void choose(ListView list, int row) {
        // Asks the adapter for a fresh row (no recycled view) and clicks its expandedListItem
        // child, so a choice works even before the ListView has laid out any children.
        list.getAdapter().getView(row, null, list).findViewById(R.id.expandedListItem).performClick();
    }

    private static int rows(Activity activity, int id) {
        // Counts adapter items rather than laid-out children, so it can be used before the list
        // has been measured.
        return ((ListView) activity.findViewById(id)).getAdapter().getCount();
    }

    /** Chooses the first branch, the first date and the customer's car, then books. */
    private Intent book(final New_Booking_Activity booking) throws Exception {
        // Branches arrive from a request, so the list is polled until it has rows.
        waitFor(() -> rows(booking, R.id.new_booking_branch_ListView) > 0);
        choose((ListView) booking.findViewById(R.id.new_booking_branch_ListView), 0);
        chooseDateAndCarThenBook(booking);
        waitFor(() -> shadowOf(booking).peekNextStartedActivity() != null);
        // The intent is handed back rather than started, so callers can change its extras before
        // building the payment screen.
        return started(booking, Payment_Activity.class);
    }

    private static void chooseDateAndCarThenBook(final New_Booking_Activity booking) throws Exception {
        // Cars also come from the server; waiting for their rows means the screen's data has
        // loaded before the date card is tapped.
        waitFor(() -> rows(booking, R.id.new_booking_car_ListView) > 0);
        RecyclerView dates = booking.findViewById(R.id.new_booking_date_RecyclerView);
        dates.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The adapter reports the chosen date when it rebinds the cards, on the next frame.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // The car is chosen only after the date has settled; Book then sends the booking request.
        choose((ListView) booking.findViewById(R.id.new_booking_car_ListView), 0);
        booking.findViewById(R.id.new_booking_bookButton).performClick();
    }

    private Payment_Activity pay(Intent intent) {
        // Stored in the field before anything can fail, so the teardown still destroys the screen
        // if an assertion below throws.
        payment = Robolectric.buildActivity(Payment_Activity.class, intent).setup();
        Payment_Activity activity = payment.get();
        fill(activity, "4111111111111111");
        activity.findViewById(R.id.confirmPayment).performClick();
        return activity;
    }

    /** Types the card number, then a valid expiry and CVV; tells whether Confirm is then enabled. */
    private static boolean fill(Payment_Activity activity, String number) {
        CardForm cardForm = activity.findViewById(R.id.card_form);
        cardForm.getCardEditText().setText(number);
        cardForm.getExpirationDateEditText().setText("1230");
        cardForm.getCvvEditText().setText("123");
        // Confirm's enabled state follows the card form's validation; the payment test relies on
        // this, since a four-digit number leaves Confirm disabled.
        return activity.findViewById(R.id.confirmPayment).isEnabled();
    }

    /** Makes the gateway approve: it answers the card with a nonce the server issued. */
    private void approveCards() {
        // Removing first is required, because HttpServer.createContext throws
        // IllegalArgumentException for a path that already has a context.
        server.httpServer().removeContext(StandInServer.CARD_PATH);
        // Answers 201 with a single card. issueNonce is called inside the handler, so each request
        // gets its own fresh nonce.
        server.httpServer().createContext(StandInServer.CARD_PATH, exchange -> answer(exchange, 201,
                "{\"creditCards\":[{\"nonce\":\"" + server.issueNonce() + "\",\"description\":\"ending in 11\","
                + "\"details\":{\"cardType\":\"Visa\",\"lastTwo\":\"11\",\"lastFour\":\"1111\"}}]}"));
    }

    @Test
    public void eachCallerOpensTheScreenWithItsPreselection() throws Exception {
        // Branch details' Book now: the branch is fixed and the packages come from the product service.
        final New_Booking_Activity fromBranch = open(new Intent(RuntimeEnvironment.getApplication(), New_Booking_Activity.class)
                .putExtra("pageOnClick", "branch").putExtra("branch", "GGuard George Town").putExtra("branchId", "3")
                .putExtra("branchSelection", true));
        // The preselected branch appears as the label, and tapping it leaves the branch list
        // hidden because the branch is fixed.
        assertEquals("GGuard George Town", text(fromBranch, R.id.new_booking_branch));
        fromBranch.findViewById(R.id.new_booking_branch).performClick();
        assertEquals(View.GONE, fromBranch.findViewById(R.id.new_booking_branch_ListView).getVisibility());
        // Six packages load for the fixed branch; the same count is expected from the add button
        // below.
        waitFor(() -> rows(fromBranch, R.id.new_booking_package_ListView) == 6);

        // A package's Book now: the package is fixed and its branches come from the booking details.
        final New_Booking_Activity fromPackage = open(fromProduct());
        assertEquals("Premium Wash & Wax", text(fromPackage, R.id.new_booking_package));
        // Four branches are listed for package 2, and the package list stays empty because the
        // package is already fixed.
        waitFor(() -> rows(fromPackage, R.id.new_booking_branch_ListView) == 4);
        assertEquals(0, rows(fromPackage, R.id.new_booking_package_ListView));

        // The upcoming bookings' add button: nothing is chosen; choosing a package lists its branches.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("fragment", "booking")).setup().get();
        // The add button opens the booking screen with no extras, so the package label keeps its
        // placeholder "PACKAGE".
        main.findViewById(R.id.upcoming_fab).performClick();
        final New_Booking_Activity fromFab = open(started(main, New_Booking_Activity.class));
        assertEquals("PACKAGE", text(fromFab, R.id.new_booking_package));
        waitFor(() -> rows(fromFab, R.id.new_booking_package_ListView) == 6);
        ListView packages = fromFab.findViewById(R.id.new_booking_package_ListView);
        // Row 5 is the last of the six packages. Choosing it sets the label and loads its
        // branches, two in this case.
        packages.getAdapter().getView(5, null, packages).performClick();
        assertEquals("Windscreen Rain Repellent", text(fromFab, R.id.new_booking_package));
        waitFor(() -> rows(fromFab, R.id.new_booking_branch_ListView) == 2);
    }

    @Test
    public void aMissingChoiceIsNamedAndNothingIsSent() throws Exception {
        final New_Booking_Activity booking = open(new Intent(RuntimeEnvironment.getApplication(), New_Booking_Activity.class));
        // With nothing chosen, the package is the check reported. The second screen has its
        // package and branch set, so the date check is reported next.
        booking.findViewById(R.id.new_booking_bookButton).performClick();
        assertEquals("Please choose a package", ShadowToast.getTextOfLatestToast());

        final New_Booking_Activity fromPackage = open(fromProduct());
        waitFor(() -> rows(fromPackage, R.id.new_booking_car_ListView) > 0);
        choose((ListView) fromPackage.findViewById(R.id.new_booking_branch_ListView), 0);
        fromPackage.findViewById(R.id.new_booking_bookButton).performClick();
        assertEquals("Please choose a date", ShadowToast.getTextOfLatestToast());
        // getNextStartedActivity also consumes the intent; null proves that Book started nothing.
        assertNull(shadowOf(fromPackage).getNextStartedActivity());
    }

    @Test
    public void aBookingTheServerRefusesShowsItsMessage() throws Exception {
        // George Town does not offer Interior Detailing.
        final New_Booking_Activity booking = open(new Intent(RuntimeEnvironment.getApplication(), New_Booking_Activity.class)
                .putExtra("pageOnClick", "branch").putExtra("branch", "GGuard George Town").putExtra("branchId", "3")
                .putExtra("branchSelection", true));
        waitFor(() -> rows(booking, R.id.new_booking_package_ListView) == 6);
        ListView packages = booking.findViewById(R.id.new_booking_package_ListView);
        // Row 2 is the package the server refuses at this branch, as the message asserted below
        // shows.
        packages.getAdapter().getView(2, null, packages).performClick();
        // Clears earlier toasts so the wait below only sees the one raised by the refused booking.
        ShadowToast.reset();
        chooseDateAndCarThenBook(booking);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("does not offer Interior Detailing"));
        assertNull(shadowOf(booking).getNextStartedActivity());
    }

    @Test
    public void aBookingReachesPaymentWithTheServersAmountAndBackCancelsIt() throws Exception {
        Intent intent = book(open(fromProduct()));
        // The booking is kept so its id can be used to send a second cancel after Back.
        UpcomingBookingData booked = intent.getParcelableExtra("bookingData");

        payment = Robolectric.buildActivity(Payment_Activity.class, intent).setup();
        // The M-size tier's promo price 80.00 plus 6% GST.
        assertEquals("RM 84.80", text(payment.get(), R.id.payment_price));
        // The same expiry and CVV are used both times, so only the card number decides whether
        // Confirm is enabled.
        assertFalse("an incomplete card number", fill(payment.get(), "4111"));
        assertTrue(fill(payment.get(), "4111111111111111"));

        ShadowToast.reset();
        // Back on an unpaid payment screen cancels the booking; the toast marks when that request
        // has finished.
        payment.get().onBackPressed();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        JSONObject again = post("bookingCancel", new JSONObject().put("customerId", "1").put("bookingId", booked.getBookingId()), token());
        // A second cancel of the same booking answers status false, which shows the first cancel
        // reached the server.
        assertFalse(again.getBoolean("status"));
    }

    @Test
    public void theGatewayStandInDeclinesTheCard() throws Exception {
        pay(book(open(fromProduct())));
        // Without approveCards the server's card handler declines, and the payment screen shows
        // that decline as a dialog message.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(StandInServer.DECLINE_MESSAGE, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void aBookingWithAnInvalidClientTokenClosesThePaymentAndIsCancelled() throws Exception {
        Intent intent = book(open(fromProduct()));
        final UpcomingBookingData booked = intent.getParcelableExtra("bookingData");
        // An empty client token makes the payment screen finish during setup, then cancel the
        // booking and report it in a toast that names the booking id.
        booked.setClientToken("");
        payment = Robolectric.buildActivity(Payment_Activity.class, intent.putExtra("bookingData", booked)).setup();
        assertTrue(payment.get().isFinishing());
        waitFor(() -> ("Booking " + booked.getBookingId() + " cancelled.").equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aPaymentWhoseAnswerIsLostOrIncompleteIsStillReported() throws Exception {
        approveCards();
        // A one-element array so the handler lambda can read a flag the test flips later; while it
        // is true, each transaction request is dropped.
        final boolean[] lost = {true};
        server.httpServer().createContext("/api/doTransaction", exchange -> {
            // Closing the exchange without sending any response loses the answer. The app reports
            // that as "Connection timeout" and keeps the payment screen open for a retry.
            if (lost[0]) exchange.close();
            else answer(exchange, 200, "{\"status\":true,\"message\":\"Payment successful.\",\"data\":{}}");
        });
        final Payment_Activity paying = pay(book(open(fromProduct())));
        waitFor(() -> "Connection timeout".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(paying.isFinishing());

        lost[0] = false;
        // The retry reuses the filled card form; this time the transaction is answered, and the
        // screen finishes so Back can no longer cancel.
        paying.findViewById(R.id.confirmPayment).performClick();
        waitFor(() -> "Payment successful.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue("Back can no longer cancel the paid booking", paying.isFinishing());
    }

    @Test
    public void anApprovedPaymentReachesSuccessDetailsAndTheUpcomingList() throws Exception {
        approveCards();
        final Payment_Activity paying = pay(book(open(fromProduct())));
        // An approved payment starts the success screen, which is then built from the recorded
        // intent.
        waitFor(() -> shadowOf(paying).peekNextStartedActivity() != null);
        Booking_Success_Activity success = Robolectric.buildActivity(Booking_Success_Activity.class,
                started(paying, Booking_Success_Activity.class)).setup().get();

        // Close on the success screen opens the new booking's details.
        success.findViewById(R.id.success_close).performClick();
        Upcoming_Booking_Details_Activity details = Robolectric.buildActivity(Upcoming_Booking_Details_Activity.class,
                started(success, Upcoming_Booking_Details_Activity.class)).setup().get();
        assertEquals("GGuard Shah Alam", text(details, R.id.upcoming_booking_details_branchName));
        // The deposit shows the same 84.80 that was charged on the payment screen.
        assertTrue(text(details, R.id.upcoming_booking_details_deposit).contains("84.80"));

        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("fragment", "booking")).setup().get();
        final RecyclerView upcoming = main.findViewById(R.id.upcoming_recyclerView);
        // The upcoming list loads from the server after the activity starts, so it is polled until
        // it holds two entries, one of them the booking just paid.
        waitFor(() -> upcoming.getAdapter().getItemCount() == 2);
    }
}
