/*
 * Shows branches as markers on a Google map, with a menu item back to the list view and a button
 * that opens the filter screen. Like the list view it reads optional filters from the activity
 * intent and runs branchHttp, whose UI-thread callback fills branchDataList and the product and
 * state lists, then calls initializeMap. The map is requested only then, so onMapReady always sees
 * the parsed branches: it places one marker per branch, centres on the first, and opens
 * Branch_Details_Activity for a tapped marker. Product and state choices are also appended to the
 * static lists in FilterData.
 */
package com.sybenix.gguard;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.sybenix.gguard.Data.BranchData;
import com.sybenix.gguard.Data.FilterData;
import com.sybenix.gguard.Data.ProductData;
import com.sybenix.gguard.Data.StateData;
import com.sybenix.gguard.Utilities.UserSharedPreferences;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class Homepage_GMap_Fragment extends Fragment implements OnMapReadyCallback{
    View homepageMap;
    SupportMapFragment mapFragment;
    Button filterButton;

    int pageNumber=1;
    /**
     * Filled only by branchHttp's onPostExecute and read by onMapReady and the marker listener,
     * all on the main thread.
     */
    List<BranchData> branchDataList=new ArrayList<>();

    String productId="",stateName="";
    int totalRecord=0;
    ArrayList<ProductData> productDataList =new ArrayList<>();
    ArrayList<StateData> stateDataList =new ArrayList<>();

    public Homepage_GMap_Fragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        homepageMap=inflater.inflate(R.layout.fragment_homepage__gmap_, container, false);
        // The map lives inside this fragment's layout, so it is found through the child fragment
        // manager; initializeMap needs it to exist under the map id.
        mapFragment=(SupportMapFragment)getChildFragmentManager().findFragmentById(R.id.map);
        filterButton=homepageMap.findViewById(R.id.homepage_gmap_filterButton);

        if(getActivity().getIntent().getExtras()!=null){
            productId=getActivity().getIntent().getStringExtra("productId");
            stateName=getActivity().getIntent().getStringExtra("stateName");
            if(productId==null && stateName==null){
                productId="";
                stateName="";
            }
        }

        // Runs once per created view; this screen has no refresh gesture.
        new branchHttp().execute();

        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getActivity(),Filter_Activity.class);
                intent.putParcelableArrayListExtra("productData",productDataList);
                intent.putParcelableArrayListExtra("stateData",stateDataList);
                // Tags the launch with "gmap"; the list fragment sends "homepage" to the same
                // screen.
                intent.putExtra("fragment","gmap");
                startActivity(intent);
            }
        });

        return homepageMap;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        try {
            // Coordinates are parsed from strings, so a branch with a non-numeric latitude or
            // longitude throws, skips the remaining markers and the camera move, and lands in the
            // catch.
            for(int i=0;i<branchDataList.size();i++){
                googleMap.addMarker(new MarkerOptions().position(new LatLng(Double.parseDouble(branchDataList.get(i).getBranchLatitude()),Double.parseDouble(branchDataList.get(i).getBranchLongitude()))).title(branchDataList.get(i).getBranchName())).setIcon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
            }
            // Zoom level 7 centred on the first branch; with no branches get(0) throws, the camera
            // keeps its default, and the click listener below is still set.
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Double.parseDouble(branchDataList.get(0).getBranchLatitude()),Double.parseDouble(branchDataList.get(0).getBranchLongitude())),7));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Markers are matched back to their branch by position
        googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // The tapped position is compared for exact equality with coordinates parsed from
                // the same strings as the markers, so the match holds; two branches at the same
                // point always resolve to the earlier one.
                for(int i=0;i<branchDataList.size();i++){
                    LatLng latLng=new LatLng(Double.parseDouble(branchDataList.get(i).getBranchLatitude()),Double.parseDouble(branchDataList.get(i).getBranchLongitude()));
                    if(marker.getPosition().equals(latLng)) {
                        Intent infoIntent=new Intent(getActivity(),Branch_Details_Activity.class);
                        infoIntent.putExtra("branch",branchDataList.get(i));
                        getActivity().startActivity(infoIntent);
                        break;
                    }
                }
                // Returning false lets the map also run its default marker behaviour, moving the
                // camera and showing the title window.
                return false;
            }
        });
    }

    private void initializeMap(){
        // onMapReady is called later on the main thread, once the map is available.
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.activity_map_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.homepage_list:
                Fragment listFragment=new HomePage_Fragment();
                // The list fragment takes over content_main and fetches its own data.
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_main,listFragment).commit();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private class branchHttp extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // The request body, endpoint and token header match the list view's request, e.g.
            // {"customerId":…,"pageNumber":"1","productId":"","stateName":""}; any exception
            // leaves the result null.
            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            OkHttpClient client = new OkHttpClient();
            Request request;
            Response response = null;
            String responseData = null;
            try {
                // Read inside the try: a fragment left before this task starts has no resources.
                String url = getResources().getString(R.string.base_address) + getResources().getString(R.string.branch_webservice);
                UserSharedPreferences shared_pref = UserSharedPreferences.getInstance(getContext());
                JSONObject jsonObject = new JSONObject();
                jsonObject.accumulate("customerId", shared_pref.getData("customerId"));
                jsonObject.accumulate("pageNumber", Integer.toString(pageNumber));
                jsonObject.accumulate("productId", productId);
                jsonObject.accumulate("stateName", stateName);
                RequestBody body = RequestBody.create(JSON, jsonObject.toString());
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

            // A failed request returns null and shows this toast.
            if(s==null){
                Toast.makeText(getContext(),"Connection timeout",Toast.LENGTH_SHORT).show();
            }

            // The map always starts from an empty list, whatever the page number.
            branchDataList.clear();

            try {
                JSONObject jsonObject=new JSONObject(s);
                boolean status=jsonObject.getBoolean("status");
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
                        // Read with a lowercase l, unlike branchLatitude; the key must match the
                        // reply exactly.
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
                            // With branch id 12 and file a.jpg this gives the uploads base address
                            // followed by branch/12/a.jpg.
                            String image=getResources().getString(R.string.uploads_base_address)+"branch/"+branchData.getBranchId()+"/"+imageArray.getString(j);
                            imageList.add(image);
                        }
                        branchData.setImageList(imageList);
                        branchDataList.add(branchData);
                    }
                }
                // This part runs whether or not status is true; a reply without productData or
                // stateList throws, so initializeMap is skipped and no map is requested.
                JSONArray productListData=jsonObject.getJSONArray("productData");
                for(int i=0;i<productListData.length();i++){
                    JSONObject product=productListData.getJSONObject(i);
                    ProductData productData=new ProductData();
                    productData.setProductId(product.getString("productId"));
                    productData.setProductName(product.getString("productName"));
                    productData.setProductStatus(product.getString("productStatus"));
                    productData.setProductAddedDate(product.getString("productAddedDate"));
                    // Neither these lists nor the static FilterData lists are cleared first, so
                    // each reply's entries are added after any already present.
                    productDataList.add(productData);
                    FilterData.productDataList.add(productData);
                }
                JSONArray stateListData=jsonObject.getJSONArray("stateList");
                for(int i=0;i<stateListData.length();i++){
                    JSONObject state=stateListData.getJSONObject(i);
                    StateData stateData=new StateData();
                    stateData.setRegionId(state.getString("regionId"));
                    stateData.setRegionName(state.getString("regionName"));
                    stateDataList.add(stateData);
                    FilterData.stateDataList.add(stateData);
                }
                // Requested only after every list parsed without error, so onMapReady works from
                // complete data.
                initializeMap();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
