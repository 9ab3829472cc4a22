/*
 * Fetches the customer's rewards each time the view is created and shows their promo titles
 * through an adapter bound to a list the fragment owns. rewardHttp posts the customerId with the
 * stored bearer token on a background thread. Back on the main thread, it replaces the list
 * contents when the answer's status is true, or shows the answer's message otherwise.
 */
package com.sybenix.gguard;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.sybenix.gguard.Adapter.PromotionListViewAdapter;
import com.sybenix.gguard.Data.UserRewardDetail;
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

/**
 * The signed-in customer's rewards, loaded from the reward web service.
 */
public class Reward_Fragment extends Fragment {

    View rewardFragment;
    ListView rewardListView;
    PromotionListViewAdapter adapter;
    /**
     * The adapter is given this list object, so the list is updated by clearing and refilling it,
     * never by assigning a new list.
     */
    List<UserRewardDetail> userRewardDetailList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rewardFragment = inflater.inflate(R.layout.fragment_reward_, container, false);
        rewardListView = rewardFragment.findViewById(R.id.reward_listView);
        adapter = new PromotionListViewAdapter(getContext(), R.layout.list_item2, userRewardDetailList);
        rewardListView.setAdapter(adapter);

        // Runs each time the view is created; the clear in onPostExecute keeps repeated runs from
        // duplicating rows.
        new rewardHttp().execute();

        return rewardFragment;
    }

    private class rewardHttp extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {
            // Stays empty text when the request fails, which makes parsing in onPostExecute throw
            // and leaves the list as it was.
            String response = "";
            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            OkHttpClient client = new OkHttpClient();
            String url = getResources().getString(R.string.base_address) + getResources().getString(R.string.reward_webservice);
            try {
                UserSharedPreferences userSharedPreferences = UserSharedPreferences.getInstance(getContext());
                JSONObject jsonObject = new JSONObject();
                // The request body holds only customerId; the token travels in the Authorization
                // header.
                jsonObject.accumulate("customerId", userSharedPreferences.getData("customerId"));
                RequestBody requestBody = RequestBody.create(JSON, jsonObject.toString());

                Request request = new Request.Builder().url(url)
                        .header("Authorization", "Bearer " + userSharedPreferences.getData("gguardToken"))
                        .post(requestBody).build();
                response = client.newCall(request).execute().body().string();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                JSONObject jsonObject = new JSONObject(s);
                if (jsonObject.getBoolean("status")) {
                    JSONArray dataArray = jsonObject.getJSONArray("data");
                    // Cleared only after the status check passes, so a failed or refused load
                    // keeps the rows already shown.
                    userRewardDetailList.clear();
                    for (int i = 0; i < dataArray.length(); i++) {
                        JSONObject rewardObject = dataArray.getJSONObject(i);
                        UserRewardDetail userRewardDetail = new UserRewardDetail();
                        userRewardDetail.setRewardId(rewardObject.getString("rewardId"));
                        userRewardDetail.setPromoTitle(rewardObject.getString("promoTitle"));
                        userRewardDetailList.add(userRewardDetail);
                    }
                    // Redraws the list from the refilled entries.
                    adapter.notifyDataSetChanged();
                } else {
                    // A false status shows the server's message and leaves the list unchanged.
                    Toast.makeText(getContext(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
