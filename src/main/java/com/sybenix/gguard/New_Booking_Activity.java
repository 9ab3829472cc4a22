/*
 * Selections live in fields: serviceData holds the chosen package and the lists loaded for it,
 * while branchId, carDetailId, rewardId and bookingDate hold the rest, and Book reads them all.
 * onCreate builds the date strip and gives each adapter a list that the loaders later refill in
 * place. It then takes one of two start paths from the intent: a fixed package loads booking
 * details at once; otherwise the package list is loaded, and a package tap triggers the details
 * load. All three server calls go through postHttp, and each call overrides onPostExecute to parse
 * its own answer on the main thread.
 */
package com.sybenix.gguard;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sybenix.gguard.Adapter.BookingDateRecyclerViewAdapter;
import com.sybenix.gguard.Adapter.BrandSelectionAdapter;
import com.sybenix.gguard.Adapter.PackageListViewAdapter;
import com.sybenix.gguard.Adapter.PromotionListViewAdapter;
import com.sybenix.gguard.Data.BookingDate;
import com.sybenix.gguard.Data.BranchData;
import com.sybenix.gguard.Data.PackageData;
import com.sybenix.gguard.Data.ServiceData;
import com.sybenix.gguard.Data.UpcomingBookingData;
import com.sybenix.gguard.Data.UserCarDetail;
import com.sybenix.gguard.Data.UserRewardDetail;
import com.sybenix.gguard.Interface.ClickListener;
import com.sybenix.gguard.Utilities.SetListViewHeight;
import com.sybenix.gguard.Utilities.UserSharedPreferences;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * New booking: the package, the branch among those offering it, a date among the next 14 days,
 * one of the customer's cars and optionally a reward. A branch ("branch" callers) or a package
 * ("product" callers) chosen on the screen before is shown fixed. Book creates an unpaid booking
 * on the server and opens the payment screen for it.
 */
public class New_Booking_Activity extends AppCompatActivity {

    TextView packageTextView, branchTextView, carTextView, rewardTextView;
    ListView packageListView, branchListView, carListView, rewardListView;
    RecyclerView dateRecyclerView;
    Button bookButton;

    /**
     * Holds the chosen package and the branch, car and reward lists loaded for it; the reward
     * adapter is given its reward list directly, so that list is only cleared and refilled, never
     * replaced.
     */
    ServiceData serviceData = new ServiceData();
    List<PackageData> packageDataList = new ArrayList<>();
    /**
     * Display names for the branch adapter, kept index-aligned with serviceData's branch list so
     * that a tapped position finds the matching branch id.
     */
    List<String> branchNameList = new ArrayList<>();
    /**
     * Display names for the car adapter, index-aligned with serviceData's car detail list in the
     * same way.
     */
    List<String> carNameList = new ArrayList<>();
    List<BookingDate> bookingDateList = new ArrayList<>();

    PackageListViewAdapter packageAdapter;
    BrandSelectionAdapter branchAdapter, carAdapter;
    PromotionListViewAdapter rewardAdapter;

    /**
     * True when the branch came in the intent; loadBookingDetails then keeps branchId and the
     * header text instead of resetting them.
     */
    boolean branchSelection;
    /**
     * Empty text means not chosen; Book refuses to go on while branchId or carDetailId is empty,
     * but rewardId may stay empty because a reward is optional.
     */
    String branchId = "";
    String carDetailId = "";
    String rewardId = "";
    /**
     * Stays null until a date card is tapped, which is how Book detects a missing date.
     */
    BookingDate bookingDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new__booking_);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        packageTextView = findViewById(R.id.new_booking_package);
        branchTextView = findViewById(R.id.new_booking_branch);
        carTextView = findViewById(R.id.new_booking_car);
        rewardTextView = findViewById(R.id.new_booking_reward);
        packageListView = findViewById(R.id.new_booking_package_ListView);
        branchListView = findViewById(R.id.new_booking_branch_ListView);
        carListView = findViewById(R.id.new_booking_car_ListView);
        rewardListView = findViewById(R.id.new_booking_reward_ListView);
        dateRecyclerView = findViewById(R.id.new_booking_date_RecyclerView);
        bookButton = findViewById(R.id.new_booking_bookButton);

        // The next 14 days, from tomorrow, each at the start of its day.
        Calendar calendar = Calendar.getInstance();
        // Truncating to midnight first puts every entry's time, and so the epoch seconds sent to
        // the server, at the start of a day. Example: at 15:30 today the calendar becomes 00:00
        // today, the first add gives 00:00 tomorrow and the fourteenth gives 00:00 fourteen days
        // from today.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        for (int i = 0; i < 14; i++) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            BookingDate date = new BookingDate();
            date.currentDate = calendar.getTime();
            // Each part is formatted in English whatever the device locale: EEE gives a short
            // weekday such as Mon, MMM a short month such as Jan, and dd a two-digit day such as
            // 05.
            date.day = new SimpleDateFormat("EEE", Locale.ENGLISH).format(date.currentDate);
            date.month = new SimpleDateFormat("MMM", Locale.ENGLISH).format(date.currentDate);
            date.year = new SimpleDateFormat("yyyy", Locale.ENGLISH).format(date.currentDate);
            date.date = new SimpleDateFormat("dd", Locale.ENGLISH).format(date.currentDate);
            bookingDateList.add(date);
        }
        dateRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        dateRecyclerView.setAdapter(new BookingDateRecyclerViewAdapter(this, R.layout.cardview_booking_date, bookingDateList, new ClickListener() {
            @Override
            public void itemlistener(int position) {
                // This only records the choice; nothing is loaded for a date.
                bookingDate = bookingDateList.get(position);
            }
        }));

        packageAdapter = new PackageListViewAdapter(this, R.layout.cardview_subproduct, packageDataList, new ClickListener() {
            @Override
            public void itemlistener(int position) {
                // Choosing a package triggers a fresh details load, so branches, cars and rewards
                // follow the package shown.
                serviceData.setPackageId(packageDataList.get(position).getPackageId());
                serviceData.setPackageName(packageDataList.get(position).getPackageName());
                packageTextView.setText(serviceData.getPackageName());
                packageListView.setVisibility(View.GONE);
                loadBookingDetails();
            }
        });
        packageListView.setAdapter(packageAdapter);

        branchAdapter = new BrandSelectionAdapter(this, R.layout.list_item, branchNameList, new ClickListener() {
            @Override
            public void itemlistener(int position) {
                // The position indexes serviceData's branch list directly; this works because
                // loadBookingDetails fills both lists in one loop, in the same order.
                branchId = serviceData.getBranchDataList().get(position).getBranchId();
                branchTextView.setText(branchNameList.get(position));
                branchListView.setVisibility(View.GONE);
            }
        });
        branchListView.setAdapter(branchAdapter);

        carAdapter = new BrandSelectionAdapter(this, R.layout.list_item, carNameList, new ClickListener() {
            @Override
            public void itemlistener(int position) {
                // Uses the same index alignment as branches, since carNameList and the car detail
                // list are filled together.
                carDetailId = serviceData.getUserCarDetailList().get(position).getCarDetailId();
                carTextView.setText(carNameList.get(position));
                carListView.setVisibility(View.GONE);
            }
        });
        carListView.setAdapter(carAdapter);

        // Given serviceData's own reward list, which loadBookingDetails clears and refills in
        // place before calling notifyDataSetChanged; the tap handler below reads positions from
        // that same list.
        rewardAdapter = new PromotionListViewAdapter(this, R.layout.list_item2, serviceData.getUserRewardDetailList());
        rewardListView.setAdapter(rewardAdapter);
        rewardListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Picking a reward is optional; without a tap, rewardId stays empty text and is
                // sent that way.
                UserRewardDetail reward = serviceData.getUserRewardDetailList().get(position);
                rewardId = reward.getRewardId();
                rewardTextView.setText(reward.getPromoTitle());
                rewardListView.setVisibility(View.GONE);
            }
        });

        // Car and reward headers always toggle their lists; branch and package headers do so only
        // when the caller has not fixed them.
        toggleOnClick(carTextView, carListView);
        toggleOnClick(rewardTextView, rewardListView);

        // A preselected branch or package is shown fixed: its header opens no list.
        branchSelection = getIntent().getBooleanExtra("branchSelection", false);
        if (branchSelection) {
            branchId = getIntent().getStringExtra("branchId");
            branchTextView.setText(getIntent().getStringExtra("branch"));
        } else {
            toggleOnClick(branchTextView, branchListView);
        }

        // Calling equals on the literal keeps this false, rather than failing, when pageOnClick is
        // absent.
        if ("product".equals(getIntent().getStringExtra("pageOnClick"))) {
            serviceData.setPackageId(getIntent().getStringExtra("packageId"));
            serviceData.setPackageName(getIntent().getStringExtra("product"));
            packageTextView.setText(serviceData.getPackageName());
            // The package is already known, so the package list is never loaded and only its
            // details are fetched.
            loadBookingDetails();
        } else {
            toggleOnClick(packageTextView, packageListView);
            loadPackages();
        }

        bookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Fields are checked in screen order and only the first gap is reported: with a
                // package and a date chosen but no branch or car, the toast reads Please choose a
                // branch.
                String missing = serviceData.getPackageId().isEmpty() ? "package"
                        : branchId.isEmpty() ? "branch"
                        : bookingDate == null ? "date"
                        : carDetailId.isEmpty() ? "car" : null;
                if (missing != null) {
                    Toast.makeText(New_Booking_Activity.this, "Please choose a " + missing, Toast.LENGTH_SHORT).show();
                } else {
                    // Reached only when bookingDate is non-null, which book() relies on when it
                    // reads currentDate.
                    book();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up button closes this screen.
        finish();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Header taps open and close the list under the header.
     */
    private void toggleOnClick(TextView header, final ListView listView) {
        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the header again hides the list; tapping a row also hides it through
                // that row's listener.
                listView.setVisibility(listView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });
    }

    /**
     * The packages to choose from, as the product screen lists them.
     */
    private void loadPackages() {
        new postHttp(R.string.product_webservice) {
            @Override
            protected void onPostExecute(String s) {
                try {
                    // Packages from every product on the first page are flattened into one list;
                    // the product each came from is not kept.
                    JSONArray productArray = new JSONObject(s).getJSONArray("data");
                    for (int i = 0; i < productArray.length(); i++) {
                        JSONArray packageArray = productArray.getJSONObject(i).getJSONArray("package");
                        for (int j = 0; j < packageArray.length(); j++) {
                            PackageData packageData = new PackageData();
                            packageData.setPackageId(packageArray.getJSONObject(j).getString("packageId"));
                            packageData.setPackageName(packageArray.getJSONObject(j).getString("packageName"));
                            packageData.setPrice(packageArray.getJSONObject(j).getString("price"));
                            // Appended without clearing, because this runs only once, from
                            // onCreate, starting from the empty list.
                            packageDataList.add(packageData);
                        }
                    }
                    packageAdapter.notifyDataSetChanged();
                    // Runs after notifyDataSetChanged so the measured height counts the new rows;
                    // inside the scrolling layout the list would otherwise keep its old height.
                    SetListViewHeight.setListViewHeightBasedOnChildren(packageListView);
                } catch (Exception e) {
                    // Also reached for an empty answer from postHttp, because parsing empty text
                    // throws; the package list then stays empty.
                    e.printStackTrace();
                }
            }
        }.execute("pageNumber", "1");
    }

    /**
     * The branches offering the chosen package, the customer's cars and their rewards.
     */
    private void loadBookingDetails() {
        new postHttp(R.string.bookingDetails_webservice) {
            @Override
            protected void onPostExecute(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // A false status shows the server message and leaves the previous branch, car
                    // and reward lists in place.
                    if (!jsonObject.getBoolean("status")) {
                        Toast.makeText(New_Booking_Activity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    JSONObject data = jsonObject.getJSONObject("data");
                    serviceData.setProductId(data.getString("productId"));

                    // A branch chosen from an earlier package may not offer this one.
                    if (!branchSelection) {
                        branchId = "";
                        branchTextView.setText("BRANCH");
                    }
                    // The lists are cleared before refilling, so switching package never mixes the
                    // branches of two packages, and the adapters keep the same list objects.
                    serviceData.getBranchDataList().clear();
                    branchNameList.clear();
                    JSONArray branchArray = data.getJSONArray("branch");
                    for (int i = 0; i < branchArray.length(); i++) {
                        BranchData branchData = new BranchData();
                        branchData.setBranchId(branchArray.getJSONObject(i).getString("branchId"));
                        branchData.setBranchName(branchArray.getJSONObject(i).getString("branchName"));
                        serviceData.getBranchDataList().add(branchData);
                        branchNameList.add(branchData.getBranchName());
                    }

                    serviceData.getUserCarDetailList().clear();
                    carNameList.clear();
                    JSONArray carArray = data.getJSONArray("carDetail");
                    for (int i = 0; i < carArray.length(); i++) {
                        UserCarDetail userCarDetail = new UserCarDetail();
                        userCarDetail.setCarDetailId(carArray.getJSONObject(i).getString("carDetailId"));
                        userCarDetail.setCarBrand(carArray.getJSONObject(i).getString("carBrand"));
                        userCarDetail.setCarModel(carArray.getJSONObject(i).getString("carModel"));
                        userCarDetail.setCarPlate(carArray.getJSONObject(i).getString("carNumberPlate"));
                        serviceData.getUserCarDetailList().add(userCarDetail);
                        // The row text joins brand and model with a space and adds the plate in
                        // brackets, as in Brand Model (PLATE).
                        carNameList.add(userCarDetail.getCarBrand() + " " + userCarDetail.getCarModel() + " (" + userCarDetail.getCarPlate() + ")");
                    }

                    // Cleared like the others, but no name list is needed here because the reward
                    // adapter takes the detail objects themselves.
                    serviceData.getUserRewardDetailList().clear();
                    JSONArray rewardArray = data.getJSONArray("reward");
                    for (int i = 0; i < rewardArray.length(); i++) {
                        UserRewardDetail userRewardDetail = new UserRewardDetail();
                        userRewardDetail.setRewardId(rewardArray.getJSONObject(i).getString("rewardId"));
                        userRewardDetail.setPromoTitle(rewardArray.getJSONObject(i).getString("promoTitle"));
                        serviceData.getUserRewardDetailList().add(userRewardDetail);
                    }

                    branchAdapter.notifyDataSetChanged();
                    carAdapter.notifyDataSetChanged();
                    rewardAdapter.notifyDataSetChanged();
                    // Heights are recomputed after the adapters are notified, for the same reason
                    // as in loadPackages.
                    SetListViewHeight.setListViewHeightBasedOnChildren(branchListView);
                    SetListViewHeight.setListViewHeightBasedOnChildren(carListView);
                    SetListViewHeight.setListViewHeightBasedOnChildren(rewardListView);
                } catch (Exception e) {
                    // A missing key throws here, after any lists already cleared, so they may be
                    // left empty or partly filled.
                    e.printStackTrace();
                }
            }
        }.execute("packageId", serviceData.getPackageId());
    }

    /**
     * Creates the unpaid booking and opens the payment screen with its amount, client token and
     * date. The server takes the date in epoch seconds, the payment screen in epoch milliseconds.
     */
    private void book() {
        new postHttp(R.string.doBooking_webservice) {
            @Override
            protected void onPostExecute(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // Only a true status opens payment; the booking id, client token and payable
                    // amount travel in an UpcomingBookingData extra.
                    if (jsonObject.getBoolean("status")) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        UpcomingBookingData upcomingBookingData = new UpcomingBookingData();
                        upcomingBookingData.setBookingId(data.getString("bookingId"));
                        upcomingBookingData.setClientToken(data.getString("clientToken"));
                        upcomingBookingData.setCostPricePayable(data.getString("costPricePayable"));

                        Intent intent = new Intent(New_Booking_Activity.this, Payment_Activity.class);
                        intent.putExtra("bookingData", upcomingBookingData);
                        // The payment screen gets milliseconds as text; the request sent the same
                        // instant in seconds, so 86,400,000 ms here was 86400 s there.
                        intent.putExtra("bookingDate", Long.toString(bookingDate.currentDate.getTime()));
                        startActivity(intent);
                    } else {
                        Toast.makeText(New_Booking_Activity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // An empty or malformed answer only prints the stack trace, and the user stays
                    // on this screen.
                    e.printStackTrace();
                }
            }
        }.execute("packageId", serviceData.getPackageId(), "branchId", branchId, "carDetailId", carDetailId,
                "bookingDate", Long.toString(bookingDate.currentDate.getTime() / 1000), "rewardId", rewardId);
    }

    /**
     * Posts the given keys and values, with the signed-in customer's id, to one web service and
     * hands the answer text ("" on failure) to onPostExecute.
     */
    private class postHttp extends AsyncTask<String, Void, String> {

        /**
         * String resource id of the service path, appended to base_address to form the URL.
         */
        int webservice;

        postHttp(int webservice) {
            this.webservice = webservice;
        }

        @Override
        protected String doInBackground(String... keysAndValues) {
            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            OkHttpClient client = new OkHttpClient();
            String url = getResources().getString(R.string.base_address) + getResources().getString(webservice);
            String result = "";
            try {
                UserSharedPreferences userSharedPreferences = UserSharedPreferences.getInstance(New_Booking_Activity.this);
                JSONObject jsonObject = new JSONObject();
                // customerId goes in first, so every call carries it; the caller's pairs follow.
                jsonObject.accumulate("customerId", userSharedPreferences.getData("customerId"));
                // Arguments alternate key, value, key, value, so their count must be even; each
                // pair becomes one JSON field, and accumulate would turn a repeated key into an
                // array.
                for (int i = 0; i < keysAndValues.length; i += 2) {
                    jsonObject.accumulate(keysAndValues[i], keysAndValues[i + 1]);
                }
                RequestBody body = RequestBody.create(JSON, jsonObject.toString());
                // The stored gguardToken is sent as a bearer token; when none is stored, it reads
                // as empty text.
                Request request = new Request.Builder()
                        .url(url)
                        .header("Authorization", "Bearer " + userSharedPreferences.getData("gguardToken"))
                        .post(body)
                        .build();
                // Blocks this background thread until the body is read; any failure leaves result
                // as empty text.
                result = client.newCall(request).execute().body().string();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }
    }
}
