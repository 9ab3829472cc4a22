/*
 * Shows the customer's past bookings as a paged, pull-to-refresh list. Each oldBookingHttp task
 * posts the customer id and the current pageNumber with a bearer token. On the UI thread, it turns
 * the reply's data array into OldBookingData objects, each with a BranchData list, and appends
 * them to the list the adapter shows. When the last item becomes fully visible, the scroll
 * listener asks for the next page while moreData holds. A swipe refresh goes back to page 1, and
 * page 1 results replace the list. A reply with status false ends paging, and the message
 * "UNAUTHORIZED ACCESS." clears stored user data and ends the process.
 */
package com.sybenix.gguard;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.sybenix.gguard.Adapter.OldBookingRecyclerViewAdapter;
import com.sybenix.gguard.Data.BranchData;
import com.sybenix.gguard.Data.OldBookingData;
import com.sybenix.gguard.Utilities.UserSharedPreferences;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class Past_Booking_Fragment extends Fragment {

    SwipeRefreshLayout refreshLayout;
    RecyclerView oldBookingRV;
    /**
     * The same instance is handed to the adapter, so the tasks change it in place and then notify
     * the adapter.
     */
    List<OldBookingData> oldBookingDataList = new ArrayList<>();
    OldBookingRecyclerViewAdapter adapter;
    /**
     * 1-based page the next request asks for; doInBackground reads it on the background thread
     * when the request is built.
     */
    int pageNumber = 1;
    /**
     * Set false by a reply with status false (past the last page), which stops further page
     * requests until a refresh.
     */
    boolean moreData = true;
    LinearLayoutManager linearLayoutManager;
    View pastFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        pastFragment = inflater.inflate(R.layout.fragment_past__booking_, container, false);
        refreshLayout = pastFragment.findViewById(R.id.past_swipeRefreshLayout);
        oldBookingRV = pastFragment.findViewById(R.id.past_recyclerView);
        // The adapter holds this exact list, so adds and clears here appear in the RecyclerView
        // once the adapter is notified.
        adapter = new OldBookingRecyclerViewAdapter(getContext(), oldBookingDataList, R.layout.cardview_past);
        oldBookingRV.setAdapter(adapter);
        linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        oldBookingRV.setLayoutManager(linearLayoutManager);
        // Page 1 is requested as soon as the view is created.
        new oldBookingHttp().execute();
        oldBookingRV.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Runs on every scroll event; with an empty list both sides are -1
                // (RecyclerView.NO_POSITION), so the check holds there too.
                int lastVisibleItem = linearLayoutManager.findLastCompletelyVisibleItemPosition();
                if (lastVisibleItem == adapter.getItemCount() - 1) {
                    if (moreData) {
                        // Incremented before the task starts so that doInBackground posts the next
                        // page, e.g. 1 to 2.
                        pageNumber++;
                        new oldBookingHttp().execute();
                    }
                }
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting to page 1 makes onPostExecute clear the list before adding the fresh
                // results, and paging is allowed again.
                pageNumber = 1;
                moreData = true;
                new oldBookingHttp().execute();
            }
        });
        return pastFragment;
    }


    private class oldBookingHttp extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            refreshLayout.setRefreshing(true);
            // A frozen RecyclerView ignores scrolling, so no further onScrolled call can queue
            // another page while this one loads.
            oldBookingRV.setLayoutFrozen(true);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            System.out.println(s);
            // A fragment left while the request ran has no context to show anything in.
            if (!isAdded()) return;
            refreshLayout.setRefreshing(false);
            // An empty result means the request failed; parsing "" below then throws and falls
            // into the catch.
            if (s == null || s.isEmpty()) Toast.makeText(getContext(), "Connection timeout", Toast.LENGTH_SHORT).show();
            // Page 1 replaces the list instead of appending, so a refresh does not duplicate rows.
            // The notify runs before the inserts so the adapter sees the cleared size.
            if (pageNumber == 1) oldBookingDataList.clear();
            adapter.notifyDataSetChanged();
            // Size before this page's rows are added, which the catch compares against.
            int shown = oldBookingDataList.size();
            try {
                JSONObject jsonObject = new JSONObject(s);
                boolean status = jsonObject.getBoolean("status");
                String message = jsonObject.getString("message");
                if (status) {
                    JSONArray dataArray = jsonObject.getJSONArray("data");
                    // Each element becomes one booking. A missing or mistyped field throws
                    // JSONException and stops the loop, keeping the bookings of this page already
                    // added.
                    for (int z = 0; z < dataArray.length(); z++) {
                        OldBookingData oldBookingData = new OldBookingData();
                        JSONObject dataObject = dataArray.getJSONObject(z);
                        JSONArray branchArray = dataObject.getJSONArray("branchDetail");
                        List<BranchData> branchDataList = new ArrayList<>();
                        for (int i = 0; i < branchArray.length(); i++) {
                            BranchData branchData = new BranchData();
                            JSONObject branchObject = branchArray.getJSONObject(i);
                            branchData.setBranchId(branchObject.getString("branchId"));
                            branchData.setBranchName(branchObject.getString("branchName"));
                            branchData.setBranchCity(branchObject.getString("branchCity"));
                            branchData.setBranchState(branchObject.getString("branchState"));
                            branchData.setBranchAddress(branchObject.getString("branchAddress"));
                            branchData.setBranchPostalCode(branchObject.getString("branchPostalCode"));
                            branchData.setBranchLatitude(branchObject.getString("branchLatitude"));
                            branchData.setBranchLongitude(branchObject.getString("branchlongitude"));
                            branchData.setBranchOfficeNo(branchObject.getString("branchOfficeNo"));
                            branchData.setBranchMobileNo(branchObject.getString("branchMobileNo"));
                            branchData.setBranchType(branchObject.getString("branchType"));
                            JSONArray productData = branchObject.getJSONArray("product");
                            List<String> productList = new ArrayList<>();
                            for (int j = 0; j < productData.length(); j++) {
                                String product = productData.getString(j);
                                productList.add(product);
                            }
                            branchData.setProduct(productList);
                            branchData.setExecutiveName(branchObject.getString("executiveName"));
                            branchData.setBranchRating(branchObject.getInt("branchRating"));
                            branchData.setReviewsCount(branchObject.getInt("reviewsCount"));
                            List<String> imageList = new ArrayList<>();
                            JSONArray imageArray = branchObject.getJSONArray("imageList");
                            for (int k = 0; k < imageArray.length(); k++) {
                                // Builds full image URLs from a base resource, "branch/", the
                                // branch id and the file name; id "7" with "a.jpg" gives base +
                                // "branch/7/a.jpg".
                                String image = getResources().getString(R.string.uploads_base_address) + "branch/" + branchData.getBranchId() + "/" + imageArray.getString(k);
                                imageList.add(image);
                            }
                            branchData.setImageList(imageList);
                            branchDataList.add(branchData);
                        }
                        oldBookingData.setBranchDataList(branchDataList);
                        oldBookingData.setBookingDate(dataObject.getString("bookingDate"));
                        oldBookingData.setTotalCostPrice(dataObject.getString("totalCostPrice"));
                        oldBookingData.setBookingMadeOn(dataObject.getString("bookingMadeOn"));
                        oldBookingData.setBookingId(dataObject.getString("bookingId"));
                        oldBookingData.setRecieptTitle(dataObject.getString("recieptTitle"));
                        oldBookingData.setRecieptDescription(dataObject.getString("recieptDescription"));
                        oldBookingData.setBookingRating(dataObject.getInt("bookingRating"));
                        JSONObject serviceDataObject = dataObject.getJSONObject("serviceData");
                        oldBookingData.setCarBrand(serviceDataObject.getString("carBrand"));
                        oldBookingData.setCarModel(serviceDataObject.getString("carModel"));
                        oldBookingData.setPackageName(serviceDataObject.getString("packageName"));
                        oldBookingDataList.add(oldBookingData);
                        // Announces each row at its new last index as it is added.
                        adapter.notifyItemInserted(oldBookingDataList.size() - 1);
                    }
                }
                else {
                    // Any status-false reply stops scroll paging until the next refresh sets
                    // moreData back to true.
                    moreData = false;
                    if (message.equals("UNAUTHORIZED ACCESS.")) {
                        // session rejected by the server: drop the stored login and quit
                        UserSharedPreferences sharedPreferences = UserSharedPreferences.getInstance(getContext());
                        sharedPreferences.clearData();
                        // Ends the whole process after the stored data is cleared.
                        System.exit(0);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A later page that failed before any of its bookings was added is asked for again.
                if (pageNumber > 1 && oldBookingDataList.size() == shown) pageNumber--;
            }
            // Scrolling is allowed again, re-enabling the scroll trigger for the next page.
            oldBookingRV.setLayoutFrozen(false);
        }

        @Override
        protected String doInBackground(String... strings) {
            final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            OkHttpClient client = new OkHttpClient();
            // Stays "" on any failure, which onPostExecute reports as a connection timeout.
            String output = "";
            try {
                // Inside the try: a fragment left before the request starts has no resources.
                String url = getResources().getString(R.string.base_address) + getResources().getString(R.string.old_booking_webservice);
                UserSharedPreferences userSharedPreferences = UserSharedPreferences.getInstance(getContext());
                JSONObject jsonObject = new JSONObject();
                jsonObject.accumulate("customerId", userSharedPreferences.getData("customerId"));
                // The page number is read at this moment, so the request asks for whatever value
                // the UI thread last set.
                jsonObject.accumulate("pageNumber", pageNumber);
                RequestBody body = RequestBody.create(JSON, jsonObject.toString());
                Request request = new Request.Builder()
                        .url(url)
                        .header("Authorization", "Bearer " + userSharedPreferences.getData("gguardToken"))
                        .post(body)
                        .build();
                Response response = client.newCall(request).execute();
                // The reply body is returned whatever the HTTP status, so the JSON status field
                // decides the outcome.
                output = response.body().string();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return output;
        }
    }
}
