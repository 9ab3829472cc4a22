/*
 * Hosts the main screen: a toolbar, a navigation drawer whose header shows the stored user name
 * and profile picture, and a content container whose fragment is swapped by a key in the launching
 * intent, by drawer item clicks or by a tap on the header picture. Each swap replaces the fragment
 * in R.id.content_main and sets the toolbar title to match. User data and the bearer token come
 * from UserSharedPreferences. Logout runs logoutHttp, which shows a loading dialog, posts the
 * customer id and device id in the background, and on a true status clears the preferences and
 * restarts at Menu_Activity in a fresh task.
 */
package com.sybenix.gguard;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.sybenix.gguard.Utilities.GetDeviceToken;
import com.sybenix.gguard.Utilities.UserSharedPreferences;
import com.crashlytics.android.Crashlytics;
import com.leo.simplearcloader.ArcConfiguration;
import com.leo.simplearcloader.SimpleArcDialog;

import de.hdodenhof.circleimageview.CircleImageView;

import io.fabric.sdk.android.Fabric;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * The activity is its own drawer listener, registered in onCreate, so drawer menu clicks arrive in
 * onNavigationItemSelected.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    Toolbar toolbar;
    TextView toolbarTitle;
    /**
     * Holds the fragment last set by switchFragment or the header picture click; drawer clicks use
     * their own local variables and leave this field unchanged.
     */
    Fragment fragment;
    TextView logout;
    CircleImageView navProfilePic;
    TextView navUserName;
    NavigationView navigationView;
    FragmentManager fm = getSupportFragmentManager();
    /**
     * Configured once in onCreate and then only shown and dismissed by logoutHttp around the
     * logout request.
     */
    SimpleArcDialog simpleArcDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Read here for the header name and picture; logoutHttp fetches its own instance for the
        // request fields and for clearing on logout.
        UserSharedPreferences sharedPreferences = UserSharedPreferences.getInstance(this);

        //CrashLytics
        Fabric.with(this, new Crashlytics());

        // Built once here so each logout only has to call show and dismiss on the dialog.
        ArcConfiguration logout_loading = new ArcConfiguration(this);
        logout_loading.setText("Logging out");
        simpleArcDialog = new SimpleArcDialog(this);
        simpleArcDialog.setConfiguration(logout_loading);


        toolbar = findViewById(R.id.toolbar);
        toolbarTitle = findViewById(R.id.toolbar_title);
        logout = findViewById(R.id.nav_logout);
        navigationView = findViewById(R.id.nav_view_header);
        // The name and picture views live in the drawer's first header view rather than the
        // activity layout, so they are looked up from that view.
        View headerView = navigationView.getHeaderView(0);
        navProfilePic = headerView.findViewById(R.id.nav_profileImage);
        navUserName = headerView.findViewById(R.id.nav_profileName);

        navUserName.setText(sharedPreferences.getData("fullName"));

        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(false);
        // setDisplayOptions replaces the whole flag set, so after this line only
        // DISPLAY_SHOW_CUSTOM is on until setDisplayHomeAsUpEnabled below adds the up indicator.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);


        final DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Ties the drawer to the toolbar's navigation button so tapping it opens and closes the
        // drawer; syncState below draws the indicator to match the drawer's current state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        // Open the fragment requested by the launching intent
        Intent i = getIntent();
        // A switch on a String needs a non-null value, so the launching intent must carry a
        // "fragment" extra or switchFragment throws NullPointerException.
        String gotoFragment = i.getStringExtra("fragment");
        switchFragment(gotoFragment);
        // Navbar Profile Picture
        if (!sharedPreferences.getData("profilePic").equals("")) {
            // getData("profilePic") must not be null because equals is called on it; a non-empty
            // name is loaded from the uploads base address plus "profile/", and a failed load
            // falls back to the blank portrait drawable.
            Glide.with(this).load(getResources().getString(R.string.uploads_base_address) + "profile/" + sharedPreferences.getData("profilePic")).error(R.drawable.com_facebook_profile_picture_blank_portrait).dontTransform().into(navProfilePic);
        } else {
            Glide.with(this).load(R.drawable.com_facebook_profile_picture_blank_portrait).into(navProfilePic);

        }

        // Registered only after switchFragment has set up the first screen, so drawer clicks
        // replace that fragment from here on.
        navigationView.setNavigationItemSelectedListener(this);
        // Navbar Profile Picture Click Method
        navProfilePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same result as the "profile" key in switchFragment, plus closing the drawer the
                // picture sits in.
                fragment = new Profile_Fragment();
                toolbarTitle.setText(getResources().getText(R.string.profile_title));
                fm.beginTransaction().replace(R.id.content_main, fragment).commit();
                drawer.closeDrawer(GravityCompat.START);
            }
        });

        //Logout

        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An AsyncTask instance can execute only once, so each tap builds a new
                // logoutHttp.
                new logoutHttp().execute();
            }
        });


    }

    /**
     * Maps a key to a fragment and toolbar title and commits a replace into R.id.content_main. The
     * keys do not all match class names: "gallery" opens Newsfeed_Fragment and "newsfeed" opens
     * Promotion_Fragment. An unrecognised key commits nothing, so the container keeps whatever it
     * already showed.
     */
    private void switchFragment(String gotoFragment) {
        switch (gotoFragment) {
            case "homepage":
                fragment = new HomePage_Fragment();
                toolbarTitle.setText(getResources().getText(R.string.homepage_title));
                fm.beginTransaction().replace(R.id.content_main, fragment).commit();
                break;
            case "booking":
                fragment = new Booking_Fragment();
                toolbarTitle.setText(getResources().getText(R.string.booking_title));
                fm.beginTransaction().replace(R.id.content_main, fragment).commit();
                break;
            case "gallery":
                fragment = new Newsfeed_Fragment();
                toolbarTitle.setText(getResources().getText(R.string.newsfeed_title));
                fm.beginTransaction().replace(R.id.content_main, fragment).commit();
                break;
            case "profile":
                fragment = new Profile_Fragment();
                toolbarTitle.setText(getResources().getText(R.string.profile_title));
                fm.beginTransaction().replace(R.id.content_main, fragment).commit();
                break;
            case "status":
                fragment = new Status_Fragment();
                toolbarTitle.setText(getResources().getText(R.string.status_title));
                fm.beginTransaction().replace(R.id.content_main, fragment).commit();
                break;
            case "newsfeed":
                fragment = new Promotion_Fragment();
                toolbarTitle.setText(getResources().getText(R.string.promotion_title));
                fm.beginTransaction().replace(R.id.content_main, fragment).commit();
                break;
            case "product":
                fragment = new Product_Fragment();
                toolbarTitle.setText(getResources().getText(R.string.product_title));
                fm.beginTransaction().replace(R.id.content_main, fragment).commit();
                break;
            case "reward":
                fragment = new Reward_Fragment();
                toolbarTitle.setText(getResources().getText(R.string.reward_title));
                fm.beginTransaction().replace(R.id.content_main, fragment).commit();
                break;
            // "gmap" reuses the homepage title; it has no break, but falling into default only
            // breaks, so the result is the same.
            case "gmap":
                fragment = new Homepage_GMap_Fragment();
                toolbarTitle.setText(getResources().getString(R.string.homepage_title));
                fm.beginTransaction().replace(R.id.content_main, fragment).commit();
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);

        // Back closes an open drawer first; only with the drawer closed does it leave the screen.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            // Sends the whole task to the background instead of finishing, so the activity stays
            // alive and reappears as it was.
            moveTaskToBack(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_home) {
            Fragment fragment = new HomePage_Fragment();
            toolbarTitle.setText(getResources().getText(R.string.homepage_title));
            fm.beginTransaction().replace(R.id.content_main, fragment).commit();
        } else if (id == R.id.nav_gallery) {
            Fragment fragment = new Newsfeed_Fragment();
            toolbarTitle.setText(getResources().getText(R.string.newsfeed_title));
            fm.beginTransaction().replace(R.id.content_main, fragment).commit();
        } else if (id == R.id.nav_booking) {
            Fragment fragment = new Booking_Fragment();
            toolbarTitle.setText(getResources().getText(R.string.booking_title));
            fm.beginTransaction().replace(R.id.content_main, fragment).commit();
        } else if (id == R.id.nav_profile) {
            Fragment fragment = new Profile_Fragment();
            toolbarTitle.setText(getResources().getText(R.string.profile_title));
            fm.beginTransaction().replace(R.id.content_main, fragment).commit();
        } else if (id == R.id.nav_status) {
            Fragment fragment = new Status_Fragment();
            toolbarTitle.setText(getResources().getText(R.string.status_title));
            fm.beginTransaction().replace(R.id.content_main, fragment).commit();

        } else if (id == R.id.nav_newsfeed) {
            Fragment fragment = new Promotion_Fragment();
            toolbarTitle.setText(getResources().getText(R.string.promotion_title));
            fm.beginTransaction().replace(R.id.content_main, fragment).commit();

        } else if (id == R.id.nav_product) {
            Fragment fragment = new Product_Fragment();
            toolbarTitle.setText(getResources().getText(R.string.product_title));
            fm.beginTransaction().replace(R.id.content_main, fragment).commit();

        } else if (id == R.id.nav_reward) {
            Fragment fragment = new Reward_Fragment();
            toolbarTitle.setText(getResources().getText(R.string.reward_title));
            fm.beginTransaction().replace(R.id.content_main, fragment).commit();

        }

        // Runs for every id, including ones matched by no branch, so the drawer closes and true
        // marks the item as selected either way.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Logs the user out on the server: shows the dialog on the UI thread, posts the request on a
     * worker thread, then dismisses the dialog and acts on the JSON status back on the UI thread.
     */
    private class logoutHttp extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            simpleArcDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {

            MediaType JSON = MediaType.parse("application/json; charset=utf-8");

            OkHttpClient client = new OkHttpClient();

            // The endpoint is the base address followed by the logout service path, both read from
            // string resources.
            String url = getResources().getString(R.string.base_address) + getResources().getString(R.string.logout_webservice);

            // Stays null if the request or body read throws, so onPostExecute shows the timeout
            // message.
            String results = null;

            try {
                UserSharedPreferences sharedPreferences = UserSharedPreferences.getInstance(MainActivity.this);
                JSONObject jsonObject = new JSONObject();
                // On a fresh JSONObject accumulate acts like put, as each key is new here.
                jsonObject.accumulate("customerId", sharedPreferences.getData("customerId"));
                jsonObject.accumulate("deviceToken", GetDeviceToken.getDeviceUniqueID(MainActivity.this));

                RequestBody body = RequestBody.create(JSON, jsonObject.toString());

                Request request = new Request.Builder()
                        .url(url)
                        .header("Authorization", "Bearer " + sharedPreferences.getData("gguardToken"))
                        .post(body)
                        .build();

                // The call blocks this worker thread; the body is read whatever the HTTP status,
                // so an error page is passed on and then fails or lacks "status" when parsed.
                Response response = client.newCall(request).execute();
                results = response.body().string();

            } catch (Exception e) {
                e.printStackTrace();
            }
            return results;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Dismissed before parsing so the dialog goes away on success and on failure alike.
            simpleArcDialog.dismiss();

            // A failed request returns null: the message shows, and the JSON parse below then fails
            // and is only logged.
            if (result == null) {
                Toast.makeText(MainActivity.this, "Connection timeout", Toast.LENGTH_SHORT).show();
            }

            try {
                JSONObject jsonObject = new JSONObject(result);
                // getBoolean throws when "status" is missing or not a boolean; the catch below
                // only logs it, leaving the user on this screen.
                boolean status = jsonObject.getBoolean("status");

                // A false status leaves the user logged in on this screen with no message.
                if (status) {
                    UserSharedPreferences sharedPreferences = UserSharedPreferences.getInstance(MainActivity.this);
                    sharedPreferences.clearData();
                    Intent gotoMenu = new Intent(MainActivity.this, Menu_Activity.class);
                    // NEW_TASK with CLEAR_TASK empties the current task, so back from
                    // Menu_Activity cannot return to this logged-out screen.
                    gotoMenu.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(gotoMenu);
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
