/*
 * Shows a paged list of promotion items fetched from a web service, in a vertical list with
 * swipe-to-refresh. onCreateView builds the list and starts loading page 1. Scrolling to the last
 * fully visible item loads the next page, and a swipe starts again at page 1. Each load runs
 * newsfeedHttp, which posts the customer id and page number with a bearer token in the background,
 * then on the main thread parses the JSON reply into PromotionData items. The fields pageNumber,
 * moreData and promotionDataList hold the state that the listeners and the task share.
 */
package com.sybenix.gguard;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.sybenix.gguard.Adapter.PromotionRecyclerViewAdapter;
import com.sybenix.gguard.Data.PromotionData;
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

public class Promotion_Fragment extends Fragment {

    View promotionFragment;
    SwipeRefreshLayout refreshLayout;
    RecyclerView recyclerView;
    PromotionRecyclerViewAdapter adapter;
    LinearLayoutManager linearLayoutManager;

    /**
     * Page that the next load asks for. The scroll listener raises it before each later load and a
     * refresh sets it back to 1; the background task reads it to build the request, and
     * onPostExecute reads it again to decide whether to clear the list.
     */
    int pageNumber = 1;
    /**
     * The adapter is given this same list, so clearing or adding here and then calling
     * notifyDataSetChanged changes what is shown.
     */
    List<PromotionData> promotionDataList = new ArrayList<>();

    /**
     * Set false when the server answers with a false status, which stops the scroll listener from
     * asking for more pages until a refresh sets it true again.
     */
    boolean moreData = true;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        promotionFragment = inflater.inflate(
                R.layout.fragment_newsfeed_, container, false
        );

        refreshLayout = promotionFragment.findViewById(R.id.newsfeed_swipeRefreshLayout);
        recyclerView = promotionFragment.findViewById(R.id.newsfeed_recyclerView);
        adapter = new PromotionRecyclerViewAdapter(
                getContext(), promotionDataList
        );
        recyclerView.setAdapter(adapter);

        linearLayoutManager = new LinearLayoutManager(
                getContext(), LinearLayoutManager.VERTICAL, false
        );
        recyclerView.setLayoutManager(linearLayoutManager);

        //Load the first page in the background
        new newsfeedHttp().execute();

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int lastItem = linearLayoutManager.findLastCompletelyVisibleItemPosition();
                // Compares with the last adapter position. For example, with 10 items the next
                // page is requested once position 9 is fully visible.
                if (lastItem == adapter.getItemCount() - 1) {
                    if (moreData) {
                        pageNumber++;
                        new newsfeedHttp().execute();
                    }
                }
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh asks for page 1 again, which replaces the list, and allows paging again.
                pageNumber = 1;
                moreData = true;
                new newsfeedHttp().execute();
            }
        });
        return promotionFragment;
    }

    /**
     * Runs one page load: onPreExecute and onPostExecute run on the main thread, and
     * doInBackground runs between them off it and returns the raw reply body, or null on failure.
     */
    private class newsfeedHttp extends AsyncTask<String, Void, String> {

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // A fragment left before the answer came has no context for the toast or resources.
            if (!isAdded()) return;
            refreshLayout.setRefreshing(false);
            if (s == null) {
                Toast.makeText(getContext(), "Connection timeout", Toast.LENGTH_SHORT).show();
            }
            System.out.println(s);
            // On the first page the list is emptied before parsing, so a reload replaces the
            // items; a failed request (null) keeps them. Later pages append to what is shown.
            if (pageNumber == 1 && s != null) {
                promotionDataList.clear();
            }
            // Notifying right after the clear lets the adapter see the emptied list before the
            // parsed items are added back.
            adapter.notifyDataSetChanged();
            // A null result cannot be parsed, so it throws and ends in the catch below, leaving
            // the list as it was.
            try {
                JSONObject jsonObject = new JSONObject(s);
                boolean status = jsonObject.getBoolean("status");
                String message = jsonObject.getString("message");
                if (status) {
                    JSONArray dataArray = jsonObject.getJSONArray("data");

                    for (int i = 0; i < dataArray.length(); i++) {
                        JSONObject newsfeedObject = dataArray.getJSONObject(i);
                        PromotionData promotionData = new PromotionData();

                        // totalRecord is read from the top-level object, so every item of one page
                        // carries the same total.
                        promotionData.setTotalRecord(jsonObject.getInt("totalRecord"));
                        promotionData.setNewsfeedId(newsfeedObject.getString("newsfeedId"));
                        promotionData.setNewsfeedTitle(newsfeedObject.getString("newsfeedTitle"));
                        promotionData.setNewsfeedDescription(newsfeedObject.getString("newsfeedDescription"));
                        promotionData.setNewsfeedStatus(newsfeedObject.getString("newsfeedStatus"));
                        promotionData.setNewsfeedAddedDate(newsfeedObject.getString("newsfeedAddedDate"));

                        JSONArray imageList = newsfeedObject.getJSONArray("imageList");
                        List<String> newsfeedImageList = new ArrayList<>();
                        for (int j = 0; j < imageList.length(); j++) {
                            String imageName = imageList.getString(j);
                            // Each image becomes a full address made of the uploads base address,
                            // then newsfeed/, the item's id, a slash and the file name.
                            String image = getResources().getString(R.string.uploads_base_address) + "newsfeed/" + promotionData.getNewsfeedId() + "/" + imageName;
                            newsfeedImageList.add(image);
                            Log.d("imagee",image);
                        }

                        promotionData.setImageName(newsfeedImageList);
                        promotionDataList.add(promotionData);
                        adapter.notifyDataSetChanged();
                    }
                }
                else {
                    // Any false status ends paging for the scroll listener.
                    moreData = false;
                    // On exactly this message the stored preferences are cleared through
                    // UserSharedPreferences and the process ends.
                    if (message.equals("UNAUTHORIZED ACCESS.")) {
                        UserSharedPreferences userSharedPreferences = UserSharedPreferences.getInstance(getContext());
                        userSharedPreferences.clearData();
                        System.exit(0);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Undoes the freeze set in onPreExecute, whether parsing worked or threw, so the list
            // takes layout and scrolling again.
            recyclerView.setLayoutFrozen(false);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The spinner and the frozen layout mark a load in progress until onPostExecute turns
            // both off.
            refreshLayout.setRefreshing(true);
            recyclerView.setLayoutFrozen(true);
        }

        @Override
        protected String doInBackground(String... strings) {
            String result = null;
            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            // A new client is built for every request.
            OkHttpClient client = new OkHttpClient();
            try {
                // Read inside the try: a fragment left before this task starts has no resources.
                String url = getResources().getString(R.string.base_address) + getResources().getString(R.string.newsfeed_webservice);
                UserSharedPreferences userSharedPreferences = UserSharedPreferences.getInstance(getContext());
                //Create object of JSONObject for passing in body
                JSONObject jsonObject = new JSONObject();
                // The body is a JSON object holding customerId from preferences and pageNumber as
                // a string, for example pageNumber "2" for the second page.
                jsonObject.accumulate("customerId", userSharedPreferences.getData("customerId"));
                jsonObject.accumulate("pageNumber", Integer.toString(pageNumber));
                RequestBody requestBody = RequestBody.create(JSON, jsonObject.toString());

                //Create Request for Server
                Request newsfeedRequest = new Request.Builder().url(url).header(
                        "Authorization", "Bearer " + userSharedPreferences.getData("gguardToken")
                ).post(requestBody).build();
                Response response = client.newCall(newsfeedRequest).execute();
                // Any exception, including a network timeout, is caught below and leaves result
                // null.
                result = response.body().string();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }
    }
}
