/*
 * Robolectric tests that drive the profile screen of MainActivity and Vehicle_Detail_Activity
 * against the local server TestSupport starts for each test, checking both the views and what the
 * server stored through direct post calls. Each test signs in first, opens the profile, then acts
 * only through views, menus and activity results. After any successful save, the app starts
 * MainActivity again with the "profile" fragment extra, so backToProfile follows that intent to a
 * fresh activity instead of re-reading the old one. The shared helper shows clears the recorded
 * toasts before each action, so a repeated message has to appear anew.
 */
package com.sybenix.gguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import java.io.File;
import java.io.FileOutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends TestSupport {

    /**
     * Looks the id up below the given view rather than in an activity, so it works on adapter rows
     * and dialog decor views; a non-TextView id fails with ClassCastException.
     */
    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** MainActivity on the profile, once the profile answer has filled it. */
    private static MainActivity profile(Intent intent) throws Exception {
        // setup() runs create, start and resume, but the profile request answers in the
        // background, so the returned activity is not yet filled.
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // A non-empty points field is taken as the sign that the answer was bound; the null check
        // covers the fragment's views not being inflated yet.
        waitFor(() -> main.findViewById(R.id.profile_gpoint) != null && ((TextView) main.findViewById(R.id.profile_gpoint)).length() > 0);
        return main;
    }

    private static MainActivity profile() throws Exception {
        // MainActivity chooses its fragment from the "fragment" extra.
        return profile(new Intent().putExtra("fragment", "profile"));
    }

    /** The profile's car rows, as "brand model / plate". */
    private static String cars(MainActivity main) {
        ListView list = main.findViewById(R.id.profile_vehicle_listView);
        StringBuilder s = new StringBuilder();
        // Rows are built straight from the adapter with no convert view, so no layout pass is
        // needed; two cars give e.g. "A B / P1;C D / P2;", each row ending in ";".
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            s.append(text(row, R.id.cardview_car_model)).append(" / ").append(text(row, R.id.carview_car_plate)).append(";");
        }
        return s.toString();
    }

    /** Taps the row showing the given text in a brand or model list. */
    private static void tap(ListView list, String item) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each call inflates a fresh row, so the click depends on the listener the adapter
            // sets on the item view, not on the ListView's item click.
            TextView row = list.getAdapter().getView(i, null, list).findViewById(R.id.expandedListItem);
            if (row.getText().toString().equals(item)) {
                // Only the first exact match is clicked, then the search stops.
                row.performClick();
                return;
            }
        }
        // Reached when no row's text equals the item, including an empty adapter.
        throw new AssertionError("no row " + item);
    }

    private static Vehicle_Detail_Activity vehicleScreen(Intent intent) throws Exception {
        final Vehicle_Detail_Activity v = Robolectric.buildActivity(Vehicle_Detail_Activity.class, intent).setup().get();
        final ListView brands = v.findViewById(R.id.carBrand_ListView);
        // The brand list comes from the server; the wait ends when the adapter reports 4 brands,
        // so taps made afterwards find their rows.
        waitFor(() -> brands.getAdapter().getCount() == 4);
        return v;
    }

    /** Picks brand and model, types the plate and submits; returns the profile the screen goes back to. */
    private static MainActivity submitCar(Vehicle_Detail_Activity v, String brand, String model, String plate) throws Exception {
        if (brand != null) {
            // Brand is null when editing, to keep the brand the screen was opened with.
            v.findViewById(R.id.vehicle_detail_carBrand).performClick();
            // Tapping the brand field must reveal the brand list, and choosing a brand must reveal
            // the model list.
            assertEquals(View.VISIBLE, v.findViewById(R.id.carBrand_ListView).getVisibility());
            tap((ListView) v.findViewById(R.id.carBrand_ListView), brand);
            assertEquals(View.VISIBLE, v.findViewById(R.id.carModel_ListView).getVisibility());
        }
        // A null model leaves the model as shown; tap reads the adapter, so the list need not be
        // laid out.
        if (model != null) tap((ListView) v.findViewById(R.id.carModel_ListView), model);
        ((TextView) v.findViewById(R.id.vehicle_detail_plateNumber)).setText(plate);
        v.findViewById(R.id.vehicle_detail_submitButton).performClick();
        // A successful submit starts the profile again; a refused one starts nothing and
        // backToProfile times out.
        return backToProfile(v);
    }

    private static MainActivity backToProfile(Activity from) throws Exception {
        final ShadowActivity s = shadowOf(from);
        // peek leaves the intent in place, so started() can still take it off and check its class.
        waitFor(() -> s.peekNextStartedActivity() != null);
        Intent intent = started(from, MainActivity.class);
        // Every path back must ask for the profile fragment, not the home page.
        assertEquals("profile", intent.getStringExtra("fragment"));
        // A new activity is built from the received intent, exactly as the platform would.
        return profile(intent);
    }

    /** Waits for the save item in the options menu, then taps it. */
    private static void save(MainActivity main) throws Exception {
        final Toolbar toolbar = main.findViewById(R.id.toolbar);
        // The save item is absent until the profile is edited (see the check before the first name
        // change) and is added when the menu is rebuilt on the looper, hence the wait.
        waitFor(() -> toolbar.getMenu().findItem(R.id.profile_save) != null);
        // Runs the item's action as a tap would.
        toolbar.getMenu().performIdentifierAction(R.id.profile_save, 0);
    }

    private static JSONObject serverProfile() throws Exception {
        // Reads customer 1's stored record without the app, so the assertions see what the server
        // kept rather than what the screen shows.
        return post("profile", new JSONObject().put("customerId", "1"), token()).getJSONObject("data").getJSONObject("customerInfo");
    }

    interface Action {
        void run() throws Exception;
    }

    /** Runs the action and waits for the given toast, shown anew. */
    private static void shows(String message, Action action) throws Exception {
        // Without the reset, a toast with the same text left from an earlier step would end the
        // wait at once, as in the two "Car not found" checks in a row.
        ShadowToast.reset();
        action.run();
        waitFor(() -> message.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static AlertDialog dialogAfterClicking(MainActivity main, int id) {
        main.findViewById(id).performClick();
        // The dialog opened by the click is the latest one; the cast fails if it is not a support
        // AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void profileShowsTheCustomerAndItsDialogsShowTheServersMessages() throws Exception {
        signIn();
        MainActivity main = profile();
        View root = main.findViewById(R.id.profile_fragment);
        assertEquals("Aina Rahman", text(root, R.id.profile_name));
        assertEquals("aina.rahman@example.com", text(root, R.id.profile_email));
        assertEquals("+60123456789", text(root, R.id.profile_phone));
        assertEquals("240", text(root, R.id.profile_gpoint));
        assertEquals("Silver", text(root, R.id.profile_membership));
        assertEquals("Perodua Myvi / WXY 1234;", cars(main));

        // Fetches the same answer the profile got, so the dialog texts are compared with the
        // server's message fields instead of fixed strings.
        JSONObject answer = post("profile", new JSONObject().put("customerId", "1"), token());
        AlertDialog points = dialogAfterClicking(main, R.id.profile_gpoint_layout);
        // The message view's text is trimmed before comparing, so surrounding whitespace is
        // ignored.
        assertEquals(answer.getString("gPointMessage"), text(points.getWindow().getDecorView(), android.R.id.message).trim());
        AlertDialog tier = dialogAfterClicking(main, R.id.profile_membership_layout);
        assertEquals(answer.getString("membershipMessage"), text(tier.getWindow().getDecorView(), android.R.id.message).trim());
    }

    @Test
    public void changedNameIsSavedFromTheMenuAndShownInTheDrawer() throws Exception {
        signIn();
        MainActivity main = profile();
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        // Before any change the menu has no save item.
        assertEquals(null, toolbar.getMenu().findItem(R.id.profile_save));
        ((TextView) main.findViewById(R.id.profile_name)).setText("Aina Binti Rahman");
        save(main);

        // The save is confirmed by the profile being started again; the new name must then reach
        // the server, the drawer header and the profile field.
        MainActivity again = backToProfile(main);
        assertEquals("Aina Binti Rahman", serverProfile().getString("customerFullName"));
        assertEquals("Aina Binti Rahman", text(again.findViewById(R.id.nav_view_header), R.id.nav_profileName));
        assertEquals("Aina Binti Rahman", text(again.findViewById(R.id.profile_fragment), R.id.profile_name));
    }

    /** The centre pixel of what an image view shows (0 while Glide has not set a bitmap). */
    private static int centre(ImageView view) {
        // getCurrent() unwraps state and transition drawables down to the one being drawn.
        Drawable d = view.getDrawable() == null ? null : view.getDrawable().getCurrent();
        // Anything other than a Glide bitmap counts as not loaded, so callers wait for a non-zero
        // value; a transparent black centre pixel would also read as 0.
        if (!(d instanceof GlideBitmapDrawable)) return 0;
        Bitmap b = ((GlideBitmapDrawable) d).getBitmap();
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void newPictureThroughTheCropperIsUploadedAndShown() throws Exception {
        signIn();
        MainActivity main = profile();
        ImageView nav = main.findViewById(R.id.nav_profileImage);
        waitFor(() -> centre(nav) != 0);
        // Records the centre of the portrait shown before the change.
        final int portrait = centre(nav);
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }

        // Tapping the profile image starts CropImageActivity; the cropper itself is built and run
        // here.
        main.findViewById(R.id.profile_profileImage).performClick();
        Intent cropIntent = started(main, CropImageActivity.class);
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cropIntent).setup().get();
        // On setup the cropper asks for a picture with ACTION_GET_CONTENT.
        Intent pick = shadowOf(crop).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // The file URI is handed back as the picked picture; the cropper then sets its own result.
        shadowOf(crop).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // Passes the cropper's result code and intent back to MainActivity, as the platform would
        // on finish.
        shadowOf(main).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());

        save(main);
        MainActivity again = backToProfile(main);
        String file = serverProfile().getString("customerProfileImage");
        byte[] uploaded = new OkHttpClient().newCall(new Request.Builder()
                .url(again.getString(R.string.uploads_base_address) + "profile/" + file).build()).execute().body().bytes();
        Bitmap shown = BitmapFactory.decodeByteArray(uploaded, 0, uploaded.length);
        final int expected = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
        // If the upload matched the old portrait, the final wait would prove nothing.
        assertNotEquals(portrait, expected);
        ImageView againNav = again.findViewById(R.id.nav_profileImage), againProfile = again.findViewById(R.id.profile_profileImage);
        // The old activity's drawer image and both images in the new activity must all show the
        // uploaded picture.
        waitFor(() -> centre(nav) == expected && centre(againNav) == expected && centre(againProfile) == expected);
    }

    @Test
    public void aCancelledPictureLeavesTheNameSaveWorking() throws Exception {
        signIn();
        MainActivity main = profile();
        main.findViewById(R.id.profile_profileImage).performClick();
        // A cancel comes back with no data intent, and the name save that follows must still work.
        shadowOf(main).receiveResult(started(main, CropImageActivity.class), Activity.RESULT_CANCELED, null);
        ((TextView) main.findViewById(R.id.profile_name)).setText("Aina Binti Rahman");
        save(main);
        backToProfile(main);
        assertEquals("Aina Binti Rahman", serverProfile().getString("customerFullName"));
    }

    @Test
    public void vehicleIsAddedEditedAndDeleted() throws Exception {
        signIn();
        MainActivity main = profile();
        main.findViewById(R.id.profile_add_vehicle_button).performClick();
        Vehicle_Detail_Activity add = vehicleScreen(started(main, Vehicle_Detail_Activity.class));
        // A screen opened to add a car hides its delete button.
        assertEquals(View.GONE, add.findViewById(R.id.vehicle_detail_deleteButton).getVisibility());
        main = submitCar(add, "Honda", "Civic", "BKL 77");
        // The new car is appended after the existing one.
        assertEquals("Perodua Myvi / WXY 1234;Honda Civic / BKL 77;", cars(main));

        ListView list = main.findViewById(R.id.profile_vehicle_listView);
        // Row 1 is the car just added; its edit layout opens the detail screen filled from that
        // car.
        list.getAdapter().getView(1, null, list).findViewById(R.id.cardview_edit_car_layout).performClick();
        Vehicle_Detail_Activity edit = vehicleScreen(started(main, Vehicle_Detail_Activity.class));
        assertEquals("Honda", text(edit.getWindow().getDecorView(), R.id.vehicle_detail_carBrand));
        assertEquals("BKL 77", text(edit.getWindow().getDecorView(), R.id.vehicle_detail_plateNumber));
        // No brand is given, so the brand the screen was opened with is kept and only the model
        // changes.
        main = submitCar(edit, null, "CR-V", "BKL 78");
        assertEquals("Perodua Myvi / WXY 1234;Honda CR-V / BKL 78;", cars(main));

        list = main.findViewById(R.id.profile_vehicle_listView);
        // Row 0 is the original car, deleted here, which leaves only the edited one.
        list.getAdapter().getView(0, null, list).findViewById(R.id.cardview_edit_car_layout).performClick();
        Vehicle_Detail_Activity delete = vehicleScreen(started(main, Vehicle_Detail_Activity.class));
        delete.findViewById(R.id.vehicle_detail_deleteButton).performClick();
        assertEquals("Honda CR-V / BKL 78;", cars(backToProfile(delete)));
    }

    @Test
    public void incompleteCarsAreRefused() throws Exception {
        signIn();
        // An empty intent opens the screen to add a car.
        Vehicle_Detail_Activity v = vehicleScreen(new Intent());
        v.findViewById(R.id.vehicle_detail_submitButton).performClick();
        // Checks come in order: brand and model first, with a brand alone refused by the same
        // message, then the plate, which is still empty here.
        assertEquals("Please select car brand and model", ShadowToast.getTextOfLatestToast());
        tap((ListView) v.findViewById(R.id.carBrand_ListView), "Toyota");
        v.findViewById(R.id.vehicle_detail_submitButton).performClick();
        assertEquals("Please select car brand and model", ShadowToast.getTextOfLatestToast());
        tap((ListView) v.findViewById(R.id.carModel_ListView), "Vios");
        v.findViewById(R.id.vehicle_detail_submitButton).performClick();
        assertEquals("Please enter valid plate number", ShadowToast.getTextOfLatestToast());
        // Every refusal stays on the screen and starts nothing.
        assertEquals(null, shadowOf(v).getNextStartedActivity());
    }

    @Test
    public void refusedUpdatesShowTheServersMessage() throws Exception {
        signIn();
        MainActivity main = profile();
        ((TextView) main.findViewById(R.id.profile_name)).setText("");
        save(main);
        waitFor(() -> "Full name cannot be empty.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, shadowOf(main).getNextStartedActivity());

        ListView list = main.findViewById(R.id.profile_vehicle_listView);
        list.getAdapter().getView(0, null, list).findViewById(R.id.cardview_edit_car_layout).performClick();
        Vehicle_Detail_Activity edit = vehicleScreen(started(main, Vehicle_Detail_Activity.class));
        // Deletes car 1 without the app, so both the submit and the delete on the open screen get
        // the server's "not found" answer.
        post("deleteVehicle", new JSONObject().put("customerId", "1").put("carDetailId", "1"), token());
        shows("Car not found: 1.", () -> edit.findViewById(R.id.vehicle_detail_submitButton).performClick());
        shows("Car not found: 1.", () -> edit.findViewById(R.id.vehicle_detail_deleteButton).performClick());
        // Neither refusal leaves the screen.
        assertEquals(null, shadowOf(edit).getNextStartedActivity());
    }

    @Test
    public void failedRequestsShowTheTimeoutMessage() throws Exception {
        signIn();
        MainActivity main = profile();
        ListView list = main.findViewById(R.id.profile_vehicle_listView);
        list.getAdapter().getView(0, null, list).findViewById(R.id.cardview_edit_car_layout).performClick();
        // All screens are prepared while the server still runs, because the brand list and the
        // profile load from it.
        Vehicle_Detail_Activity edit = vehicleScreen(started(main, Vehicle_Detail_Activity.class));
        Vehicle_Detail_Activity add = vehicleScreen(new Intent());
        tap((ListView) add.findViewById(R.id.carBrand_ListView), "Toyota");
        tap((ListView) add.findViewById(R.id.carModel_ListView), "Vios");
        ((TextView) add.findViewById(R.id.vehicle_detail_plateNumber)).setText("VBB 5");
        ((TextView) main.findViewById(R.id.profile_name)).setText("Aina Binti Rahman");
        // From here every request fails, including the opening of a new profile.
        server.stop();

        String timeout = "Connection timeout";
        shows(timeout, () -> save(main));
        shows(timeout, () -> add.findViewById(R.id.vehicle_detail_submitButton).performClick());
        shows(timeout, () -> edit.findViewById(R.id.vehicle_detail_submitButton).performClick());
        shows(timeout, () -> edit.findViewById(R.id.vehicle_detail_deleteButton).performClick());
        // A failed request never navigates.
        for (Activity screen : new Activity[] {main, add, edit}) assertEquals(null, shadowOf(screen).getNextStartedActivity());
        // Loading the profile itself also shows the timeout toast.
        shows(timeout, () -> Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("fragment", "profile")).setup());
    }
}
