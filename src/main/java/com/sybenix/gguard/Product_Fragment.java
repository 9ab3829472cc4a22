/*
 * Shows the product catalogue in a swipe-to-refresh list, loading it from the product web service
 * when the view is created and on each pull. productHttp posts the customer id and page number
 * with the stored bearer token, then rebuilds productList in place from the reply's data array,
 * each product carrying its packages, their image URLs and price tiers. The adapter draws from
 * that same list, so clearing and refilling it followed by notifyDataSetChanged is what updates
 * the rows. Tapping a row opens Subproduct_Activity with the chosen product.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.sybenix.gguard.Adapter.ProductRecyclerViewAdapter;
import com.sybenix.gguard.Data.PackageData;
import com.sybenix.gguard.Data.PriceDetailData;
import com.sybenix.gguard.Data.ProductData;
import com.sybenix.gguard.Interface.ClickListener;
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
 * Passed to the adapter as its click listener, so row taps come back through itemlistener with the
 * row's position.
 */
public class Product_Fragment extends Fragment implements ClickListener {

    View productFragment;
    SwipeRefreshLayout refreshLayout;
    RecyclerView recyclerView;
    ProductRecyclerViewAdapter adapter;
    /**
     * Sent as a string with each request, for example "1"; this code never changes it.
     */
    int pageNumber = 1;
    /**
     * Handed to the adapter as the same object, so it must be cleared and refilled, never
     * replaced, for the adapter to see new data.
     */
    List<ProductData> productList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        productFragment = inflater.inflate(R.layout.fragment_product_, container, false);

        refreshLayout = productFragment.findViewById(R.id.product_refreshLayout);
        recyclerView = productFragment.findViewById(R.id.product_listview);
        adapter = new ProductRecyclerViewAdapter(getContext(), R.layout.cardview_product, productList, this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // The first load starts as soon as the view exists; onPreExecute shows the refresh spinner
        // for it as for a pull.
        new productHttp().execute();

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Each pull reloads and rebuilds the whole list rather than adding to it.
                new productHttp().execute();
            }
        });
        return productFragment;
    }

    @Override
    public void itemlistener(int position) {
        Intent intent = new Intent(getActivity(), Subproduct_Activity.class);
        // position indexes productList, the list the adapter draws from; the whole product,
        // packages included, travels as the "package" extra and its name as "name".
        intent.putExtra("package", productList.get(position));
        intent.putExtra("name", productList.get(position).getProductName());
        startActivity(intent);
    }

    private class productHttp extends AsyncTask<String, Void, String> {

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // A fragment left before the answer came has no context for the toast or resources.
            if (!isAdded()) return;

            System.out.println(s);
            // The spinner stops for every reply, null included, before any parsing.
            refreshLayout.setRefreshing(false);

            if (s == null) {
                Toast.makeText(getContext(), "Connection timeout", Toast.LENGTH_SHORT).show();
            }

            try {
                JSONObject jsonObject = new JSONObject(s);
                // Clearing happens only after the body parses as JSON, so an answer that is not
                // JSON does not blank the list.
                productList.clear();
                adapter.notifyDataSetChanged();

                // A reply without a data array throws here, after the list was cleared, so the
                // list is left empty.
                JSONArray jsonArray = jsonObject.getJSONArray("data");

                for (int x = 0; x < jsonArray.length(); x++) {
                    ProductData productData = new ProductData();
                    JSONObject productObject = jsonArray.getJSONObject(x);
                    productData.setProductId(productObject.getString("productId"));
                    productData.setProductName(productObject.getString("productName"));
                    productData.setProductStatus(productObject.getString("productStatus"));
                    productData.setProductOrderPreference(productObject.getString("productOrderPreference"));
                    productData.setProductType(productObject.getString("productType"));
                    // Example: productId "3" with image "p.png" gives the uploads base address
                    // followed by "product/3/p.png".
                    String image = getResources().getString(R.string.uploads_base_address) + "product/" + productData.getProductId() + "/" + productObject.getString("productImage");
                    productData.setProductImage(image);
                    productData.setProductAddedDate(productObject.getString("productAddedDate"));
                    Log.d("check1", productData.getProductName());

                    JSONArray packageArray = productObject.getJSONArray("package");
                    List<PackageData> packageDataList = new ArrayList<>();

                    for (int y = 0; y < packageArray.length(); y++) {
                        PackageData packageData = new PackageData();
                        JSONObject packageObject = packageArray.getJSONObject(y);
                        packageData.setPackageName(packageObject.getString("packageName"));
                        packageData.setPackageId(packageObject.getString("packageId"));
                        packageData.setPackageDescription(packageObject.getString("packageDescription"));
                        packageData.setPackageServiceDuration(packageObject.getString("packageServiceDuration"));
                        packageData.setPackageDeliveryDays(packageObject.getString("packageDeliveryDays"));
                        packageData.setPrice(packageObject.getString("price"));

                        JSONArray imageArray = packageObject.getJSONArray("imageList");
                        List<String> packageImage = new ArrayList<>();

                        for (int i = 0; i < imageArray.length(); i++) {
                            String imageName = imageArray.getString(i);
                            // Package images live under "package/" and the package id, in the same
                            // layout as product images.
                            String imageUrl = getResources().getString(R.string.uploads_base_address) + "package/" + packageData.getPackageId() + "/" + imageName;
                            packageImage.add(imageUrl);
                        }

                        JSONArray priceDetail = packageObject.getJSONArray("priceDetail");
                        List<PriceDetailData> priceDetailDataList = new ArrayList<>();

                        // One tier per entry, each holding a size with its normal and promo prices
                        // kept as strings.
                        for (int i = 0; i < priceDetail.length(); i++) {
                            JSONObject pricingObject = priceDetail.getJSONObject(i);
                            PriceDetailData priceDetailData = new PriceDetailData();
                            priceDetailData.setSize(pricingObject.getString("size"));
                            priceDetailData.setPriceNormal(pricingObject.getString("priceNormal"));
                            priceDetailData.setPricePromo(pricingObject.getString("pricePromo"));
                            priceDetailDataList.add(priceDetailData);
                        }
                        packageData.setPriceDetailDataList(priceDetailDataList);

                        packageData.setImageList(packageImage);

                        packageDataList.add(packageData);

                    }
                    productData.setPackageDataList(packageDataList);

                    productList.add(productData);
                    // Notified after each product, so rows appear as parsing goes; a missing key
                    // later in the reply throws into the catch and keeps the products already
                    // added.
                    adapter.notifyDataSetChanged();

                }
            } catch (Exception e) {

                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before the request, so the spinner shows for the first load
            // as well as for pulls.
            refreshLayout.setRefreshing(true);
        }

        @Override
        protected String doInBackground(String... strings) {
            final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            OkHttpClient client = new OkHttpClient();
            String result = null;

            try {
                // Read inside the try: a fragment left before this task starts has no resources.
                String url = getResources().getString(R.string.base_address) + getResources().getString(R.string.product_webservice);
                UserSharedPreferences userSharedPreferences = UserSharedPreferences.getInstance(getContext());
                JSONObject jsonObject = new JSONObject();
                jsonObject.accumulate("customerId", userSharedPreferences.getData("customerId"));
                // The page number is sent as a string, not a JSON number.
                jsonObject.accumulate("pageNumber", Integer.toString(pageNumber));

                RequestBody body = RequestBody.create(JSON, jsonObject.toString());
                Request request = new Request.Builder()
                        .url(url)
                        .header("Authorization", "Bearer "+userSharedPreferences.getData("gguardToken"))
                        .post(body)
                        .build();

                Response response = client.newCall(request).execute();
                // A non-2xx answer is closed and passed on as null, so onPostExecute shows the
                // timeout message on the UI thread.
                if (!response.isSuccessful()){
                    response.close();
                    return null;
                }

                result = response.body().string();

            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return result;
        }
    }
}
