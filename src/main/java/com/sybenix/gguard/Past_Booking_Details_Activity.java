/*
 * Shows one past booking received in the launching intent and lets the customer rate it once.
 * onCreate fills the views from the OldBookingData extra: package name, first branch's city and
 * state with the booking date, when the booking was made, receipt title and an HTML receipt body.
 * It also shows the stored rating. Changing the rating bar opens a confirmation dialog, and SUBMIT
 * starts submitRatingHttp, which posts the rating as JSON with a bearer token. Its onPostExecute
 * reads status and message from the reply. An accepted rating locks the bar and sets rated. Once
 * rated is set, Up and Back relaunch MainActivity on its booking fragment in a cleared task
 * instead of only closing this screen.
 */
package com.sybenix.gguard;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import com.sybenix.gguard.Data.BookingPagePosition;
import com.sybenix.gguard.Data.BranchData;
import com.sybenix.gguard.Data.OldBookingData;
import com.sybenix.gguard.Utilities.UserSharedPreferences;
import com.iarcuschin.simpleratingbar.SimpleRatingBar;
import com.jrummyapps.android.util.HtmlBuilder;
import com.leo.simplearcloader.ArcConfiguration;
import com.leo.simplearcloader.SimpleArcDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class Past_Booking_Details_Activity extends AppCompatActivity {

    TextView titleTextView, addressTextView, dateTimeTextView, thankyouTextView, contentTextView;
    SimpleRatingBar simpleRatingBar;
    /**
     * Loading dialog labelled "Submitting...", shown only while a rating request runs.
     */
    SimpleArcDialog simpleArcDialog;
    /**
     * The default instance is replaced in onCreate by the parcelable extra.
     */
    OldBookingData oldBookingData = new OldBookingData();
    /**
     * Set from the server reply's status in onPostExecute; it decides how Up and Back leave this
     * screen.
     */
    boolean rated = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_bar_past_details);

        //for toolbar
        Toolbar toolbar = findViewById(R.id.toolbar_past_details);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(false);
        // setDisplayOptions replaces the whole option mask, so the home and up flags are set after
        // it rather than before.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_material);
        // SRC_ATOP keeps the arrow's shape and paints it in the given colour.
        drawable.setColorFilter(getResources().getColor(R.color.dgts__text_dark), PorterDuff.Mode.SRC_ATOP);
        actionBar.setHomeAsUpIndicator(drawable);
        //loading dialog
        final ArcConfiguration configuration = new ArcConfiguration(this);
        configuration.setText("Submitting...");
        simpleArcDialog = new SimpleArcDialog(this);
        simpleArcDialog.setConfiguration(configuration);
        // The launching intent must carry an OldBookingData under "oldData", and its branch list
        // must be non-empty, because branch 0 is read below.
        oldBookingData = getIntent().getExtras().getParcelable("oldData");
        titleTextView = findViewById(R.id.past_details_title);
        addressTextView = findViewById(R.id.past_details_location);
        dateTimeTextView = findViewById(R.id.past_details_date);
        thankyouTextView = findViewById(R.id.past_details_contentTitle);
        contentTextView = findViewById(R.id.past_details_content);
        simpleRatingBar = findViewById(R.id.past_details_rating);
        HtmlBuilder html = new HtmlBuilder(); //receipt text is shown as HTML, line breaks become <br>
        // Alternation tries "\r\n" first, so a CRLF pair becomes one <br>, while a lone CR or LF
        // also becomes one; "a\r\nb" gives "a<br>b".
        String text = oldBookingData.getRecieptDescription().replaceAll("(\r\n|\r|\n|\n\r)", "<br>");
        html.p(text);
        titleTextView.setText(oldBookingData.getPackageName());
        // Only the first branch is shown, followed by the booking date in dd-MM-yyyy form.
        addressTextView.setText(oldBookingData.getBranchDataList().get(0).getBranchCity() + ", " + oldBookingData.getBranchDataList().get(0).getBranchState() + ", " + convertDate(oldBookingData.getBookingDate()));
        dateTimeTextView.setText(convertDateTime(oldBookingData.getBookingMadeOn()));
        thankyouTextView.setText(oldBookingData.getRecieptTitle());
        contentTextView.setText(html.build());
        simpleRatingBar.setRating(oldBookingData.getBookingRating());
        // A non-zero stored rating means the booking was already rated, so the bar becomes
        // read-only; zero leaves it editable.
        if (simpleRatingBar.getRating() != 0) simpleRatingBar.setIndicator(true);
        // Fires on every change the user makes, and each confirmed dialog starts its own submit
        // task.
        simpleRatingBar.setOnRatingBarChangeListener(new SimpleRatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(SimpleRatingBar simpleRatingBar, float v, boolean b) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(Past_Booking_Details_Activity.this);
                // The cast truncates, so 3.5 reads "3 stars"; 1 or below uses the singular "star".
                if ((int) v > 1) dialog.setMessage("Rate " + (int) v + " stars to this order?");
                else dialog.setMessage("Rate " + (int) v + " star to this order?");
                dialog.setPositiveButton("SUBMIT", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The task captures the bar's rating when it is constructed here, at the
                        // moment SUBMIT is pressed.
                        new submitRatingHttp().execute();
                    }
                });
                AlertDialog alertDialog = dialog.create();
                alertDialog.show();
                // The dialog's buttons exist only after show(), so the colour is set afterwards.
                alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
            }
        });
    }

    /**
     * Takes seconds since the epoch as a decimal string and multiplies by 1000 for Date, e.g.
     * "1500000000" becomes 1500000000000 ms. The hour is in 24-hour form, and Z prints the device
     * zone offset, such as +0000.
     */
    private String convertDateTime(String str) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.ENGLISH);
        Date date = new Date(Long.parseLong(str) * 1000);
        return simpleDateFormat.format(date);
    }

    /**
     * Uses the same seconds-to-milliseconds step as convertDateTime but prints only day, month and
     * year in the device's default time zone; a non-numeric string makes Long.parseLong throw
     * NumberFormatException.
     */
    private String convertDate(String str) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
        Date date = new Date(Long.parseLong(str) * 1000);
        return simpleDateFormat.format(date);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Before an accepted rating this just closes; afterwards MainActivity is started fresh on
        // its booking fragment, and the clear-task flag drops this screen and the ones below it.
        if (!rated) finish();
        else {
            Intent i = new Intent(Past_Booking_Details_Activity.this, MainActivity.class);
            i.putExtra("fragment", "booking");
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // Sets the shared static position to 1 before MainActivity starts.
            BookingPagePosition.position = 1;
            startActivity(i);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Follows the same branching as the Up button, after the default back handling.
        super.onBackPressed();
        if (!rated) finish();
        else {
            Intent i = new Intent(Past_Booking_Details_Activity.this, MainActivity.class);
            i.putExtra("fragment", "booking");
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            BookingPagePosition.position = 1;
            startActivity(i);
        }

    }

    private class submitRatingHttp extends AsyncTask<String, Void, String> {
        /**
         * Field initialisers run on the UI thread when the task is created, so a 4-star bar is
         * captured as "4.0".
         */
        String numberOfStar = Float.toString(simpleRatingBar.getRating());

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            simpleArcDialog.show();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            System.out.println(s);
            // Only a reply with status true counts as accepted; a refusal shows the server's
            // message, and a failed call or unreadable reply a timeout.
            String message = "Connection timeout";
            try {
                JSONObject jsonObject = new JSONObject(s);
                // If status parses but message is missing, rated is already set and the toast text
                // stays "Connection timeout"; if the parse fails, rated keeps its earlier value.
                rated = jsonObject.getBoolean("status");
                message = jsonObject.getString("message");
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (rated) {
                // Locks the bar so the same booking cannot be rated again from this screen.
                simpleRatingBar.setIndicator(true);
            } else Toast.makeText(Past_Booking_Details_Activity.this, message, Toast.LENGTH_SHORT).show();
            // Dismissed on every outcome, which pairs with the show in onPreExecute.
            simpleArcDialog.dismiss();
        }

        @Override
        protected String doInBackground(String... strings) {
            final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            OkHttpClient client = new OkHttpClient();
            // The endpoint is two string resources joined together.
            String url = getResources().getString(R.string.base_address) + getResources().getString(R.string.submitRating_webservice);
            String output = "";
            try {
                UserSharedPreferences userSharedPreferences = UserSharedPreferences.getInstance(Past_Booking_Details_Activity.this);
                JSONObject jsonObject = new JSONObject();
                jsonObject.accumulate("customerId", userSharedPreferences.getData("customerId"));
                // The rating is sent as text, e.g. "4.0", together with the customer id, the first
                // branch's id and the booking id.
                jsonObject.accumulate("rate", numberOfStar);
                jsonObject.accumulate("branchId", oldBookingData.getBranchDataList().get(0).getBranchId());
                jsonObject.accumulate("bookingId", oldBookingData.getBookingId());
                RequestBody body = RequestBody.create(JSON, jsonObject.toString());
                Request request = new Request.Builder()
                        .url(url)
                        .header("Authorization", "Bearer " + userSharedPreferences.getData("gguardToken"))
                        .post(body)
                        .build();
                Response response = client.newCall(request).execute();
                // The body is returned whatever the HTTP status, so the JSON decides success; any
                // exception leaves "", which onPostExecute cannot parse and so reports as a
                // timeout.
                output = response.body().string();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return output;
        }
    }
}
