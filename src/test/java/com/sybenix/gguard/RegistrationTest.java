/*
 * Robolectric tests of Register_Activity, where a name, a car brand and model from lists and a
 * plate must be checked before the verify button starts phone sign-in. The sign-in result then
 * triggers a background register request, after which MainActivity is started on the home page.
 * open waits until the server's brand list has loaded, and signInWithPhone runs
 * PhoneSignInActivity itself and hands its result back to the registration screen. Other tests
 * cover the order of the checks, backing out of sign-in, the Facebook button and requests failing
 * while the server is stopped.
 */
package com.sybenix.gguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.firebase.ui.auth.PhoneSignInActivity;
import com.sybenix.gguard.Utilities.UserSharedPreferences;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest extends TestSupport {

    private Register_Activity open() throws Exception {
        final Register_Activity register = Robolectric.buildActivity(Register_Activity.class).setup().get();
        final ListView brands = register.findViewById(R.id.register_carBrand_ListView);
        // The brand list comes from the server; taps start only once the adapter reports 4 brands.
        waitFor(() -> brands.getAdapter().getCount() == 4);
        return register;
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps the row of a list as laid out on screen. */
    private static void tapRow(ListView list, String label) {
        // Runs queued layout first; lists that were just made visible have no children until laid
        // out.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // Only rows laid out on screen are searched, unlike an adapter-based search.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView item = list.getChildAt(i).findViewById(R.id.expandedListItem);
            if (item.getText().toString().equals(label)) {
                item.performClick();
                return;
            }
        }
        // The child count shows whether the list had been laid out at all.
        throw new AssertionError("no row " + label + " among " + list.getChildCount());
    }

    /** Answers the phone sign-in that the verify button started with the given number. */
    private static void signInWithPhone(Register_Activity register, String number) {
        // The verify button must have started the phone sign-in last.
        Intent signInIntent = started(register, PhoneSignInActivity.class);
        PhoneSignInActivity signIn = Robolectric.buildActivity(PhoneSignInActivity.class, signInIntent).setup().get();
        signIn.phoneNumber.setText(number);
        signIn.signInButton.performClick();
        // A successful sign-in finishes the sign-in activity.
        assertTrue(signIn.isFinishing());
        // Delivers the sign-in's result code and data to the registration screen, as the platform
        // would.
        shadowOf(register).receiveResult(signInIntent, shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
    }

    @Test
    public void newCustomerRegistersWithCarAndPhoneAndLandsOnHomePage() throws Exception {
        Register_Activity register = open();
        ListView brands = register.findViewById(R.id.register_carBrand_ListView);
        ListView models = register.findViewById(R.id.register_carModel_ListView);

        register.findViewById(R.id.register_carBrand).performClick();
        // Tapping the brand field opens the brand list.
        assertEquals(View.VISIBLE, brands.getVisibility());
        tapRow(brands, "Honda");
        assertEquals("Honda", text(register, R.id.register_carBrand));
        // Choosing a brand closes the brand list, opens the model list and fills it with 3 models.
        assertEquals(View.GONE, brands.getVisibility());
        assertEquals(View.VISIBLE, models.getVisibility());
        assertEquals(3, models.getAdapter().getCount());
        tapRow(models, "Civic");
        assertEquals("Civic", text(register, R.id.register_carModel));
        // Choosing a model writes it into the model field and closes that list.
        assertEquals(View.GONE, models.getVisibility());

        type(register, R.id.register_fullName, "Ali Bakar");
        type(register, R.id.register_plateNumber, "WXY 1234");
        register.findViewById(R.id.register_digitsButton).performClick();
        signInWithPhone(register, "+60198765432");

        // Registration runs in the background after sign-in, so the start of the home page is
        // awaited.
        waitFor(() -> shadowOf(register).peekNextStartedActivity() != null);
        Intent home = started(register, MainActivity.class);
        // Registration leads to the home page, not the profile.
        assertEquals("homepage", home.getStringExtra("fragment"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_main) instanceof HomePage_Fragment);
        // The drawer shows the registered name at once.
        assertEquals("Ali Bakar", text(main, R.id.nav_profileName));

        UserSharedPreferences prefs = UserSharedPreferences.getInstance(RuntimeEnvironment.getApplication());
        JSONObject info = post("profile", new JSONObject().put("customerId", prefs.getData("customerId")), token())
                .getJSONObject("data").getJSONObject("customerInfo");
        // The number is stored without its country code: "+60198765432" is kept as "198765432".
        assertEquals("198765432", info.getString("customerMobileNumber"));
        JSONObject car = info.getJSONArray("carDetail").getJSONObject(0);
        assertEquals("Honda Civic WXY 1234", car.getString("carBrand") + " " + car.getString("carModel") + " " + car.getString("carNumberPlate"));
    }

    @Test
    public void facebookButtonStartsTheFacebookLogin() throws Exception {
        Register_Activity register = open();
        register.findViewById(R.id.register_facebook).performClick();
        // started() fails unless the Facebook login activity was the one started.
        started(register, com.facebook.FacebookActivity.class);
    }

    @Test
    public void nameCarAndPlateAreCheckedBeforePhoneSignIn() throws Exception {
        Register_Activity register = open();
        EditText name = register.findViewById(R.id.register_fullName);
        View verify = register.findViewById(R.id.register_digitsButton);

        // Checks run in order, stopping at the first failure: name, car, model, plate.
        verify.performClick();
        assertEquals("Invalid name format", name.getError().toString());
        type(register, R.id.register_fullName, "Ali");
        // A single word is still refused as a name.
        verify.performClick();
        assertEquals("Invalid name format", name.getError().toString());

        type(register, R.id.register_fullName, "Ali Bakar");
        type(register, R.id.register_plateNumber, "WXY 1234");
        verify.performClick();
        // A valid name clears the field's error before the car check refuses.
        assertNull(name.getError());
        assertEquals("Please choose your car", ShadowToast.getTextOfLatestToast());

        register.findViewById(R.id.register_carBrand).performClick();
        tapRow((ListView) register.findViewById(R.id.register_carBrand_ListView), "Proton");
        verify.performClick();
        // A brand without a model is refused; no toast is checked, only that sign-in does not
        // start.
        assertNull("a brand without a model went on to sign-in", shadowOf(register).getNextStartedActivity());
        tapRow((ListView) register.findViewById(R.id.register_carModel_ListView), "Saga");
        type(register, R.id.register_plateNumber, "");
        verify.performClick();
        assertEquals("Please enter your plate number", ShadowToast.getTextOfLatestToast());
        // An empty plate is refused after the car passes and starts nothing.
        assertNull(shadowOf(register).getNextStartedActivity());

        // Backing out of the phone sign-in registers nobody.
        type(register, R.id.register_plateNumber, "WXY 1234");
        verify.performClick();
        Intent signInIntent = started(register, PhoneSignInActivity.class);
        // A cancelled sign-in returns no data intent.
        shadowOf(register).receiveResult(signInIntent, Activity.RESULT_CANCELED, null);
        assertEquals(register.getString(R.string.sign_in_cancelled), ShadowToast.getTextOfLatestToast());
        // Lets any queued work run, so a late start of another activity would be caught.
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(register).getNextStartedActivity());
    }

    @Test
    public void failedRequestsShowTheTimeoutMessage() throws Exception {
        Register_Activity register = open();
        register.findViewById(R.id.register_carBrand).performClick();
        tapRow((ListView) register.findViewById(R.id.register_carBrand_ListView), "Perodua");
        tapRow((ListView) register.findViewById(R.id.register_carModel_ListView), "Axia");
        type(register, R.id.register_fullName, "Ali Bakar");
        type(register, R.id.register_plateNumber, "WXY 1234");
        // Stopped after the form is filled, so phone sign-in still succeeds and only the register
        // request fails.
        server.stop();
        register.findViewById(R.id.register_digitsButton).performClick();
        signInWithPhone(register, "+60198765432");
        waitFor(() -> "Connection timeout".equals(ShadowToast.getTextOfLatestToast()));
        // A failed registration stays on the screen.
        assertNull(shadowOf(register).getNextStartedActivity());

        ShadowToast.reset();
        // Opened with the server down, the screen's brand request also fails.
        Register_Activity offline = Robolectric.buildActivity(Register_Activity.class).setup().get();
        waitFor(() -> "Connection timeout".equals(ShadowToast.getTextOfLatestToast()));
        // The brand list stays empty after the failure.
        assertEquals(0, ((ListView) offline.findViewById(R.id.register_carBrand_ListView)).getAdapter().getCount());
    }
}
