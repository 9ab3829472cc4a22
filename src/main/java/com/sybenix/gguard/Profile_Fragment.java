/*
 * Shows and edits the signed-in customer's profile. On view creation a blocking progress dialog
 * opens and profileHttp posts the stored customerId with a bearer token, then fills the name,
 * email, phone, picture, points, tier and vehicle list from the JSON reply. A new picture goes
 * through the cropper, and convertImage turns the result into Base64 JPEG text kept in profilePic.
 * Name or email edits and a successful crop turn on the save menu, whose item runs
 * profileUpdateHttp to post fullName, email, profilePic and isImageUpdated. On success the
 * returned name and picture are stored in preferences and MainActivity is restarted with a
 * "profile" extra.
 */
package com.sybenix.gguard;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.StringSignature;
import com.sybenix.gguard.Adapter.UserCarInfoAdapter;
import com.sybenix.gguard.Data.UserCarDetail;
import com.sybenix.gguard.Utilities.HideSoftKeyboard;
import com.sybenix.gguard.Utilities.SetListViewHeight;
import com.sybenix.gguard.Utilities.UserSharedPreferences;
import com.jrummyapps.android.util.HtmlBuilder;
import com.leo.simplearcloader.ArcConfiguration;
import com.leo.simplearcloader.SimpleArcDialog;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class Profile_Fragment extends Fragment {

    Button addCarButton;
    EditText userNameEditText, userEmailEditText;
    TextView userPhoneNumberTextView, membershipTextView, gPointTextView;
    CircleImageView profileImg;
    LinearLayout profileLL, membershipLayout, gpointLayout;
    ListView carInfoListView;
    UserCarInfoAdapter carInfoAdapter;
    SimpleArcDialog simpleArcDialog;
    View profileFragment;

    /**
     * Holds the content Uri returned by a gallery pick, which is then handed to the cropper as its
     * source.
     */
    Uri imageUri;
    /**
     * resourceBitmap holds the full bitmap decoded from the cropped file; generalBitmap holds
     * whichever bitmap was last passed to convertImage.
     */
    Bitmap resourceBitmap, generalBitmap;
    /**
     * The same list instance is given to carInfoAdapter, so profileHttp only has to append to it
     * and notify the adapter; replacing the list object would leave the adapter showing the old
     * one.
     */
    List<UserCarDetail> userCarDetailList = new ArrayList<>();
    /**
     * fullName and email first receive the server values, then the text watchers overwrite them on
     * each edit, so they hold what the update request will send.
     */
    String fullName = "";
    String email = "";
    /**
     * Holds the Base64 JPEG text built by convertImage, and stays empty until a picture has been
     * encoded.
     */
    String profilePic = "";
    /**
     * Sent to the server as the string "true" or "false", not as a JSON boolean; it also decides
     * whether Glide's caches are cleared around the update.
     */
    String isImageUpdated = "false";
    /**
     * Filled from the profile reply and shown in the dialogs opened from the membership and points
     * layouts; both stay empty until that reply has been parsed.
     */
    String membershipMessage = "", gpointMessage = "";

    /**
     * Request codes that let onActivityResult tell gallery and camera results apart; they must
     * also differ from CropImage's own request code, which is handled in the same method.
     */
    int PICK_IMAGE = 1, CAPTURE_REQUEST_CODE = 2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        profileFragment = inflater.inflate(R.layout.fragment_profile_, container, false);
        HideSoftKeyboard.setupUI(profileFragment.findViewById(R.id.profile_fragment), getActivity());

        //Progressbar settings
        ArcConfiguration configuration = new ArcConfiguration(getContext());
        configuration.setText("Loading...");

        simpleArcDialog = new SimpleArcDialog(getContext());
        simpleArcDialog.setConfiguration(configuration);
        simpleArcDialog.setCancelable(false);
        simpleArcDialog.show();

        membershipLayout = profileFragment.findViewById(R.id.profile_membership_layout);
        gpointLayout = profileFragment.findViewById(R.id.profile_gpoint_layout);
        membershipTextView = profileFragment.findViewById(R.id.profile_membership);
        profileLL = profileFragment.findViewById(R.id.profile_LL);
        gPointTextView = profileFragment.findViewById(R.id.profile_gpoint);

        userNameEditText = profileFragment.findViewById(R.id.profile_name);
        userEmailEditText = profileFragment.findViewById(R.id.profile_email);
        userPhoneNumberTextView = profileFragment.findViewById(R.id.profile_phone);
        addCarButton = profileFragment.findViewById(R.id.profile_add_vehicle_button);
        profileImg = profileFragment.findViewById(R.id.profile_profileImage);
        carInfoListView = profileFragment.findViewById(R.id.profile_vehicle_listView);

        // The adapter is bound to the still-empty list, so later additions need only
        // notifyDataSetChanged. The height helper is run again after the data arrives, because the
        // height it sets depends on the children present at that moment.
        carInfoAdapter = new UserCarInfoAdapter(getContext(), R.layout.cardview_user_car_info, userCarDetailList);
        carInfoListView.setAdapter(carInfoAdapter);
        SetListViewHeight.setListViewHeightBasedOnChildren(carInfoListView);

        // Runs the profile request in the background; its result handler writes into the views
        // bound above, so it must start after they are found.
        new profileHttp().execute();

        // The save menu starts hidden and is turned on only by an edit or a new picture;
        // invalidateOptionsMenu makes the activity rebuild its menu without the item.
        setHasOptionsMenu(false);
        getActivity().invalidateOptionsMenu();

        // A touch on the background removes focus and hides the cursor in both fields; returning
        // false lets the touch go on to other handlers.
        profileLL.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                userNameEditText.setCursorVisible(false);
                userNameEditText.clearFocus();
                userEmailEditText.setCursorVisible(false);
                userEmailEditText.clearFocus();
                return false;
            }
        });

        profileImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                profilePicSettings();
            }
        });

        addCarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent vehicleIntent = new Intent(getContext(), Vehicle_Detail_Activity.class);
                startActivity(vehicleIntent);
            }
        });

        // The cursor is shown on any focus change, whether focus is gained or lost; only the
        // background touch handler hides it again.
        userNameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                userNameEditText.setCursorVisible(true);
            }
        });

        userEmailEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                userEmailEditText.setCursorVisible(true);
            }
        });

        // A click on a field that already has focus raises no focus change, so the click handler
        // also shows the cursor.
        userEmailEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userEmailEditText.setCursorVisible(true);
            }
        });

        // Wraps the points message from the server as an HTML paragraph for the dialog body;
        // before the reply is parsed the paragraph is empty.
        gpointLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

                builder.setTitle(getResources().getString(R.string.gpoint_title));
                HtmlBuilder htmlBuilder = new HtmlBuilder();
                htmlBuilder.p(gpointMessage);
                builder.setMessage(htmlBuilder.build());

                builder.setPositiveButton("DONE", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                AlertDialog dialog = builder.create();
                dialog.show();
                // The positive button exists only once the dialog is shown, so its color can be
                // set only after show().
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));

            }
        });

        // Same dialog pattern as the points dialog, using the membership title and message.
        membershipLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle(getResources().getString(R.string.membership_title));

                HtmlBuilder htmlBuilder = new HtmlBuilder();
                htmlBuilder.p(membershipMessage);
                builder.setMessage(htmlBuilder.build());

                builder.setPositiveButton("DONE", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
            }
        });

        return profileFragment;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the save item is handled here, and every item still goes on to the superclass. Save
        // hides both cursors and posts the values currently held in the fields.
        switch (item.getItemId()){
            case R.id.profile_save:{
                userNameEditText.setCursorVisible(false);
                userEmailEditText.setCursorVisible(false);
                new profileUpdateHttp().execute();
                break;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.fragment_profile_menu,menu);
    }

    /**
     * Opens the cropper with no source Uri; because this fragment is passed as the target, the
     * result returns to onActivityResult under CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE.
     */
    private void profilePicSettings(){
        CropImage.activity(null)
                .setGuidelines(CropImageView.Guidelines.ON)
                .start(getContext(), this);
    }

    private void uploadProfilePic() {
        // These labels are also the keys tested with equals in the click handler below, so
        // changing a label here means changing that check too.
        String[] option = {"Capture", "Gallery"};

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final AlertDialog alertDialog = builder.create();
        View convertView = getActivity().getLayoutInflater().inflate(R.layout.profile_pic_option, null);
        TextView cancel = convertView.findViewById(R.id.cancelTV2);

        alertDialog.setView(convertView);
        final ArrayAdapter<String> listAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, option);
        ListView lv = convertView.findViewById(R.id.optionList);
        lv.setAdapter(listAdapter);
        // Anchors the dialog at the bottom of the screen and clears the dim flag from its window
        // attributes, so the content behind it is not darkened.
        Window window = alertDialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();

        wlp.gravity = Gravity.BOTTOM;
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(wlp);
        alertDialog.setTitle("Choose an option");
        alertDialog.setCancelable(true);
        alertDialog.show();

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.cancel();
            }
        });

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String i = listAdapter.getItem(position);

                if (i.equals("Capture")) {
                    // When the camera permission is missing, the request is made with code 100,
                    // and the camera is then opened from onRequestPermissionsResult once the user
                    // grants it.
                    if (usesRuntimePermissions()) {
                        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                            requestPermissions(new String[]{Manifest.permission.CAMERA}, 100);
                        } else if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                            Intent cameraIntent = new Intent();
                            cameraIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                            startActivityForResult(cameraIntent, CAPTURE_REQUEST_CODE);
                        }
                    }
                    alertDialog.dismiss();
                } else if (i.equals("Gallery")) {
                    Intent galleryIntent = new Intent();
                    galleryIntent.setType("image/*");
                    galleryIntent.setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(Intent.createChooser(galleryIntent, "Select a picture"), PICK_IMAGE);
                    alertDialog.dismiss();
                }
            }
        });
    }

    //runtime permissions are only requested on API 23 and above
    private boolean usesRuntimePermissions() {
        // LOLLIPOP_MR1 is API 22, so for example API 22 gives false and API 23 gives true.
        return (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 100 matches the request made in uploadProfilePic. The camera opens only when the
        // first result is a grant; an empty result array, which Android delivers when the request
        // is interrupted, does nothing.
        switch (requestCode) {
            case 100:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent cameraIntent = new Intent();
                    cameraIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                    startActivityForResult(cameraIntent, CAPTURE_REQUEST_CODE);
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_IMAGE) {
            // A cancelled pick comes back with null data, so the toast shows and the image flag is
            // reset to "false".
            if (data == null) {
                Toast.makeText(getActivity(), "No image selected", Toast.LENGTH_SHORT).show();
                isImageUpdated = "false";
            } else{
                imageUri = data.getData();
                CropImage.activity(imageUri)
                        .setGuidelines(CropImageView.Guidelines.ON)
                        .start(getContext(), this);
            }
        } else if (requestCode == CAPTURE_REQUEST_CODE) {
            // The capture intent carried no output Uri, so the photo comes back as a bitmap in the
            // "data" extra. It is encoded and shown at once, while a separate cropper session is
            // opened with no source.
            Bitmap photoBitmap = (Bitmap) data.getExtras().get("data");
            CropImage.activity(null)
                    .setGuidelines(CropImageView.Guidelines.ON)
                    .start(getContext(), this);
            setHasOptionsMenu(true);
            try {
                convertImage(photoBitmap, true);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }else if(requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE){
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if(resultCode == Activity.RESULT_OK){
                isImageUpdated = "true";
                // Glide shows the cropped file from its Uri, and the same Uri is decoded into a
                // bitmap for upload. picType false stops convertImage from loading the picture a
                // second time.
                Glide.with(getContext()).load(result.getUri()).into(profileImg);
                setHasOptionsMenu(true);

                try {
                    resourceBitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), result.getUri());
                    convertImage(resourceBitmap, false);

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }else if(resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE){
                // On a cropper error the exception is logged under the "gguard" tag and only a
                // generic toast is shown.
                Log.d("gguard",result.getError().toString());
                Toast.makeText(getContext(), "Error", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Compresses at JPEG quality 50 into memory and stores the Base64 text in profilePic, which
     * profileUpdateHttp sends as customerProfileImage. Base64 makes four characters from every
     * three bytes, so a 30,000-byte JPEG becomes 40,000 characters, plus the line breaks that
     * Base64.DEFAULT inserts.
     */
    private void convertImage(Bitmap bmp, boolean picType) throws IOException {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();

        generalBitmap = bmp;
        generalBitmap.compress(Bitmap.CompressFormat.JPEG, 50, stream);
        byte[] byte_array = stream.toByteArray();
        profilePic = Base64.encodeToString(byte_array, Base64.DEFAULT);

        // picType true displays the encoded bytes directly, which the camera branch needs because
        // its bitmap has no Uri Glide could load.
        if(picType){
            Glide.with(getContext()).load(byte_array).into(profileImg);
        }
    }

    /**
     * Fetches the profile on a worker thread and applies it on the UI thread; the string passed
     * from one to the other is the raw response body.
     */
    private class profileHttp extends AsyncTask<String,Void,String>{
        @Override
        protected String doInBackground(String... params) {

            MediaType JSON
                    = MediaType.parse("application/json; charset=utf-8");
            OkHttpClient okHttpClient = new OkHttpClient();

            // The endpoint is the base address resource joined with the profile service path.
            String url = getResources().getString(R.string.base_address)+getResources().getString(R.string.profile_webservice);
            String resp = null;
            try{
                UserSharedPreferences preferences = UserSharedPreferences.getInstance(getContext());
                JSONObject jsonObject = new JSONObject();
                // Only the stored customer id goes in the body; the stored token is sent in the
                // Authorization header as a bearer token.
                jsonObject.accumulate("customerId",preferences.getData("customerId"));

                RequestBody body = RequestBody.create(JSON, jsonObject.toString());
                Request request = new Request.Builder().url(url).header("Authorization","Bearer "+preferences.getData("gguardToken")).post(body).build();
                // execute() blocks until the reply arrives, which is allowed because
                // doInBackground runs off the main thread. Any exception, including a network
                // failure, is caught and leaves resp null, which shows the timeout message.
                Response response = okHttpClient.newCall(request).execute();
                resp = response.body().string();
            }catch(Exception e){
                e.printStackTrace();
            }

            return resp;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            System.out.println(s);
            // The dialog is dismissed before parsing, so it closes whether or not the reply is
            // usable.
            simpleArcDialog.dismiss();

            if(s==null){
                Toast.makeText(getContext(), "Connection timeout", Toast.LENGTH_SHORT).show();
            }
            try{
                // A null or malformed body makes the JSONObject constructor throw; the catch
                // below absorbs it and the fields stay empty.
                JSONObject jsonObject = new JSONObject(s);
                boolean status = jsonObject.getBoolean("status");
                // Both messages are read before status is checked, so the dialogs get text even
                // when status is false. A missing key throws and skips the rest.
                gpointMessage = jsonObject.getString("gPointMessage");
                membershipMessage = jsonObject.getString("membershipMessage");

                if(status) {
                    JSONObject responseObject = jsonObject.getJSONObject("data");
                    JSONObject customerInfoObject = responseObject.getJSONObject("customerInfo");

                    fullName = customerInfoObject.getString("customerFullName");
                    email = customerInfoObject.getString("customerEmail");
                    // The country code and number are joined with no separator; for example "44"
                    // and "7700900000" give "447700900000".
                    String phoneNumber = customerInfoObject.getString("customerCountryCode")+customerInfoObject.getString("customerMobileNumber");
                    String userProfilePic = customerInfoObject.getString("customerProfileImage");
                    // customerGpoint is shown in the points view and customerTiering in the
                    // membership view.
                    String membership = customerInfoObject.getString("customerGpoint");
                    String tiering = customerInfoObject.getString("customerTiering");
                    JSONArray carDetailArray = customerInfoObject.getJSONArray("carDetail");

                    // Every car object must contain each key read below. A missing key throws, so
                    // earlier cars stay in the list but the adapter refresh and the field filling
                    // that follow are skipped.
                    for (int i=0; i<carDetailArray.length(); i++){
                        UserCarDetail userCarDetail = new UserCarDetail();
                        JSONObject detailJSON = carDetailArray.getJSONObject(i);

                        userCarDetail.setCarDetailId(detailJSON.getString("carDetailId"));
                        userCarDetail.setCarBrand(detailJSON.getString("carBrand"));
                        userCarDetail.setCarModel(detailJSON.getString("carModel"));
                        userCarDetail.setCarSize(detailJSON.getString("carSize"));
                        userCarDetail.setCarImage("");
                        userCarDetail.setCarPlate(detailJSON.getString("carNumberPlate"));
                        userCarDetail.setAddedDate(detailJSON.getString("addedDate"));

                        userCarDetailList.add(userCarDetail);

                    }

                    // The adapter is notified before the height helper runs, so the height is
                    // measured from the new rows.
                    carInfoAdapter.notifyDataSetChanged();
                    SetListViewHeight.setListViewHeightBasedOnChildren(carInfoListView);

                    userNameEditText.setText(fullName);
                    userEmailEditText.setText(email);
                    userPhoneNumberTextView.setText(phoneNumber);

                    // An empty file name shows the bundled blank portrait. Otherwise the file is
                    // loaded from the uploads address under "profile/", with the same portrait as
                    // the error image; dontTransform stops Glide from applying a scaling
                    // transformation.
                    if(!userProfilePic.equals("")){
                        Glide.with(getActivity())
                                .load(getResources().getString(R.string.uploads_base_address)
                                        +"profile/"+userProfilePic)
                                .error(R.drawable.com_facebook_profile_picture_blank_portrait)
                                .dontTransform()
                                .into(profileImg);
                    }else{
                        Glide.with(getActivity())
                                .load(R.drawable.com_facebook_profile_picture_blank_portrait)
                                .dontTransform().into(profileImg);
                    }
                    gPointTextView.setText(membership);
                    membershipTextView.setText(tiering);

                    // The watchers are attached only after setText, so filling the fields from the
                    // reply does not count as an edit and does not show the save menu.
                    userNameEditText.addTextChangedListener(nameTextWatcher);
                    userEmailEditText.addTextChangedListener(emailTextWatcher);

                }
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private TextWatcher nameTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Each edit is compared with the stored value. For example, with "Ann" stored, typing
            // "Anne" differs, so the menu is enabled and fullName becomes "Anne"; when the text
            // equals the stored value, the menu is hidden and rebuilt.
            if (!fullName.equals(s.toString())) {
                setHasOptionsMenu(true);
                fullName = s.toString();
            }else if(fullName.equals(s.toString())) {
                setHasOptionsMenu(false);
                getActivity().invalidateOptionsMenu();
            }
        }
    };

    private TextWatcher emailTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Same rule as the name watcher: a differing email enables saving and replaces the
            // stored value, and a matching one hides the menu again.
            if (!email.equals(s.toString())) {
                setHasOptionsMenu(true);
                email = s.toString();
            }else if(email.equals(s.toString())) {
                setHasOptionsMenu(false);
                getActivity().invalidateOptionsMenu();
            }
        }
    };

    private class profileUpdateHttp extends AsyncTask<String, Void, String>{
        CircleImageView navProfilePic;
        TextView navUserName;
        /**
         * These initializers run when the task is constructed on the UI thread. The activity must
         * contain R.id.nav_view_header with at least one header view, or construction fails;
         * onPostExecute uses the header's name and picture views.
         */
        NavigationView navigationView = getActivity().findViewById(R.id.nav_view_header);
        View view = navigationView.getHeaderView(0);
        public profileUpdateHttp(){
            navProfilePic = view.findViewById(R.id.nav_profileImage);
            navUserName = view.findViewById(R.id.nav_profileName);

        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The same loading dialog is reused and kept non-cancelable while the update is
            // posted.
            simpleArcDialog.show();
            simpleArcDialog.setCancelable(false);
        }

        @Override
        protected String doInBackground(String... params) {
            MediaType JSON
                    = MediaType.parse("application/json; charset=utf-8");
            OkHttpClient okHttpClient = new OkHttpClient();

            String url = getResources().getString(R.string.base_address)
                    +getResources().getString(R.string.profileUpdate_webservice);
            String resp = null;
            try{
                UserSharedPreferences preferences = UserSharedPreferences.getInstance(getContext());

                //{"customerId":"","customerFullName":"","customerEmail":"","customerMobileNumber":"","isMobileNumberUpdated":"",
                // "customerCountryCode":"","customerProfileImage":"","isImageUpdated":""}

                JSONObject jsonObject = new JSONObject();

                // The mobile number is never changed from this screen: it is sent empty, along
                // with an empty country code and isMobileNumberUpdated "false". profilePic is
                // empty unless a picture was encoded.
                jsonObject.accumulate("customerId",preferences.getData("customerId"));
                jsonObject.accumulate("customerFullName",fullName);
                jsonObject.accumulate("customerEmail",email);
                jsonObject.accumulate("customerProfileImage",profilePic);
                jsonObject.accumulate("isImageUpdated",isImageUpdated);
                jsonObject.accumulate("customerMobileNumber", "");
                jsonObject.accumulate("isMobileNumberUpdated", "false");
                jsonObject.accumulate("customerCountryCode", "");

                // Glide requires clearDiskCache to run off the main thread, which is why it
                // happens here and not in onPostExecute.
                if(isImageUpdated.equals("true")){
                    Glide.get(getActivity()).clearDiskCache();
                }

                RequestBody body = RequestBody.create(JSON, jsonObject.toString());
                Request request = new Request.Builder().url(url).header("Authorization","Bearer "+preferences.getData("gguardToken")).post(body).build();
                Response response = okHttpClient.newCall(request).execute();
                // As in profileHttp, any exception is caught and leaves the returned body null.
                resp = response.body().string();
            }catch(Exception e){
                e.printStackTrace();
            }

            return resp;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            System.out.println(s);
            simpleArcDialog.dismiss();

            if(s==null){
                Toast.makeText(getContext(), "Connection timeout", Toast.LENGTH_SHORT).show();
            }
            try{
                // A body that is null or not JSON throws here and nothing on screen changes
                // besides the dismissed dialog and the timeout message.
                JSONObject jsonMessage = new JSONObject(s);
                boolean success = jsonMessage.getBoolean("status");
                // The message is read before status so that a rejected update can show the
                // server's own text; a missing key throws.
                String message = jsonMessage.getString("message");
                if(success){
                    JSONObject jsonData = jsonMessage.getJSONObject("data");
                    JSONObject jsonCustomerInfo = jsonData.getJSONObject("customerInfo");
                    UserSharedPreferences preferences = UserSharedPreferences.getInstance(getContext());
                    String profileImage = jsonCustomerInfo.getString("customerProfileImage");

                    // The returned picture name and full name are stored whether or not the image
                    // changed.
                    preferences.saveData("profilePic",profileImage);
                    preferences.saveData("fullName",jsonCustomerInfo.getString("customerFullName"));

                    // The drawer name and both pictures are refreshed only when a new image was
                    // sent. clearMemory is called here because Glide requires it on the main
                    // thread.
                    if(isImageUpdated.equals("true")){
                        Glide.get(getActivity()).clearMemory();
                        navUserName.setText(preferences.getData("fullName"));

                        if(!profileImage.equals("")) {
                            // The StringSignature is keyed on the returned file name, so a
                            // different name gives a different cache key and Glide fetches the
                            // file again instead of reusing a cached copy.
                            Glide.with(getActivity())
                                    .load(getResources().getString(R.string.uploads_base_address)
                                            +"profile/" + profileImage)
                                    .error(R.drawable.com_facebook_profile_picture_blank_portrait)
                                    .signature(new StringSignature(profileImage))
                                    .into(navProfilePic);
                            Glide.get(view.getContext()).clearMemory();
                            Glide.with(view.getContext()).load(getResources().getString(R.string.uploads_base_address)
                                    +"profile/" + profileImage)
                                    .error(R.drawable.com_facebook_profile_picture_blank_portrait)
                                    .signature(new StringSignature(profileImage))
                                    .into(profileImg);

                            Log.d("imagee2",preferences.getData("profilePic")+" "+profileImage);
                        }else {
                            // With no picture name returned, both the profile and drawer images
                            // fall back to the bundled blank portrait.
                            Glide.with(getActivity())
                                    .load(R.drawable.com_facebook_profile_picture_blank_portrait)
                                    .into(profileImg);
                            Glide.with(view.getContext())
                                    .load(R.drawable.com_facebook_profile_picture_blank_portrait)
                                    .into(navProfilePic);
                        }
                    }

                    // FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing
                    // MainActivity, and "profile" is passed under the "fragment" key;
                    // overridePendingTransition(0,0) suppresses the transition animation.
                    Intent profileIntent = new Intent(getActivity(),MainActivity.class);
                    profileIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    profileIntent.putExtra("fragment","profile");
                    getActivity().startActivity(profileIntent);
                    getActivity().overridePendingTransition(0,0);
                }else{
                    // A rejected update keeps the edited fields as they are and shows the server's
                    // message.
                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }
}
