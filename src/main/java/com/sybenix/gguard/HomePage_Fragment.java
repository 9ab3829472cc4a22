/*
 * Shows a pull-to-refresh list of branches from the branch web service, with a menu item that
 * swaps in the map view and a button that opens the filter screen. onCreateView reads optional
 * product and state filters from the host activity's intent and starts branchHttp. branchHttp
 * posts the customer id, page number and filters with a bearer token on a background thread, then
 * parses the JSON reply on the UI thread. The parsed branches go into the list the adapter holds,
 * and the product and state choices from the same reply are passed to the filter screen.
 */
package com.sybenix.gguard;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.sybenix.gguard.Adapter.BranchRecyclerViewAdapter;
import com.sybenix.gguard.Data.BranchData;
import com.sybenix.gguard.Data.ProductData;
import com.sybenix.gguard.Data.StateData;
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

public class HomePage_Fragment extends Fragment {
    View homepageFragment;
    Button filterButton;
    TextView branchAmount;

    BranchRecyclerViewAdapter adapter;
    RecyclerView branchRecyclerView;
    /**
     * This is the same list instance the adapter was built with, so it is always cleared and
     * refilled in place and never reassigned; replacing it would leave the adapter showing the old
     * rows.
     */
    List<BranchData> branchDataList = new ArrayList<>();

    /**
     * Sent as a string in every request; when it is 1 the list is emptied before the reply's rows
     * are added, otherwise rows are appended.
     */
    int pageNumber=1;

    SwipeRefreshLayout refreshLayout;

    /**
     * Filter values sent in every request; they start empty and are only set from the activity
     * intent in onCreateView.
     */
    String productId="",stateName="";
    int totalRecord=0;

    /**
     * Choices from the last successful reply, handed to Filter_Activity as parcelable list extras.
     */
    ArrayList<ProductData> productDataList =new ArrayList<>();
    ArrayList<StateData> stateDataList =new ArrayList<>();

    public HomePage_Fragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // invoked.
        setHasOptionsMenu(true);
        homepageFragment=inflater.inflate(R.layout.fragment_home_page_, container, false);
        filterButton=homepageFragment.findViewById(R.id.homepage_filterButton);
        branchRecyclerView=homepageFragment.findViewById(R.id.homepage_recyclerView);
        refreshLayout=homepageFragment.findViewById(R.id.homepage_refreshLayout);

        adapter=new BranchRecyclerViewAdapter(getActivity(),branchDataList);
        branchRecyclerView.setAdapter(adapter);
        branchRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL,false));

        branchAmount=homepageFragment.findViewById(R.id.homepage_filter_display);

        // Both filters are read whenever the intent has any extras; if neither key is present both
        // fall back to empty strings, but if only one is present the other stays null.
        if(getActivity().getIntent().getExtras()!=null){
            productId=getActivity().getIntent().getStringExtra("productId");
            stateName=getActivity().getIntent().getStringExtra("stateName");
            if(productId==null && stateName==null){
                productId="";
                stateName="";
            }
        }

        // The first load starts as soon as the view exists; every swipe starts a fresh task with
        // the same filters and page, since an AsyncTask instance can run only once.
        new branchHttp().execute();

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new branchHttp().execute();
            }
        });

        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getActivity(),Filter_Activity.class);
                intent.putParcelableArrayListExtra("productData",productDataList);
                intent.putParcelableArrayListExtra("stateData",stateDataList);
                // Tags the launch with "homepage"; the map fragment sends "gmap" to the same
                // screen.
                intent.putExtra("fragment","homepage");
                startActivity(intent);
            }
        });

        return homepageFragment;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.activity_homepage_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.homepage_maps:
                Fragment mapFragment=new Homepage_GMap_Fragment();
                // The map fragment replaces this one in content_main and loads its branches with
                // its own request, so nothing from this list is passed over.
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_main,mapFragment).commit();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * doInBackground runs off the main thread, while onPreExecute and onPostExecute run on it, so
     * only the latter two touch views and the adapter's list.
     */
    private class branchHttp extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The spinner is started here and stopped first thing in onPostExecute, whatever the
            // reply.
            refreshLayout.setRefreshing(true);
        }

        @Override
        protected String doInBackground(String... params) {
            // Builds a body such as
            // {"customerId":…,"pageNumber":"1","productId":"","stateName":""}; any exception from
            // resources, preferences, the network or reading the body is logged and leaves the
            // result null.
            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            OkHttpClient client = new OkHttpClient();
            Request request;
            Response response = null;
            String responseData = null;
            try {
                // The endpoint is the base address resource followed by the branch service path
                // resource; read inside the try, as a fragment left before this task starts has no
                // resources.
                String url = getResources().getString(R.string.base_address) + getResources().getString(R.string.branch_webservice);
                UserSharedPreferences shared_pref = UserSharedPreferences.getInstance(getContext());
                JSONObject jsonObject = new JSONObject();
                jsonObject.accumulate("customerId", shared_pref.getData("customerId"));
                jsonObject.accumulate("pageNumber", Integer.toString(pageNumber));
                jsonObject.accumulate("productId", productId);
                jsonObject.accumulate("stateName", stateName);
                RequestBody body = RequestBody.create(JSON, jsonObject.toString());
                // The token stored under gguardToken goes in the Authorization header as "Bearer
                // <token>".
                request = new Request.Builder().url(url).header("Authorization","Bearer "+shared_pref.getData("gguardToken")).post(body).build();
                response = client.newCall(request).execute();
                responseData = response.body().string();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return responseData;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // A fragment left before the answer came has no context for the toast or resources.
            if (!isAdded()) return;
            System.out.println(s);
            refreshLayout.setRefreshing(false);

            // A failed request returns null and shows this toast.
            if(s==null){
                Toast.makeText(getContext(),"Connection timeout",Toast.LENGTH_SHORT).show();
            }

            // On page 1 the old rows are dropped and the adapter told at once, so an empty reply
            // clears the list; a failed request (null) keeps it.
            if(pageNumber==1 && s!=null) {
                branchDataList.clear();
                adapter.notifyDataSetChanged();
            }

            try {
                // Any missing key or parse error jumps to the catch, keeping the branches already
                // added and skipping the product and state lists.
                JSONObject jsonObject=new JSONObject(s);
                boolean status=jsonObject.getBoolean("status");
                String message=jsonObject.getString("message");
                if(status)
                {
                    totalRecord=jsonObject.getInt("totalRecord");
                    JSONArray data=jsonObject.getJSONArray("data");
                    for(int i=0;i<data.length();i++)
                    {
                        BranchData branchData=new BranchData();

                        JSONObject object=data.getJSONObject(i);
                        branchData.setBranchId(object.getString("branchId"));
                        branchData.setBranchName(object.getString("branchName"));
                        branchData.setBranchCity(object.getString("branchCity"));
                        branchData.setBranchState(object.getString("branchState"));
                        branchData.setBranchAddress(object.getString("branchAddress"));
                        branchData.setBranchPostalCode(object.getString("branchPostalCode"));
                        branchData.setBranchLatitude(object.getString("branchLatitude"));
                        // The longitude key is read with a lowercase l, unlike branchLatitude; the
                        // lookup must match the reply's key exactly.
                        branchData.setBranchLongitude(object.getString("branchlongitude"));
                        branchData.setBranchOfficeNo(object.getString("branchOfficeNo"));
                        branchData.setBranchMobileNo(object.getString("branchMobileNo"));
                        branchData.setBranchType(object.getString("branchType"));
                        JSONArray productData=object.getJSONArray("product");
                        List<String> product=new ArrayList<String>();
                        for(int j=0;j<productData.length();j++)
                        {
                            product.add(productData.getString(j));
                        }
                        branchData.setProduct(product);
                        branchData.setExecutiveName(object.getString("executiveName"));
                        branchData.setBranchRating(object.getInt("branchRating"));
                        branchData.setReviewsCount(object.getInt("reviewsCount"));
                        List<String> imageList=new ArrayList<String>();

                        JSONArray imageArray=object.getJSONArray("imageList");
                        for(int j=0;j<imageArray.length();j++)
                        {
                            // Each file name becomes a full URL: with branch id 12 and file a.jpg
                            // the result is the uploads base address followed by branch/12/a.jpg.
                            String image=getResources().getString(R.string.uploads_base_address)+"branch/"+branchData.getBranchId()+"/"+imageArray.getString(j);
                            imageList.add(image);
                        }
                        branchData.setImageList(imageList);

                        branchDataList.add(branchData);
                        // The adapter is notified after every added row rather than once per
                        // reply.
                        adapter.notifyDataSetChanged();
                    }
                    // Cleared before refilling, so repeated refreshes replace the filter choices
                    // instead of piling up duplicates.
                    productDataList.clear();
                    JSONArray productListData=jsonObject.getJSONArray("productData");
                    for(int i=0;i<productListData.length();i++){
                        JSONObject product=productListData.getJSONObject(i);
                        ProductData productData=new ProductData();
                        productData.setProductId(product.getString("productId"));
                        productData.setProductName(product.getString("productName"));
                        productData.setProductStatus(product.getString("productStatus"));
                        productData.setProductAddedDate(product.getString("productAddedDate"));
                        productDataList.add(productData);
                    }
                    stateDataList.clear();
                    JSONArray stateListData=jsonObject.getJSONArray("stateList");
                    for(int i=0;i<stateListData.length();i++){
                        JSONObject state=stateListData.getJSONObject(i);
                        StateData stateData=new StateData();
                        stateData.setRegionId(state.getString("regionId"));
                        stateData.setRegionName(state.getString("regionName"));
                        stateDataList.add(stateData);
                    }
                }
                else if(!status)
                {
                    Toast.makeText(getContext(),message, Toast.LENGTH_SHORT).show();
                    // Session rejected by the server: wipe stored credentials and quit
                    if(message.equals("UNAUTHORIZED ACCESS.")) {
                        UserSharedPreferences shared_pref = UserSharedPreferences.getInstance(getContext());
                        // Stored preferences are wiped before System.exit ends the whole process.
                        shared_pref.clearData();
                        System.exit(0);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs after success, failure or a parse error alike; with 10 rows in the list it
            // shows "Showing 10 branches".
            branchAmount.setText("Showing "+branchDataList.size()+" branches");
            Log.d("filterr","product "+productDataList.size()+" state "+stateDataList.size());
        }
    }
}
