/*
 * Shows a paged, pull-to-refresh list of gallery posts from the gallery web service. galleryHttp
 * posts the customer id and current pageNumber with the stored bearer token, then on the UI thread
 * turns the JSON answer into NewsfeedData items appended to newsfeedDataList, the list given to
 * the adapter. Reaching the last fully visible row asks for the next page while moreData holds,
 * and a refresh goes back to page 1, whose answer replaces the list. A false status stops paging,
 * and the exact message "UNAUTHORIZED ACCESS." clears stored user data and exits the process.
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

import com.sybenix.gguard.Adapter.NewsfeedRecyclerViewAdapter;
import com.sybenix.gguard.Data.NewsfeedData;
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

public class Newsfeed_Fragment extends Fragment {
    View newsfeedFragment;
    RecyclerView recyclerView;
    LinearLayoutManager linearLayoutManager;
    NewsfeedRecyclerViewAdapter adapter;
    SwipeRefreshLayout refreshLayout;
    /**
     * Page sent with the next request; the scroll listener raises it before each fetch, a refresh
     * resets it to 1, and onPostExecute checks it to decide whether to clear the list.
     */
    int pageNumber = 1;
    /**
     * The list passed to the adapter; onPostExecute clears and fills it, then calls
     * notifyDataSetChanged so the view matches.
     */
    List<NewsfeedData> newsfeedDataList = new ArrayList<>();
    /**
     * Becomes false once the server answers with status false, which stops further page requests
     * until a refresh.
     */
    boolean moreData = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        newsfeedFragment = inflater.inflate(R.layout.fragment_gallery_, container, false);
        //Initialize View
        refreshLayout = newsfeedFragment.findViewById(R.id.gallery_swipeRefreshLayout);
        recyclerView = newsfeedFragment.findViewById(R.id.gallery_recyclerView);
        //Initialize Recycler view
        adapter = new NewsfeedRecyclerViewAdapter(this.getContext(), newsfeedDataList);
        recyclerView.setAdapter(adapter);
        linearLayoutManager = new LinearLayoutManager(this.getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        // First load asks for page 1 with moreData still true.
        new galleryHttp().execute();

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int lastVisibleItemScrolled = linearLayoutManager.findLastCompletelyVisibleItemPosition();
                // Fires when the last row is fully in view: with 10 items, positions run 0 to 9,
                // so a last completely visible position of 9 equals 10 - 1 and page 2 is
                // requested.
                if (lastVisibleItemScrolled == adapter.getItemCount() - 1) {
                    if (moreData) {
                        pageNumber++;
                        new galleryHttp().execute();
                    }
                }
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting both fields lets paging restart from the top even after a false status
                // stopped it.
                pageNumber = 1;
                moreData = true;
                new galleryHttp().execute();
            }
        });

        return newsfeedFragment;
    }


    /**
     * Fetches one page: onPreExecute shows the spinner and freezes the list, doInBackground posts
     * the request, and onPostExecute parses the answer into list items and unfreezes.
     */
    private class galleryHttp extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            refreshLayout.setRefreshing(true);
            // Freezing blocks user scrolling while a request runs, so the end-of-list check cannot
            // queue further pages meanwhile.
            recyclerView.setLayoutFrozen(true);
        }

        @Override
        protected void onPostExecute(String results) {
            super.onPostExecute(results);
            // A fragment left before the answer came has no context for the toast or resources.
            if (!isAdded()) return;

            refreshLayout.setRefreshing(false);

            if (results == null) {
                Toast.makeText(getContext(), "Connection timeout", Toast.LENGTH_SHORT).show();
            }
            System.out.println(results);
            // Page 1 replaces the list; a failed request (null) keeps what is shown.
            if (pageNumber == 1 && results != null) {
                newsfeedDataList.clear();
            }
            // Notifies right after a possible clear so the adapter never holds positions for
            // removed items while parsing runs.
            adapter.notifyDataSetChanged();

            try {
                JSONObject jsonObject = new JSONObject(results);
                boolean status = jsonObject.getBoolean("status");

                // Read before the status check, so an answer without "message" throws here and
                // even a successful page adds no items.
                String message = jsonObject.getString("message");

                if (status) {

                    JSONArray dataArray = jsonObject.getJSONArray("data");
                    for (int i = 0; i < dataArray.length(); i++) {
                        JSONObject galleryObject = dataArray.getJSONObject(i);

                        NewsfeedData newsfeedData = new NewsfeedData();
                        // totalRecord comes from the top-level object, so every item on a page
                        // carries the same value.
                        newsfeedData.setTotalRecord(jsonObject.getInt("totalRecord"));
                        newsfeedData.setGalleryId(galleryObject.getString("galleryId"));
                        newsfeedData.setGalleryTitle(galleryObject.getString("galleryTitle"));
                        newsfeedData.setGalleryDescription(galleryObject.getString("galleryDescription"));
                        newsfeedData.setGalleryStatus(galleryObject.getString("galleryStatus"));
                        newsfeedData.setGalleryAddedDate(galleryObject.getString("galleryAddedDate"));

                        JSONArray imageList = galleryObject.getJSONArray("imageList");

                        List<String> galleryImageList = new ArrayList<String>();
                        for (int j = 0; j < imageList.length(); j++) {
                            String imageName = imageList.getString(j);
                            // Each image URL is the uploads base address plus "gallery/", the
                            // gallery id and the file name; id "12" with "a.jpg" gives base +
                            // "gallery/12/a.jpg".
                            String image = getResources().getString(R.string.uploads_base_address) + "gallery/" + newsfeedData.getGalleryId() + "/" + imageName;
                            galleryImageList.add(image);
                        }


                        newsfeedData.setImageName(galleryImageList);

                        newsfeedDataList.add(newsfeedData);
                        // Notified after each item, so rows appear as they are parsed; items added
                        // before a parse error stay in the list.
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    // Any false status stops the scroll listener from asking for more pages until
                    // a refresh.
                    moreData = false;

                    if (message.equals("UNAUTHORIZED ACCESS.")) {
                        UserSharedPreferences sharedPreferences = UserSharedPreferences.getInstance(getContext());
                        sharedPreferences.clearData();
                        // Ends the whole app process right after the stored user data is cleared.
                        System.exit(0);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            // Placed after the try so a parse failure still unfreezes the list; only the early
            // return for a detached fragment skips it.
            recyclerView.setLayoutFrozen(false);
        }

        @Override
        protected String doInBackground(String... strings) {

            MediaType JSON = MediaType.parse("application/json; charset=utf-8");

            OkHttpClient client = new OkHttpClient();

            String results = null;

            try {
                // Read inside the try: a fragment left before this task starts has no resources.
                String url = getResources().getString(R.string.base_address) + getResources().getString(R.string.gallery_webservice);

                UserSharedPreferences sharedPreferences = UserSharedPreferences.getInstance(getContext());

                JSONObject jsonObject = new JSONObject();
                jsonObject.accumulate("customerId", sharedPreferences.getData("customerId"));
                // The page goes out as a string, for example "2" for the second page.
                jsonObject.accumulate("pageNumber", Integer.toString(pageNumber));

                RequestBody body = RequestBody.create(JSON, jsonObject.toString());

                Request request = new Request.Builder()
                        .url(url)
                        .header("Authorization", "Bearer " + sharedPreferences.getData("gguardToken"))
                        .post(body)
                        .build();

                Response response = client.newCall(request).execute();

                // A non-2xx answer is closed and passed on as null, so onPostExecute shows the
                // timeout message on the UI thread.
                if (!response.isSuccessful()) {
                    response.close();
                    return null;
                }

                // Reads the whole body into one string on this worker thread; onPostExecute parses
                // it.
                results = response.body().string();

            } catch (Exception e) {
                e.printStackTrace();
            }
            return results;
        }
    }


}
