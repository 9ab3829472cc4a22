/*
 * Collects a new user's name, car brand, model and plate number, verifies a phone number through
 * the Firebase UI phone sign-in screen, and then posts everything to a registration web service.
 * On success it stores the returned token and customer id and opens the home page. Facebook login
 * can prefill the form: a Graph request fetches profile fields, and this same activity is
 * relaunched with the filled UserRegistrationData as an extra, which hides the Facebook option.
 * Brand and model choices come from a vehicle web service loaded during creation into brandHeader
 * and vehicleHM. Picking a brand rebuilds the model list, and picking a model records it.
 */
package com.sybenix.gguard;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sybenix.gguard.Adapter.BrandSelectionAdapter;
import com.sybenix.gguard.Adapter.ModelSelectionAdapter;
import com.sybenix.gguard.Data.UserData;
import com.sybenix.gguard.Data.UserMobileData;
import com.sybenix.gguard.Data.UserRegistrationData;
import com.sybenix.gguard.Interface.ClickListener;
import com.sybenix.gguard.Interface.ClickListener2;
import com.sybenix.gguard.Interface.DigitsListener;
import com.sybenix.gguard.Utilities.HideSoftKeyboard;
import com.sybenix.gguard.Utilities.SetListViewHeight;
import com.sybenix.gguard.Utilities.UserSharedPreferences;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.firebase.ui.auth.AuthUI;
import com.firebase.ui.auth.IdpResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as the listener handed to both selection adapters and registered on the application
 * object, so item taps and the success callback all come back into this activity.
 */
public class Register_Activity extends AppCompatActivity implements DigitsListener, ClickListener, ClickListener2 {

    /**
     * Marks the Firebase UI sign-in result in onActivityResult; results with any other request
     * code go to the Facebook callback manager.
     */
    private static final int RC_SIGN_IN = 123;
    Button facebookButton;
    LinearLayout orDivider;
    /**
     * Holds the form values for the whole flow and is read by registerHttp; it is replaced by the
     * parcelable extra when the activity is relaunched after Facebook login.
     */
    UserRegistrationData registrationData;
    EditText fullNameEditText;
    TextView brandTextView, modelTextView;
    EditText plateNumber;

    /**
     * Whether the brand and model lists are open; each screen, including the copy relaunched after
     * Facebook login, starts with both closed.
     */
    private boolean brandFlag = false;
    private boolean modelFlag = false;
    ListView brandLV, modelLV;

    BrandSelectionAdapter bAdapter;
    ModelSelectionAdapter mAdapter;

    /**
     * Maps each brand name to its model names; filled once by getVehicleHttp and read through
     * getVehicleModel when a brand is picked.
     */
    HashMap<String, List<String>> vehicleHM = new HashMap<>();
    /**
     * Brand names in server order; bAdapter is built over this same list instance while it is
     * still empty, and getVehicleHttp later adds to it.
     */
    List<String> brandHeader = new ArrayList<>();

    LoginManager loginManager;
    CallbackManager callbackManager;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RC_SIGN_IN) {

            IdpResponse response = IdpResponse.fromResultIntent(data);

            // Successfully signed in
            if (resultCode == RESULT_OK) {

                // The verified number is split at a fixed index, so the first three characters
                // become the country code and the rest the national number, e.g. "+60123456789"
                // gives "+60" and "123456789".
                UserMobileData.mobileCountryCode = response.getPhoneNumber().substring(0, 3);
                UserMobileData.mobileNumber = response.getPhoneNumber().substring(3);

                // Registration starts only after phone verification succeeds; doInBackground reads
                // the number from the UserMobileData statics set just above.
                new registerHttp().execute();

            } else {
                // Sign in failed

                // User pressed back button
                if (response == null) {
                    Toast.makeText(this, getResources().getString(R.string.sign_in_cancelled), Toast.LENGTH_SHORT).show();
                    // No network
                } else if (response.getErrorCode() == 10) {
                    Toast.makeText(this, getResources().getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                    // Unknown error
                } else if (response.getErrorCode() == 20) {
                    Toast.makeText(this, getResources().getString(R.string.unknown_error), Toast.LENGTH_SHORT).show();
                }
            }

        } else {
            // for facebook activity result call back manager
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The SDK is initialized before the callback manager and LoginManager are created further
        // down.
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(getApplication());

        ((GGuard) getApplication()).setListener(this);

        setContentView(R.layout.activity_register_);
        HideSoftKeyboard.setupUI(findViewById(R.id.activity_register_), Register_Activity.this);

        // get support action bar
        ActionBar actionBar = getSupportActionBar();

        // set action bar view
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.title_register);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);


        // Starts from empty data, which the extra check below may replace.
        registrationData = new UserRegistrationData();

        facebookButton = findViewById(R.id.register_facebook);
        callbackManager = CallbackManager.Factory.create();
        loginManager = LoginManager.getInstance();

        orDivider = findViewById(R.id.register_or);

        brandTextView = findViewById(R.id.register_carBrand);
        modelTextView = findViewById(R.id.register_carModel);

        fullNameEditText = findViewById(R.id.register_fullName);
        plateNumber = findViewById(R.id.register_plateNumber);

        brandLV = findViewById(R.id.register_carBrand_ListView);
        bAdapter = new BrandSelectionAdapter(Register_Activity.this, R.layout.list_item, brandHeader, Register_Activity.this);
        brandLV.setAdapter(bAdapter);
        // The height is set here while the list is empty and set again once getVehicleHttp has
        // filled it.
        SetListViewHeight.setListViewHeightBasedOnChildren(brandLV);
        modelLV = findViewById(R.id.register_carModel_ListView);

        Button digitsButton = findViewById(R.id.register_digitsButton);

        // Present only on the copy launched after Facebook login; the restored data keeps the
        // Facebook id and email, which registration then sends.
        if (getIntent().hasExtra("registerData")) {
            facebookButton.setVisibility(View.GONE);
            orDivider.setVisibility(View.GONE);
            registrationData = getIntent().getExtras().getParcelable("registerData");
            fullNameEditText.setText(registrationData.getFullName());
        }

        // Loads brands and models asynchronously; until the task ends, the brand list stays empty.
        new getVehicleHttp().execute();

        digitsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The name is copied into registrationData only when valid, and before the car
                // checks run, so a later car error still keeps it.
                if (validateName()) {
                    registrationData.setFullName(fullNameEditText.getText().toString());
                    // The sign-in flow starts only when the car selection is valid.
                    if (validateCarSelection()) {
                        Bundle params = new Bundle();
                        // Presets the phone-verification screen to the "my" country.
                        params.putString("extra_country_code", "my");

                        AuthUI.IdpConfig phoneConfigWithDefaultCountryAndNationalNumber =
                                new AuthUI.IdpConfig.Builder(AuthUI.PHONE_VERIFICATION_PROVIDER)
                                        .setParams(params)
                                        .build();

                        // The outcome returns to onActivityResult under RC_SIGN_IN.
                        startActivityForResult(
                                AuthUI.getInstance()
                                        .createSignInIntentBuilder()
                                        .setTheme(R.style.GGuardFirebaseTheme)
                                        .setLogo(R.mipmap.gguard_launcher)
                                        .setAvailableProviders(
                                                Arrays.asList(phoneConfigWithDefaultCountryAndNationalNumber))
                                        .build(),
                                RC_SIGN_IN);

                    }
                }
            }
        });


        facebookButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // The login result arrives through onActivityResult, which forwards it to
                // callbackManager and so to the callback registered below.
                loginManager.logInWithReadPermissions(Register_Activity.this, Arrays.asList("email", "public_profile"));

            }
        });

        loginManager.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // Handle success
                GraphRequest graphRequest = GraphRequest.newMeRequest(loginResult.getAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject jsonObject, GraphResponse response) {

                                try {

                                    // Email is optional and is checked on the response's own
                                    // object, but name, first_name and last_name use getString,
                                    // which throws when a key is absent; the catch then skips the
                                    // relaunch.
                                    if (response.getJSONObject().has("email")) {
                                        registrationData.setEmail(jsonObject.getString("email"));
                                    }
                                    registrationData.setFullName(jsonObject.getString("name"));
                                    registrationData.setFacebookId(AccessToken.getCurrentAccessToken().getUserId());
                                    registrationData.setFirstName(jsonObject.getString("first_name"));
                                    registrationData.setLastName(jsonObject.getString("last_name"));

                                    // Opens a new instance of this activity carrying the filled
                                    // data; this instance is not finished, so it stays beneath it.
                                    Intent intent = new Intent(Register_Activity.this, Register_Activity.class);
                                    intent.putExtra("registerData", registrationData);

                                    startActivity(intent);

                                    Log.d("facebook", registrationData.getFacebookId() + " " + registrationData.getFirstName() +
                                            " " + registrationData.getLastName());

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                Bundle parameters = new Bundle();
                parameters.putString("fields", "id,name,email,first_name,last_name");
                graphRequest.setParameters(parameters);
                graphRequest.executeAsync();

            }

            @Override
            public void onCancel() {
                // Handle cancellations
            }

            @Override
            public void onError(FacebookException exception) {
                // Handle error
                System.out.println(exception.getCause());
            }
        });

        brandTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each tap flips the list between shown and gone; itemlistener also closes it and
                // resets the flag, so the next tap opens it again.
                if (!brandFlag) {
                    brandLV.setVisibility(View.VISIBLE);

                    brandFlag = true;
                } else {
                    brandLV.setVisibility(View.GONE);

                    brandFlag = false;
                }
            }
        });

        modelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Before any brand is picked, modelLV has no adapter, so opening it shows nothing.
                if (!modelFlag) {
                    modelLV.setVisibility(View.VISIBLE);

                    modelFlag = true;
                } else {
                    modelLV.setVisibility(View.GONE);

                    modelFlag = false;
                }
            }
        });
    }// end oncreate

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including the up arrow enabled in onCreate, closes the screen.
        finish();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSuccessListener(boolean success) {

        // A false result is ignored; only true starts registration.
        if (success) {

            new registerHttp().execute();

        }

    }

    /**
     * Posts the collected data to the register web service off the UI thread and handles the JSON
     * reply on the UI thread.
     */
    private class registerHttp extends AsyncTask<String, Void, String> {

        /**
         * Created with each task, so every execution shows and dismisses its own dialog.
         */
        ProgressDialog progressDialog = new ProgressDialog(Register_Activity.this);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
            Log.d("carBrand",registrationData.getCarBrand()+" "+registrationData.getCarModel()+" "+registrationData.getCarPlateNumber());
        }

        @Override
        protected void onPostExecute(String jsonResponse) {
            super.onPostExecute(jsonResponse);

            System.out.println(jsonResponse);

            progressDialog.dismiss();
            // A network failure in doInBackground returns null, which shows the toast; parsing it
            // then fails and is caught below.
            if (jsonResponse == null)
                Toast.makeText(Register_Activity.this, "Connection timeout", Toast.LENGTH_SHORT).show();

            try {

                JSONObject jsonObject = new JSONObject(jsonResponse);

                // status, message and isSignupActive are all required; a missing key throws into
                // the catch, and nothing is saved.
                boolean status = jsonObject.getBoolean("status");
                String msg = jsonObject.getString("message");
                boolean isSignUpActive = jsonObject.getBoolean("isSignupActive");

                if (status) {

                    // Saved under "gguardToken", the key the splash screen checks to skip straight
                    // to the home page.
                    String gguardToken = jsonObject.getString("token");

                    UserSharedPreferences userSharedPreferences = UserSharedPreferences.getInstance(Register_Activity.this);

                    userSharedPreferences.saveData("gguardToken", gguardToken);

                    JSONObject jsonData = jsonObject.getJSONObject("data");

                    UserData userData = new UserData();

                    userData.setCustomerId(jsonData.getString("customerId"));

                    userSharedPreferences.saveData("customerId", userData.getCustomerId());

                    userData.setCustomerFullName(jsonData.getString("customerFullName"));
                    userData.setCustomerProfileImage(jsonData.getString("customerProfileImage"));
                    userData.setCustomerMobileCountryCode(jsonData.getString("mobileCountryCode"));
                    userData.setCustomerMobileNumber(jsonData.getString("customerMobileNumber"));
                    userData.setCustomerStatus(jsonData.getString("customerStatus"));

                    // When isSignupActive is false, the token and customer id are still saved, but
                    // the screen stays open with no message.
                    if (isSignUpActive) {

                        Intent i = new Intent(Register_Activity.this, MainActivity.class);
                        // NEW_TASK with CLEAR_TASK removes this and the earlier screens, so back
                        // does not return to registration.
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        i.putExtra("fragment", "homepage");

                        userSharedPreferences.saveData("fullName", userData.getCustomerFullName());
                        userSharedPreferences.saveData("profilePic", userData.getCustomerProfileImage());

                        startActivity(i);
                    }

                } else {

                    Toast.makeText(Register_Activity.this, msg, Toast.LENGTH_SHORT).show();

                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        protected String doInBackground(String... strings) {

            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            OkHttpClient client = new OkHttpClient();
            String url = getResources().getString(R.string.base_address) + getResources().getString(R.string.register_webservice);
            String json = null;

            try {
                JSONObject jsonObject = new JSONObject();
                // Each key is accumulated once on a new object, so each ends up holding a single
                // value rather than an array.
                jsonObject.accumulate("customerFacebookId", registrationData.getFacebookId());
                jsonObject.accumulate("mobileCountryCode", UserMobileData.mobileCountryCode);
                jsonObject.accumulate("customerMobileNumber", UserMobileData.mobileNumber);
                jsonObject.accumulate("customerFullName", registrationData.getFullName());
                jsonObject.accumulate("carBrand", registrationData.getCarBrand());
                jsonObject.accumulate("carModel", registrationData.getCarModel());
                jsonObject.accumulate("carNumberPlate", registrationData.getCarPlateNumber());
                jsonObject.accumulate("deviceToken", "");
                jsonObject.accumulate("platformType", registrationData.getPlatformType());
                jsonObject.accumulate("platformVersion", registrationData.getPlatformVersion());
                jsonObject.accumulate("appVersion", registrationData.getAppVersion(Register_Activity.this));
                jsonObject.accumulate("deviceModel", registrationData.getDeviceModel());

                RequestBody body = RequestBody.create(JSON, jsonObject.toString());

                Request request = new Request.Builder()
                        .url(url)
                        .post(body)
                        .build();

                Response response = client.newCall(request).execute();

                // The body is read whatever the HTTP status; any exception leaves json null for
                // onPostExecute.
                json = response.body().string();

            } catch (Exception e) {
                e.printStackTrace();
            }

            return json;
        }
    }


    /**
     * Both checks always run, and the second one's error replaces the first's, so an empty field
     * shows "Invalid name format", "Ali" shows the same, and "Ali Bakar" passes and clears the
     * error.
     */
    private boolean validateName() {

        boolean valid = true;

        String fullName = fullNameEditText.getText().toString();

        if (fullName.isEmpty()) {
            fullNameEditText.setError("Name field cannot be empty");
            valid = false;
        } else {
            fullNameEditText.setError(null);
        }

        if (!fullName.contains(" ")) {
            fullNameEditText.setError("Invalid name format");
            valid = false;

        } else {
            fullNameEditText.setError(null);
        }

        return valid;
    }

    private boolean validateCarSelection() {

        boolean valid = true;
        // The plate is stored before the checks, so registerHttp sends whatever was typed even
        // when validation fails.
        registrationData.setCarPlateNumber(plateNumber.getText().toString());

        // The car is rejected when its brand or its model is empty.
        if (registrationData.getCarBrand().equals("") || registrationData.getCarModel().equals("")) {
            Toast.makeText(this, "Please choose your car", Toast.LENGTH_SHORT).show();
            valid = false;
        }
        // Runs even when the car check already failed, so both toasts can appear for one tap.
        if (registrationData.getCarPlateNumber().equals("")) {
            Toast.makeText(this, "Please enter your plate number", Toast.LENGTH_SHORT).show();
            valid = false;
        }

        return valid;

    }

    /**
     * Records the brand, closes the brand list, clears any previous model and opens the model list
     * filled with that brand's models.
     */
    @Override
    public void itemlistener(int position) {

        registrationData.setCarBrand(brandHeader.get(position));
        brandTextView.setText(registrationData.getCarBrand());

        brandFlag = false;
        brandLV.setVisibility(View.GONE);

        modelTextView.setText("CAR MODEL");
        // Clearing the model makes validateCarSelection reject the form until a model of the new
        // brand is chosen.
        registrationData.setCarModel("");
        modelFlag = true;
        modelLV.setVisibility(View.VISIBLE);

        mAdapter = new ModelSelectionAdapter(Register_Activity.this, R.layout.list_item,
                getVehicleModel(brandHeader.get(position)), Register_Activity.this);

        modelLV.setAdapter(mAdapter);
        SetListViewHeight.setListViewHeightBasedOnChildren(modelLV);
    }

    private List<String> getVehicleModel(String brandName) {

        // Returns the very list stored in vehicleHM, or null for a brand that has no entry.
        return vehicleHM.get(brandName);
    }

    @Override
    public void itemListener2(String item) {
        // Closing the list and resetting modelFlag means the next tap on the model label reopens
        // it.
        registrationData.setCarModel(item);
        modelTextView.setText(item);

        modelFlag = false;
        modelLV.setVisibility(View.GONE);
    }

    /**
     * Fetches the vehicle catalogue with a GET and fills brandHeader and vehicleHM on the UI
     * thread.
     */
    private class getVehicleHttp extends AsyncTask<String, Void, String> {

        @Override
        protected void onPostExecute(String data) {
            super.onPostExecute(data);
            System.out.println(data);
            if (data == null)
                Toast.makeText(Register_Activity.this, "Connection timeout", Toast.LENGTH_SHORT).show();

            try {

                // Expects {"data":[{"brandName":..,"brandModel":[..]}]}; a parse error partway
                // keeps the brands added so far, but skips the refresh below.
                JSONObject jsonObject = new JSONObject(data);
                JSONArray jsonArray = jsonObject.getJSONArray("data");

                for (int i = 0; i < jsonArray.length(); i++) {

                    JSONObject vehicleObj = jsonArray.getJSONObject(i);
                    String brandName = vehicleObj.getString("brandName");

                    brandHeader.add(brandName);
                    System.out.println(brandHeader.get(i));

                    List<String> modelName = new ArrayList<>();

                    // getting model array
                    JSONArray modelArray = vehicleObj.getJSONArray("brandModel");

                    for (int j = 0; j < modelArray.length(); j++) {

                        String model = modelArray.getString(j);
                        modelName.add(model);


                    }
                    // A brand name repeated by the server is added to brandHeader twice, while the
                    // map keeps only the later model list.
                    vehicleHM.put(brandName, modelName);


                }

                // Shows the brands now in the shared list and resizes the list view to fit them.
                bAdapter.notifyDataSetChanged();
                SetListViewHeight.setListViewHeightBasedOnChildren(brandLV);

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        protected String doInBackground(String... params) {

            OkHttpClient okHttpClient = new OkHttpClient();
            String url = getResources().getString(R.string.base_address) + getResources().getString(R.string.getVehicle_webservice);
            // Stays null when the request fails, and onPostExecute then shows the timeout message
            // and leaves both lists empty.
            String getResAsSt = null;

            try {

                Request request = new Request.Builder()
                        .url(url)
                        .get()
                        .build();

                Response response = okHttpClient.newCall(request).execute();
                getResAsSt = response.body().string();

            } catch (Exception e) {
                e.printStackTrace();
            }

            return getResAsSt;
        }
    }

}
