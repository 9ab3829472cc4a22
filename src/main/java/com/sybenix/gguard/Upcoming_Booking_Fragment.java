/*
 * Lists the customer's upcoming bookings in a RecyclerView, loading them page by page from a web
 * service. Each request runs in an upComingBookingHttp AsyncTask, which posts the page number and
 * the stored customer id with a bearer token. It turns the JSON reply into UpcomingBookingData
 * objects and appends them to the list given to the adapter. Scrolling to the last fully visible
 * item asks for the next page while moreData is true, and a swipe refresh restarts from page 1.
 * The floating button hides on downward scroll, shows on upward scroll and opens the new-booking
 * screen.
 */
package com.sybenix.gguard;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.sybenix.gguard.Adapter.UpcomingBookingRecyclerViewAdapter;
import com.sybenix.gguard.Data.BranchData;
import com.sybenix.gguard.Data.UpcomingBookingData;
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

public class Upcoming_Booking_Fragment extends Fragment
{
    View upcomingFragment;
    FloatingActionButton addBooking;
    LinearLayoutManager linearLayoutManager;
    SwipeRefreshLayout refreshLayout;
    RecyclerView upcomingRV;
    UpcomingBookingRecyclerViewAdapter adapter;

    /**
     * pageNumber is shared by the scroll listener, the refresh listener and the task, and it names
     * the page the running or next request asks for. moreData turns false once the server answers
     * with a false status and only a refresh sets it back.
     */
    int pageNumber = 1;
    /**
     * Given to the adapter at creation; the task only changes it in place and then notifies the
     * adapter of each change.
     */
    List<UpcomingBookingData> upcomingBookingDataList = new ArrayList<>();
    boolean moreData = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        upcomingFragment= inflater.inflate(R.layout.fragment_upcoming__booking_, container, false);
        addBooking=upcomingFragment.findViewById(R.id.upcoming_fab);
        refreshLayout=upcomingFragment.findViewById(R.id.upcoming_swipeRefreshLayout);
        upcomingRV=upcomingFragment.findViewById(R.id.upcoming_recyclerView);

        adapter=new UpcomingBookingRecyclerViewAdapter(getContext(), upcomingBookingDataList, R.layout.cardview_upcoming);
        upcomingRV.setAdapter(adapter);
        linearLayoutManager=new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        upcomingRV.setLayoutManager(linearLayoutManager);

        // The first page loads as soon as the view is created, with pageNumber still 1.
        new upComingBookingHttp().execute();

        upcomingRV.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy)
            {
                super.onScrolled(recyclerView, dx, dy);

                if (dy > 0)
                {
                    addBooking.hide();
                }
                else if (dy < 0)
                {
                    addBooking.show();
                }

                // Paging fires when the last completely visible position is the final adapter
                // index: with 10 items, seeing position 9 fully raises pageNumber, for example
                // from 1 to 2, and starts a request. While a load runs the list stays frozen from
                // onPreExecute until onPostExecute, which holds off further scroll-driven
                // requests.
                int lastItem = linearLayoutManager.findLastCompletelyVisibleItemPosition();

                if (lastItem == adapter.getItemCount() -1 && moreData)
                {
                    pageNumber++;
                    new upComingBookingHttp().execute();
                }
            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting to page 1 makes onPostExecute clear the list, so a refresh replaces
                // the bookings rather than appending; old items stay visible until the reply
                // arrives.
                pageNumber = 1;
                moreData = true;
                new upComingBookingHttp().execute();
            }
        });

        addBooking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), New_Booking_Activity.class));
            }
        });

        return upcomingFragment;
    }

    /**
     * Each instance is executed once. doInBackground reads pageNumber when it runs, not when the
     * task is created.
     */
    private class upComingBookingHttp extends AsyncTask<String, Void, String>
    {
        @Override
        protected String doInBackground(String... strings) {

            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            OkHttpClient okHttpClient = new OkHttpClient();

            String jsonResponse = "";

            try
            {
                // The endpoint URL is the base address followed by the booking path, both from
                // string resources; read inside the try, as a fragment left before the request
                // starts has none.
                String url = getResources().getString(R.string.base_address) +
                        getResources().getString(R.string.upcoming_booking_webservice);

                UserSharedPreferences sharedPreferences=UserSharedPreferences.getInstance(getContext());
                JSONObject jsonObject = new JSONObject();
                // The body is {"customerId": stored id, "pageNumber": n}; accumulate on a fresh
                // object just stores each value under its key.
                jsonObject.accumulate("customerId", sharedPreferences.getData("customerId"));
                jsonObject.accumulate("pageNumber", pageNumber);

                RequestBody body = RequestBody.create(JSON, jsonObject.toString());
                Request request = new Request.Builder()
                        .url(url)
                        .header("Authorization","Bearer "+sharedPreferences.getData("gguardToken"))
                        .post(body)
                        .build();
                // The call is synchronous, which works because doInBackground runs off the main
                // thread. Any exception, from network or resources, is caught and leaves the empty
                // string as the result.
                Response response = okHttpClient.newCall(request).execute();
                jsonResponse = response.body().string();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            return jsonResponse;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the refresh spinner and freezes the list for the whole request.
            refreshLayout.setRefreshing(true);
            upcomingRV.setLayoutFrozen(true);
        }

        @Override
        protected void onPostExecute(String s)
        {
            super.onPostExecute(s);


            System.out.println(s);
            // A fragment left while the request ran has no context to show anything in.
            if (!isAdded()) return;
            refreshLayout.setRefreshing(false);
            // a failed request yields an empty response
            if (s == null || s.isEmpty()) {
                Toast.makeText(getContext(), "Connection timeout", Toast.LENGTH_SHORT).show();
            }
            // Page 1 discards earlier bookings before parsing. The early notifyDataSetChanged
            // makes the adapter drop them before single items are inserted.
            if(pageNumber==1)
            {
                upcomingBookingDataList.clear();
            }
            adapter.notifyDataSetChanged();
            // Size before this page is parsed, so the catch can tell whether the page added
            // anything.
            int shown = upcomingBookingDataList.size();

            try
            {
                JSONObject jsonObject = new JSONObject(s);
                // A reply carries a boolean "status", a "message" and, on success, a "data" array
                // of bookings, each with a nested "branchDetail" array.
                boolean status = jsonObject.getBoolean("status");
                final String message = jsonObject.getString("message");

                if (status)
                {
                    JSONArray dataArray = jsonObject.getJSONArray("data");
                    int z=0;

                    while (z < dataArray.length())
                    {
                        UpcomingBookingData upcomingBookingData=new UpcomingBookingData();
                        JSONObject dataObject=dataArray.getJSONObject(z);

                        JSONArray branchArray=dataObject.getJSONArray("branchDetail");
                        List<BranchData> branchDataList=new ArrayList<>();

                        int x=0;
                        while(x<branchArray.length())
                        {
                            BranchData branchData=new BranchData();
                            JSONObject branchObject=branchArray.getJSONObject(x);

                            branchData.setBranchId(branchObject.getString("branchId"));
                            branchData.setBranchName(branchObject.getString("branchName"));
                            branchData.setBranchCity(branchObject.getString("branchCity"));
                            branchData.setBranchState(branchObject.getString("branchState"));
                            branchData.setBranchAddress(branchObject.getString("branchAddress"));
                            branchData.setBranchPostalCode(branchObject.getString("branchPostalCode"));
                            branchData.setBranchLatitude(branchObject.getString("branchLatitude"));
                            // Longitude is read from the key "branchlongitude", spelled with a
                            // lowercase l, unlike the other branch keys.
                            branchData.setBranchLongitude(branchObject.getString("branchlongitude"));
                            branchData.setBranchOfficeNo(branchObject.getString("branchOfficeNo"));
                            branchData.setBranchMobileNo(branchObject.getString("branchMobileNo"));
                            branchData.setBranchType(branchObject.getString("branchType"));

                            JSONArray productData=branchObject.getJSONArray("product");
                            List<String> productList=new ArrayList<>();
                            int y=0;

                            while(y<productData.length())
                            {
                                String product=productData.getString(y);
                                productList.add(product);
                                y++;
                            }
                            branchData.setProduct(productList);

                            branchData.setExecutiveName(branchObject.getString("executiveName"));
                            branchData.setBranchRating(branchObject.getInt("branchRating"));
                            branchData.setReviewsCount(branchObject.getInt("reviewsCount"));

                            List<String> imageList=new ArrayList<>();
                            JSONArray imageArray=branchObject.getJSONArray("imageList");

                            int g=0;

                            while (g < imageArray.length())
                            {
                                // Image names become full URLs: uploads base, then "branch/", the
                                // branch id and the file name, so id "7" and "a.jpg" give base +
                                // "branch/7/a.jpg".
                                String image = getResources().getString(R.string.uploads_base_address) +"branch/"
                                        +branchData.getBranchId()+"/"+imageArray.getString(g);
                                imageList.add(image);
                                g++;
                            }
                            branchData.setImageList(imageList);

                            branchDataList.add(branchData);
                            x++;
                        }
                        upcomingBookingData.setBranchDataList(branchDataList);
                        upcomingBookingData.setBookingDate(dataObject.getString("bookingDate"));
                        upcomingBookingData.setTotalCostPrice(dataObject.getString("totalCostPrice"));
                        upcomingBookingData.setBookingMadeOn(dataObject.getString("bookingMadeOn"));
                        upcomingBookingData.setTimeAgo(dataObject.getString("timeAgo"));
                        upcomingBookingData.setBookingId(dataObject.getString("bookingId"));
                        upcomingBookingData.setDiscount(dataObject.getString("discount"));
                        upcomingBookingData.setGst(dataObject.getString("gst"));
                        upcomingBookingData.setPriceAfterDiscount(dataObject.getString("priceAfterDiscount"));
                        upcomingBookingData.setCostPricePayable(dataObject.getString("costPricePayable"));
                        upcomingBookingData.setCostPriceDue(dataObject.getString("costPriceDue"));

                        JSONObject serviceDataObject=dataObject.getJSONObject("serviceData");
                        upcomingBookingData.setCarBrand(serviceDataObject.getString("carBrand"));
                        upcomingBookingData.setCarModel(serviceDataObject.getString("carModel"));
                        upcomingBookingData.setPackageName(serviceDataObject.getString("packageName"));

                        // Each booking is appended and announced at its own index, so on page 2
                        // after 10 earlier items the first new one goes in at 10. A parse failure
                        // partway keeps the bookings of this page added before it.
                        upcomingBookingDataList.add(upcomingBookingData);
                        adapter.notifyItemInserted(upcomingBookingDataList.size()-1);
                        z++;
                    }
                }
                else
                {
                    // A false status on any page stops scroll paging until a swipe refresh.
                    moreData = false;
                    // For this exact message it calls clearData on the stored preferences and then
                    // ends the whole process with System.exit(0).
                    if (message.equals("UNAUTHORIZED ACCESS."))
                    {
                        UserSharedPreferences userSharedPreferences = UserSharedPreferences.getInstance(getContext());
                        userSharedPreferences.clearData();
                        System.exit(0);
                    }
                }
            }
            catch (Exception e)
            {
                // The empty result of a failed request also lands here, since JSONObject("")
                // throws. If page 3 fails with nothing added, pageNumber falls back to 2 and the
                // next scroll to the end raises it to 3 again; page 1 is never lowered.
                e.printStackTrace();
                // A later page that failed before any of its bookings was added is asked for
                // again on the next scroll instead of being skipped.
                if (pageNumber > 1 && upcomingBookingDataList.size() == shown) pageNumber--;
            }
            // Reached after success and after a caught failure alike, so scrolling and paging
            // resume.
            upcomingRV.setLayoutFrozen(false);
        }
    }
}
