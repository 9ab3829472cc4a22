/*
 * Lets the user pick a car brand and model from lists loaded from a web service, type a plate
 * number, and then add, update or delete that car on the server. onCreate starts getVehicleHttp,
 * which fills brandHeader and vehicleHM from the response. Tapping a brand (itemlistener) rebuilds
 * the model list from vehicleHM, and tapping a model (itemListener2) sets carModel. Submit sends
 * carBrand, carModel and the plate through the add task or, when a carDetail extra was passed in,
 * through the update task. Each write task posts JSON with the stored customer id and bearer
 * token, and on a true status opens MainActivity with the profile extra.
 */
package com.sybenix.gguard;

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
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.sybenix.gguard.Adapter.BrandSelectionAdapter;
import com.sybenix.gguard.Adapter.ModelSelectionAdapter;
import com.sybenix.gguard.Data.UserCarDetail;
import com.sybenix.gguard.Interface.ClickListener;
import com.sybenix.gguard.Interface.ClickListener2;
import com.sybenix.gguard.Utilities.SetListViewHeight;
import com.sybenix.gguard.Utilities.UserSharedPreferences;

import java.util.ArrayList;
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
 * The brand and model adapters are built with this activity as their listener, so row taps come
 * back through itemlistener (brand position) and itemListener2 (model text).
 */
public class Vehicle_Detail_Activity extends AppCompatActivity implements ClickListener, ClickListener2 {

    /**
     * Maps each brand name to its model names as parsed in getVehicleHttp; a brand name repeated
     * in the response keeps the later model list but is added to brandHeader twice.
     */
    HashMap<String, List<String>> vehicleHM = new HashMap<>();
    ListView brandLV, modelLV;
    TextView brandTextView, modelTextView;
    Button submitButton, deleteButton;
    /**
     * Whether each list is open; both start closed on every new screen. Each tap on the matching
     * text view flips it.
     */
    private boolean brandFlag = false, modelFlag = false;
    /**
     * Brand names in response order; itemlistener reads this list at the tapped position, so it
     * must stay in the same order as the adapter's rows.
     */
    List<String> brandHeader = new ArrayList<>();
    BrandSelectionAdapter bAdapter;
    ModelSelectionAdapter mAdapter;
    /**
     * An empty string means nothing is chosen, which the submit check rejects; picking a new brand
     * resets carModel to empty.
     */
    String carBrand = "", carModel = "";
    EditText carPlateNumberEditText;
    /**
     * Set only when the screen is opened with extras; the update and delete tasks read its
     * carDetailId.
     */
    UserCarDetail carDetail;
    /**
     * True in edit mode, where submit runs the update task instead of the add task.
     */
    boolean updateCar = false;
    ProgressBar progressBar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle__detail);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        progressBar = findViewById(R.id.vehicle_detail_progressBar);
        submitButton = findViewById(R.id.vehicle_detail_submitButton);
        deleteButton = findViewById(R.id.vehicle_detail_deleteButton);
        brandTextView = findViewById(R.id.vehicle_detail_carBrand);
        modelTextView = findViewById(R.id.vehicle_detail_carModel);
        carPlateNumberEditText = findViewById(R.id.vehicle_detail_plateNumber);
        brandLV = findViewById(R.id.carBrand_ListView);
        modelLV = findViewById(R.id.carModel_ListView);

        //Brand listview bound here, so loaded brands only need adding to brandHeader
        bAdapter = new BrandSelectionAdapter(this, R.layout.list_item, brandHeader, this);
        brandLV.setAdapter(bAdapter);
        // Sized here while brandHeader is still empty; getVehicleHttp resizes the list again after
        // adding the loaded brands.
        SetListViewHeight.setListViewHeightBasedOnChildren(brandLV);

        //get data variable from previous intent
        if(getIntent().getExtras() != null){
            carDetail = getIntent().getExtras().getParcelable("carDetail");
            carBrand = carDetail.getCarBrand();
            carModel = carDetail.getCarModel();
            brandTextView.setText(carBrand);
            modelTextView.setText(carModel);
            updateCar = true;
            carPlateNumberEditText.setText(carDetail.getCarPlate());
            deleteButton.setVisibility(View.VISIBLE);
        }else{
            deleteButton.setVisibility(View.GONE);
        }

        // Runs in the background, so both lists stay empty until its onPostExecute adds the
        // catalogue.
        new getVehicleHttp().execute();

        brandTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!brandFlag) {
                    brandLV.setVisibility(View.VISIBLE);
                    brandFlag = true;
                }else{
                    brandLV.setVisibility(View.GONE);
                    brandFlag = false;
                }
            }
        });

        modelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!modelFlag) {
                    modelLV.setVisibility(View.VISIBLE);
                    modelFlag = true;
                }else{
                    modelLV.setVisibility(View.GONE);
                    modelFlag = false;
                }
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Brand and model are checked before the plate; the plate check only tests for
                // zero length, so a plate of spaces passes.
                if(carBrand.equals("") || carModel.equals("") ){
                    Toast.makeText(Vehicle_Detail_Activity.this, "Please select car brand and model", Toast.LENGTH_SHORT).show();
                }else if(carPlateNumberEditText.getText().length() == 0){
                    Toast.makeText(Vehicle_Detail_Activity.this, "Please enter valid plate number", Toast.LENGTH_SHORT).show();
                }else{
                    // The add task disables this button until it finishes, so a second tap sends no
                    // second car.
                    if(!updateCar) {
                        new addCarDetailHttp().execute();
                    }else{
                        new updateCarDetailHttp().execute();
                    }
                }
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new deleteCarDetailHttp().execute();
            }
        });
    }
    /**
     * Every menu item, including the up arrow enabled in onCreate, closes this screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void itemlistener(int position) {
        // Picking a brand collapses the brand list, drops the old model so one from another brand
        // cannot be submitted, and opens a model list for the new brand. For example, with
        // brandHeader [A, B, C], position 2 sets carBrand to C and lists vehicleHM.get("C").
        Log.d("brandd", brandHeader.get(position));
        carBrand = brandHeader.get(position);
        brandTextView.setText(carBrand);

        //Collapse brand listview
        brandFlag = false;
        brandLV.setVisibility(View.GONE);

        //Set car model listview
        modelTextView.setText("CAR MODEL");
        carModel = "";
        // Set to true to match the list now shown, so the next tap on the model text view closes
        // it.
        modelFlag = true;
        modelLV.setVisibility(View.VISIBLE);
        mAdapter = new ModelSelectionAdapter(this, R.layout.list_item, getVehicleModel(brandHeader.get(position)), this);
        modelLV.setAdapter(mAdapter);
        SetListViewHeight.setListViewHeightBasedOnChildren(modelLV);
    }
    /**
     * HashMap.get gives null for a brand not in the map, such as an edited car's brand that the
     * loaded catalogue does not list.
     */
    private List<String> getVehicleModel(String brand){
        return vehicleHM.get(brand);
    }
    @Override
    public void itemListener2(String item) {
        // Receives the model text itself rather than a position, so no lookup into vehicleHM is
        // needed.
        carModel = item;
        modelTextView.setText(item);
        modelFlag = false;
        modelLV.setVisibility(View.GONE);
    }
    /**
     * Posts the customer id and carDetailId to the delete endpoint; it reads carDetail, which is
     * set only in edit mode, the only mode where the delete button is visible.
     */
    private class deleteCarDetailHttp extends AsyncTask<String, Void, String>{
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            System.out.println(s);
            progressBar.setVisibility(View.GONE);
            // Null means the call failed and shows the timeout message; a reply that cannot be
            // parsed leaves the screen with no message; only a true status moves on.
            if(s!=null){
                // A refused delete shows the server's message and keeps this screen.
                try{
                    JSONObject json = new JSONObject(s);
                    if(!json.getBoolean("status")){
                        Toast.makeText(Vehicle_Detail_Activity.this, json.getString("message"), Toast.LENGTH_SHORT).show();
                        return;
                    }
                }catch(Exception e){
                    e.printStackTrace();
                    return;
                }
                // FLAG_ACTIVITY_CLEAR_TOP closes the activities above an existing MainActivity,
                // this one included, instead of stacking a new copy on top.
                Intent profileIntent = new Intent(Vehicle_Detail_Activity.this, MainActivity.class);
                profileIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                profileIntent.putExtra("fragment", "profile");
                startActivity(profileIntent);
            }else{
                Toast.makeText(Vehicle_Detail_Activity.this, "Connection timeout", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            // A new client is built for each call; none is shared between the tasks.
            OkHttpClient okHttpClient = new OkHttpClient();
            String url = getResources().getString(R.string.base_address)+getResources().getString(R.string.deleteVehicle_webservice);
            // Any exception during the call leaves this null, and onPostExecute shows the timeout
            // message.
            String jsonResponse = null;
            try{
                // Customer id and token both come from UserSharedPreferences; the Authorization
                // header is "Bearer " followed by the stored token.
                UserSharedPreferences userData = UserSharedPreferences.getInstance(Vehicle_Detail_Activity.this);
                JSONObject json = new JSONObject();
                json.accumulate("customerId", userData.getData("customerId"));
                json.accumulate("carDetailId", carDetail.getCarDetailId());

                RequestBody body = RequestBody.create(JSON, json.toString());
                Request request = new Request.Builder()
                        .url(url)
                        .header("Authorization", "Bearer "+userData.getData("gguardToken"))
                        .post(body)
                        .build();

                // execute() blocks until the reply arrives, which is allowed here because
                // doInBackground runs off the main thread; the body is read whatever the HTTP
                // status, so an error reply with a JSON body still reaches onPostExecute.
                Response response = okHttpClient.newCall(request).execute();
                jsonResponse = response.body().string();
            }catch (Exception e){
                e.printStackTrace();
            }

            return jsonResponse;
        }
    }
    private class addCarDetailHttp extends AsyncTask<String, Void, String>{
        /**
         * Read when the task is constructed on the main thread in the submit handler, so
         * doInBackground never touches the EditText; carBrand and carModel, by contrast, are read
         * from the fields later in doInBackground.
         */
        String plateNumber = carPlateNumberEditText.getText().toString();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
            submitButton.setEnabled(false);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            System.out.println(s);
            progressBar.setVisibility(View.GONE);
            // Re-enabled before the reply is handled, so after a refused or failed add the user
            // can submit again.
            submitButton.setEnabled(true);
            if(s==null){
                Toast.makeText(Vehicle_Detail_Activity.this, "Connection timeout", Toast.LENGTH_SHORT).show();
            }
            // Expects both "status" and "message" keys; if either is missing the exception is
            // caught and printed, and the screen stays as it is with no message.
            try{
                JSONObject json = new JSONObject(s);
                boolean status = json.getBoolean("status");
                String message = json.getString("message");
                if(!status){
                    Toast.makeText(Vehicle_Detail_Activity.this, message, Toast.LENGTH_SHORT).show();
                }else{
                    Intent profileIntent = new Intent(Vehicle_Detail_Activity.this, MainActivity.class);
                    profileIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    profileIntent.putExtra("fragment", "profile");
                    startActivity(profileIntent);
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            OkHttpClient okHttpClient = new OkHttpClient();
            String url = getResources().getString(R.string.base_address)+getResources().getString(R.string.addVehicle_webservice);
            String jsonResponse = null;
            try{
                UserSharedPreferences userData = UserSharedPreferences.getInstance(Vehicle_Detail_Activity.this);
                JSONObject json = new JSONObject();
                // Body sent for a new car: customerId, carBrand, carModel and carNumberPlate; the
                // server is expected to assign the car's id.
                json.accumulate("customerId", userData.getData("customerId"));
                json.accumulate("carBrand", carBrand);
                json.accumulate("carModel", carModel);
                json.accumulate("carNumberPlate", plateNumber);

                RequestBody body = RequestBody.create(JSON, json.toString());
                Request request = new Request.Builder()
                        .url(url)
                        .header("Authorization", "Bearer "+userData.getData("gguardToken"))
                        .post(body)
                        .build();

                Response response = okHttpClient.newCall(request).execute();
                jsonResponse = response.body().string();
            }catch (Exception e){
                e.printStackTrace();
            }

            return jsonResponse;
        }
    }
    /**
     * Same flow as the add task, with two differences: it also sends the existing carDetailId, and
     * it leaves the submit button enabled while it runs.
     */
    private class updateCarDetailHttp extends AsyncTask<String, Void, String>{
        String plateNumber = carPlateNumberEditText.getText().toString();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            System.out.println(s);
            progressBar.setVisibility(View.GONE);
            if(s==null){
                Toast.makeText(Vehicle_Detail_Activity.this, "Connection timeout", Toast.LENGTH_SHORT).show();
            }
            try{
                JSONObject json = new JSONObject(s);
                boolean status = json.getBoolean("status");
                String message = json.getString("message");
                if(!status){
                    Toast.makeText(Vehicle_Detail_Activity.this, message, Toast.LENGTH_SHORT).show();
                }else{
                    Intent profileIntent = new Intent(Vehicle_Detail_Activity.this, MainActivity.class);
                    profileIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    profileIntent.putExtra("fragment", "profile");
                    startActivity(profileIntent);
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            OkHttpClient okHttpClient = new OkHttpClient();
            String url = getResources().getString(R.string.base_address)+getResources().getString(R.string.updateVehicle_webservice);
            String jsonResponse = null;
            try{
                UserSharedPreferences userData = UserSharedPreferences.getInstance(Vehicle_Detail_Activity.this);
                JSONObject json = new JSONObject();
                json.accumulate("customerId", userData.getData("customerId"));
                json.accumulate("carBrand", carBrand);
                json.accumulate("carModel", carModel);
                json.accumulate("carNumberPlate", plateNumber);
                // Identifies which stored car the new brand, model and plate replace; it comes
                // from the carDetail extra, not from any user input.
                json.accumulate("carDetailId", carDetail.getCarDetailId());

                RequestBody body = RequestBody.create(JSON, json.toString());
                Request request = new Request.Builder()
                        .url(url)
                        .header("Authorization", "Bearer "+userData.getData("gguardToken"))
                        .post(body)
                        .build();

                Response response = okHttpClient.newCall(request).execute();
                jsonResponse = response.body().string();
            }catch (Exception e){
                e.printStackTrace();
            }

            return jsonResponse;
        }
    }

    /**
     * Loads the whole brand and model catalogue with a plain GET; it has no onPreExecute, so no
     * progress bar is shown while it runs.
     */
    private class getVehicleHttp extends AsyncTask<String, Void, String>{
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            System.out.println(s);
            if(s==null){
                Toast.makeText(Vehicle_Detail_Activity.this, "Connection timeout", Toast.LENGTH_SHORT).show();
            }
            try{
                // Expected shape is {"data": [{"brandName": "...", "brandModel": ["...", ...]},
                // ...]}; each brand's models become one list in vehicleHM.
                JSONObject data = new JSONObject(s);
                JSONArray brandArray = data.getJSONArray("data");
                for(int i=0; i < brandArray.length(); i++){
                    JSONObject brandObject = brandArray.getJSONObject(i);
                    String brand = brandObject.getString("brandName");
                    // Appends rather than replacing, so each run adds to what is already there;
                    // onCreate starts it once per screen.
                    brandHeader.add(brand);
                    System.out.println(brandHeader.get(i));
                    List<String> model = new ArrayList<>();
                    JSONArray modelArray = brandObject.getJSONArray("brandModel");
                    for(int j=0; j < modelArray.length(); j++){
                        model.add(modelArray.getString(j));
                    }
                    vehicleHM.put(brand, model);
                }
                // The adapter was bound to brandHeader in onCreate, so it only needs telling that
                // the list changed, and the height is measured again for the new rows.
                bAdapter.notifyDataSetChanged();
                SetListViewHeight.setListViewHeightBasedOnChildren(brandLV);
                // Both values are non-empty at this point only in edit mode, because no brand can
                // be tapped until this method has filled the brand list.
                if(!carBrand.equals("") && !carModel.equals("")){
                    // set model listview if user edits an existing car brand and model
                    mAdapter = new ModelSelectionAdapter(Vehicle_Detail_Activity.this, R.layout.list_item, getVehicleModel(carBrand), Vehicle_Detail_Activity.this);
                    modelLV.setAdapter(mAdapter);
                    SetListViewHeight.setListViewHeightBasedOnChildren(modelLV);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            OkHttpClient okHttpClient = new OkHttpClient();
            // The endpoint is built from string resources: the shared base_address followed by
            // this service's path, the same pattern every task in this screen uses.
            String url = getResources().getString(R.string.base_address)+getResources().getString(R.string.getVehicle_webservice);
            String jsonResponse = null;
            try{
                Request request = new Request.Builder()
                        .url(url)
                        .get()
                        .build();
                Response response = okHttpClient.newCall(request).execute();
                // The body is read whatever the HTTP status; any exception leaves jsonResponse
                // null, which onPostExecute reports as a connection timeout.
                jsonResponse = response.body().string();
            }catch (Exception e){
                e.printStackTrace();
            }

            return jsonResponse;
        }
    }
}
