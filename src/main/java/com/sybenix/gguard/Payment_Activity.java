/*
 * Takes a booking handed over in the intent, shows its payable amount and date, and collects card
 * details to pay for it through Braintree. onCreate builds a BraintreeFragment from the booking's
 * client token. The confirm button and the form's own submit action both tokenize the card, and
 * Braintree answers later through onError or onPaymentMethodNonceCreated. The nonce is kept in a
 * field and read by transactionHttp, which posts it with the customer and booking ids and, when
 * the server accepts it, opens the booking success screen in a fresh task. Leaving by Back or any
 * action-bar item runs bookingCancelHttp instead, which posts a cancel request for the same
 * booking; both requests carry the stored bearer token.
 */
package com.sybenix.gguard;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.braintreepayments.api.BraintreeFragment;
import com.braintreepayments.api.Card;
import com.braintreepayments.api.exceptions.BraintreeError;
import com.braintreepayments.api.exceptions.ErrorWithResponse;
import com.braintreepayments.api.exceptions.InvalidArgumentException;
import com.braintreepayments.api.interfaces.BraintreeErrorListener;
import com.braintreepayments.api.interfaces.PaymentMethodNonceCreatedListener;
import com.braintreepayments.api.models.CardBuilder;
import com.braintreepayments.api.models.PaymentMethodNonce;
import com.braintreepayments.cardform.OnCardFormSubmitListener;
import com.braintreepayments.cardform.view.CardForm;
import com.sybenix.gguard.Data.BranchData;
import com.sybenix.gguard.Data.UpcomingBookingData;
import com.sybenix.gguard.Utilities.UserSharedPreferences;
import com.leo.simplearcloader.ArcConfiguration;
import com.leo.simplearcloader.SimpleArcDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The three interfaces are how the card form and Braintree report back to this screen: form
 * submit, nonce created and tokenizing error.
 */
public class Payment_Activity extends AppCompatActivity implements PaymentMethodNonceCreatedListener, BraintreeErrorListener, OnCardFormSubmitListener {

    /**
     * Set once in onCreate from the booking's client token and passed to Card.tokenize on every
     * submit.
     */
    BraintreeFragment braintreeFragment;
    UpcomingBookingData bookingData;
    Button confirmPayButton;
    TextView totalPaymentTextView, bookingDateTextView;
    /**
     * Empty until Braintree returns a nonce; onPaymentMethodNonceCreated stores it just before
     * starting transactionHttp, which puts it in the request body.
     */
    String nonce = "";
    CardForm cardForm;

    /**
     * Shown, not cancelable, for as long as the transaction request runs, and dismissed when its
     * reply arrives.
     */
    SimpleArcDialog simpleArcDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_);

        ActionBar actionBar = getSupportActionBar();
        // setDisplayOptions replaces every display flag at once, so the title is hidden; the next
        // two calls then turn the home button and the up arrow back on.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        ArcConfiguration arcConfiguration = new ArcConfiguration(this);
        arcConfiguration.setText("Loading...");
        simpleArcDialog = new SimpleArcDialog(this);
        simpleArcDialog.setConfiguration(arcConfiguration);

        // The caller must supply a bookingData parcelable. Its cost, client token and booking id
        // are all read later, by onCreate and by both requests.
        bookingData = getIntent().getExtras().getParcelable("bookingData");
        String bookingDateString = getIntent().getStringExtra("bookingDate");
        totalPaymentTextView = findViewById(R.id.payment_price);
        bookingDateTextView = findViewById(R.id.payment_date);
        confirmPayButton = findViewById(R.id.confirmPayment);
        // The date extra is epoch milliseconds held as a string; for example "86400000" formats as
        // 02-January-1970 on a device in a UTC time zone, with English month names whatever the
        // device locale.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMMM-yyyy",Locale.ENGLISH);
        try{
            Date d = new Date(Long.parseLong(bookingDateString));
            String strDate = dateFormat.format(d);
            bookingDateTextView.setText(strDate);
        }catch (Exception e){
            // A missing or non-numeric date extra lands here and leaves the date view with its
            // layout text.
            e.printStackTrace();
        }
        // The payable amount is shown as the server sent it, after an "RM " prefix, with no
        // formatting of its own.
        totalPaymentTextView.setText("RM "+bookingData.getCostPricePayable());
        // The fragment is built from the booking's client token. A rejected token leaves no way to
        // pay: the user is told, and the screen closes and cancels the booking as Back does.
        try {
            braintreeFragment = BraintreeFragment.newInstance(this, bookingData.getClientToken());
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
            onBackPressed();
        }

        cardForm = findViewById(R.id.card_form);
        // All three fields must be valid before the confirm button is enabled, and "Purchase" is
        // the label of the form's own submit action.
        cardForm.cardRequired(true)
                .expirationRequired(true)
                .cvvRequired(true)
                .actionLabel("Purchase")
                .setup(this);
        // The same watcher is on all three fields, so each edit to any of them reruns
        // checkCardValue and the button follows the form's validity.
        cardForm.getCardEditText().addTextChangedListener(mTextWatcher);
        cardForm.getExpirationDateEditText().addTextChangedListener(mTextWatcher);
        cardForm.getCvvEditText().addTextChangedListener(mTextWatcher);

        // The button and the form's submit action meet in onCardFormSubmit, so the card is
        // tokenized the same way from either.
        confirmPayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCardFormSubmit();
            }
        });
    }

    /**
     * Sets the confirm button's enabled state and colour from the form fields: colorPrimary when
     * all three are valid, colorAccent otherwise. Each later check keeps the button enabled only
     * if the earlier ones did.
     */
    private void checkCardValue(){
        if(cardForm.getCardEditText().isValid()){
            confirmPayButton.setEnabled(true);
            confirmPayButton.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        }else{
            confirmPayButton.setEnabled(false);
            confirmPayButton.setBackgroundColor(getResources().getColor(R.color.colorAccent));
        }

        // Example: a valid number with an expired date. The first block enables the button, this
        // one disables it, and the CVV block then sees it disabled and keeps it so whatever the
        // CVV holds.
        if(confirmPayButton.isEnabled() && cardForm.getExpirationDateEditText().isValid()){
            confirmPayButton.setEnabled(true);
            confirmPayButton.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        }else{
            confirmPayButton.setEnabled(false);
            confirmPayButton.setBackgroundColor(getResources().getColor(R.color.colorAccent));
        }

        if(confirmPayButton.isEnabled() && cardForm.getCvvEditText().isValid()){
            confirmPayButton.setEnabled(true);
            confirmPayButton.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        }else{
            confirmPayButton.setEnabled(false);
            confirmPayButton.setBackgroundColor(getResources().getColor(R.color.colorAccent));
        }
    }

    /**
     * Every menu item, the up arrow included, sends the cancel request. The screen closes from
     * here only when that request reports success.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        new bookingCancelHttp().execute();
        return super.onOptionsItemSelected(item);
    }

    /**
     * The default Back handling runs first and finishes the activity, so the cancel request is
     * sent as the screen leaves; its reply can still show a toast.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        new bookingCancelHttp().execute();
    }

    /**
     * Called by Braintree when tokenizing fails. A dialog appears for ErrorWithResponse; any other
     * exception shows its message as a toast.
     */
    @Override
    public void onError(Exception error) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(Payment_Activity.this);
        alertDialog.setTitle("Error");
        String message = "";
        if (error instanceof ErrorWithResponse) {
            ErrorWithResponse errorWithResponse = (ErrorWithResponse) error;
            // The message is the creditCard error's text, replaced by its expirationMonth
            // sub-error when one exists; with no creditCard error the dialog opens with an empty
            // message.
            BraintreeError cardErrors = errorWithResponse.errorFor("creditCard");
            if (cardErrors != null) {
                message = cardErrors.getMessage();
                BraintreeError expirationMonthError = cardErrors.errorFor("expirationMonth");
                if (expirationMonthError != null) {
                    message = expirationMonthError.getMessage();
                }
            }
            alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alertDialog.setMessage(message);
            final AlertDialog dialog = alertDialog.create();
            dialog.show();
            // The dialog's buttons exist only after show(), so the OK button is coloured here and
            // not on the builder.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        } else Toast.makeText(Payment_Activity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onPaymentMethodNonceCreated(PaymentMethodNonce paymentMethodNonce) {
        // Runs on the main thread; the nonce is stored before execute() so the background request
        // reads it in doInBackground.
        nonce = paymentMethodNonce.getNonce();
        new transactionHttp().execute();
    }

    @Override
    public void onCardFormSubmit() {

        // Number, CVV and expiry are taken from the form as it holds them; Braintree's own checks
        // on them come back through onError.
        CardBuilder cardBuilder = new CardBuilder()
                .cardNumber(cardForm.getCardNumber())
                .cvv(cardForm.getCvv())
                .expirationMonth(cardForm.getExpirationMonth())
                .expirationYear(cardForm.getExpirationYear());

        // Tokenizing is asynchronous: the result is not returned here but arrives through
        // onPaymentMethodNonceCreated or onError.
        Card.tokenize(braintreeFragment, cardBuilder);
        cardForm.closeSoftKeyboard();
    }

    /**
     * Only afterTextChanged acts; the other two callbacks are left empty because validity is
     * judged on the finished text.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            checkCardValue();
        }
    };

    /**
     * Posts the customer and booking ids to the cancel endpoint and closes the screen only when
     * the reply's status is true.
     */
    private class bookingCancelHttp extends AsyncTask<String, Void, String> {

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            System.out.println(s);

            if (s == null) {
                Toast.makeText(Payment_Activity.this, "Connection timeout", Toast.LENGTH_SHORT).show();
            }

            try {
                JSONObject jsonObject = new JSONObject(s);
                boolean status = jsonObject.getBoolean("status");
                String message = jsonObject.getString("message");

                // A reply whose status is false, or one that does not parse, leaves the screen as
                // it is and shows no message.
                if (status) {
                    Toast.makeText(Payment_Activity.this, message, Toast.LENGTH_SHORT).show();
                    finish();
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            OkHttpClient client = new OkHttpClient();
            // The endpoint is the base address resource followed by the cancel path resource, two
            // plain string concatenations.
            String url = getResources().getString(R.string.base_address) + getResources().getString(R.string.bookingCancel_webservice);
            // On any network or IO failure null is returned, which onPostExecute reports as a timeout.
            String result = null;
            try {

                UserSharedPreferences userSharedPreferences = UserSharedPreferences.getInstance(Payment_Activity.this);

                JSONObject jsonObject = new JSONObject();
                // accumulate on a fresh object acts like put for each new key, so the body is a
                // flat object holding customerId and bookingId.
                jsonObject.accumulate("customerId", userSharedPreferences.getData("customerId"));
                jsonObject.accumulate("bookingId", bookingData.getBookingId());

                RequestBody body = RequestBody.create(JSON, jsonObject.toString());

                Request request = new Request.Builder()
                        .url(url)
                        .header("Authorization", "Bearer " + userSharedPreferences.getData("gguardToken"))
                        .post(body)
                        .build();
                Response response = client.newCall(request).execute();
                // The body is read whatever the HTTP status, so an error page from the server also
                // reaches onPostExecute as text.
                result = response.body().string();

            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return result;
        }
    }

    /**
     * Sends the nonce to charge the booking, then turns the reply's data object into an
     * UpcomingBookingData for the success screen.
     */
    private class transactionHttp extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            simpleArcDialog.show();
            // Not cancelable, so the user cannot dismiss the loader and act on the screen while
            // the charge is pending.
            simpleArcDialog.setCancelable(false);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            System.out.println(s);

            if (s == null) {
                Toast.makeText(Payment_Activity.this, "Connection timeout", Toast.LENGTH_SHORT).show();
            }
            // The loader is dismissed before any parsing, so it closes on every reply, null
            // included.
            simpleArcDialog.dismiss();

            // status and message live outside the try so the catch can tell whether the server
            // accepted the payment before parsing failed.
            boolean status = false;
            String message = "";
            try {
                JSONObject jsonObject = new JSONObject(s);
                status = jsonObject.getBoolean("status");
                message = jsonObject.getString("message");

                if (status) {

                    // All of the fields below are required: a missing key throws, and the catch
                    // below then reports the payment and closes this screen without the summary.
                    JSONObject data = jsonObject.getJSONObject("data");
                    UpcomingBookingData upcomingBookingData = new UpcomingBookingData();
                    JSONArray jsonArray = data.getJSONArray("branchDetail");
                    List<BranchData> branchDataList = new ArrayList<>();

                    // One BranchData per entry of branchDetail; an empty array gives an empty
                    // branch list on the success screen.
                    for (int x = 0; x < jsonArray.length(); x++) {
                        BranchData branchData = new BranchData();
                        JSONObject transactionObject = jsonArray.getJSONObject(x);
                        branchData.setBranchId(transactionObject.getString("branchId"));
                        branchData.setBranchName(transactionObject.getString("branchName"));
                        branchData.setBranchCity(transactionObject.getString("branchCity"));
                        branchData.setBranchState(transactionObject.getString("branchState"));
                        branchData.setBranchAddress(transactionObject.getString("branchAddress"));
                        branchData.setBranchPostalCode(transactionObject.getString("branchPostalCode"));
                        branchData.setBranchLatitude(transactionObject.getString("branchLatitude"));
                        // The longitude key is spelled with a lower-case l, and the reply must use
                        // that exact spelling.
                        branchData.setBranchLongitude(transactionObject.getString("branchlongitude"));
                        branchData.setBranchOfficeNo(transactionObject.getString("branchOfficeNo"));
                        branchData.setBranchMobileNo(transactionObject.getString("branchMobileNo"));
                        branchData.setBranchType(transactionObject.getString("branchType"));
                        JSONArray productArray = transactionObject.getJSONArray("product");
                        List<String> productList = new ArrayList<>();

                        for (int y = 0; y < productArray.length(); y++) {
                            // Products are kept as plain strings in the order the server lists
                            // them.
                            productList.add(productArray.getString(y));
                        }
                        branchData.setProduct(productList);
                        branchData.setExecutiveName(transactionObject.getString("executiveName"));
                        branchData.setBranchRating(transactionObject.getInt("branchRating"));
                        branchData.setReviewsCount(transactionObject.getInt("reviewsCount"));

                        List<String> imageList = new ArrayList<>();
                        JSONArray fileArray = transactionObject.getJSONArray("imageList");

                        for (int f = 0; f < fileArray.length(); f++) {
                            // Example: branchId "7" and file "a.jpg" give the uploads base address
                            // followed by "branch/7/a.jpg".
                            String url = getResources().getString(R.string.uploads_base_address) + "branch/" + branchData.getBranchId() + "/" + fileArray.getString(f);
                            imageList.add(url);
                        }
                        branchData.setImageList(imageList);
                        branchDataList.add(branchData);
                    }
                    upcomingBookingData.setBranchDataList(branchDataList);
                    // These figures are copied as strings, with no arithmetic; the success screen
                    // shows them as the server computed them.
                    upcomingBookingData.setBookingDate(data.getString("bookingDate"));
                    upcomingBookingData.setTotalCostPrice(data.getString("totalCostPrice"));
                    upcomingBookingData.setBookingMadeOn(data.getString("bookingMadeOn"));
                    upcomingBookingData.setBookingId(data.getString("bookingId"));
                    upcomingBookingData.setDiscount(data.getString("discount"));
                    upcomingBookingData.setGst(data.getString("gst"));
                    upcomingBookingData.setPriceAfterDiscount(data.getString("priceAfterDiscount"));
                    upcomingBookingData.setCostPricePayable(data.getString("costPricePayable"));
                    upcomingBookingData.setCostPriceDue(data.getString("costPriceDue"));

                    JSONObject serviceDataObject = data.getJSONObject("serviceData");
                    upcomingBookingData.setCarBrand(serviceDataObject.getString("carBrand"));
                    upcomingBookingData.setCarModel(serviceDataObject.getString("carModel"));
                    upcomingBookingData.setPackageName(serviceDataObject.getString("packageName"));

                    Intent intent = new Intent(Payment_Activity.this, Booking_Success_Activity.class);
                    intent.putExtra("successData", upcomingBookingData);
                    intent.putExtra("fromPayment", true);
                    // NEW_TASK with CLEAR_TASK drops every activity in the current task, so Back
                    // from the success screen cannot return here or to earlier booking screens.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();

                } else {
                    // A refused payment shows the server's message and keeps the screen open, so
                    // the user can edit the card and submit again.
                    Toast.makeText(Payment_Activity.this, message, Toast.LENGTH_SHORT).show();
                }

            } catch (Exception ex) {
                ex.printStackTrace();
                // The server took the payment: say so and close, so Back cannot cancel the booking.
                if (status) {
                    Toast.makeText(Payment_Activity.this, message, Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        }

        @Override
        protected String doInBackground(String... params) {
            final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            OkHttpClient client = new OkHttpClient();
            String url = getResources().getString(R.string.base_address) + getResources().getString(R.string.doTransaction_webservice);
            // Stays null on any network failure, which onPostExecute reports as a timeout.
            String result = null;

            try {

                UserSharedPreferences userSharedPreferences = UserSharedPreferences.getInstance(Payment_Activity.this);

                JSONObject jsonObject = new JSONObject();
                // The body holds customerId, bookingId and the nonce, which the server uses to
                // take the charge for that booking.
                jsonObject.accumulate("customerId", userSharedPreferences.getData("customerId"));
                jsonObject.accumulate("bookingId", bookingData.getBookingId());
                jsonObject.accumulate("transactionNonce", nonce);

                RequestBody body = RequestBody.create(JSON, jsonObject.toString());

                Request request = new Request.Builder()
                        .url(url)
                        .header("Authorization", "Bearer " + userSharedPreferences.getData("gguardToken"))
                        .post(body)
                        .build();
                Response response = client.newCall(request).execute();
                // The body is read regardless of HTTP status; only a failed call leaves result
                // null.
                result = response.body().string();

            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return result;
        }
    }
}
