/*
 * Lets the user pick one service and one state from two collapsible lists and sends the choices
 * back to MainActivity. The product and state lists arrive as parcelable array-list extras, along
 * with a "fragment" value that is passed back unchanged. Tapping a header toggles its list, and
 * tapping a row copies its name into the header and stores the product id or region name. Submit
 * starts MainActivity with those three values.
 */
package com.sybenix.gguard;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.sybenix.gguard.Adapter.FilterProductListViewAdapter;
import com.sybenix.gguard.Adapter.FilterStateListViewAdapter;
import com.sybenix.gguard.Data.ProductData;
import com.sybenix.gguard.Data.StateData;
import com.sybenix.gguard.Utilities.SetListViewHeight;

import java.util.List;

public class Filter_Activity extends AppCompatActivity {

    TextView serviceTextView, stateTextView;
    ListView serviceListView, stateListView;
    Button submitButton;
    List<ProductData> productDataList;
    List<StateData> stateDataList;
    FilterProductListViewAdapter filterServiceListAdapter;
    FilterStateListViewAdapter filterStateListAdapter;
    /**
     * Selections start empty, so submitting without picking anything sends empty strings for
     * productId and stateName.
     */
    String productId = "";
    String stateName = "";
    /**
     * Read from the launching intent and echoed back to MainActivity on submit.
     */
    String fragment = "";
    /**
     * Whether each list is open; both lists start closed on every opening of this screen.
     */
    private boolean serviceFlag = false;
    private boolean stateFlag = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter_);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.title_filter);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        submitButton = findViewById(R.id.filter_submitButton);
        serviceListView = findViewById(R.id.filter_tosListView);
        stateListView = findViewById(R.id.filter_stateListView);
        serviceTextView = findViewById(R.id.filter_typeOfService);
        stateTextView = findViewById(R.id.filter_state);

        // The lists and fragment are read only when the intent carries extras.
        if(getIntent().getExtras() != null) {
            productDataList = getIntent().getParcelableArrayListExtra("productData");
            stateDataList = getIntent().getParcelableArrayListExtra("stateData");
            fragment = getIntent().getStringExtra("fragment");
        }

        filterServiceListAdapter = new FilterProductListViewAdapter(Filter_Activity.this, R.layout.list_item, productDataList);
        serviceListView.setAdapter(filterServiceListAdapter);
        SetListViewHeight.setListViewHeightBasedOnChildren(serviceListView);

        filterStateListAdapter = new FilterStateListViewAdapter(Filter_Activity.this, R.layout.list_item, stateDataList);
        stateListView.setAdapter(filterStateListAdapter);
        SetListViewHeight.setListViewHeightBasedOnChildren(stateListView);

        serviceTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap flips between VISIBLE and GONE; GONE also frees the list's space in the
                // layout.
                if (!serviceFlag) {
                    serviceListView.setVisibility(View.VISIBLE);
                    serviceFlag = true;
                }
                else {
                    serviceListView.setVisibility(View.GONE);
                    serviceFlag = false;
                }
            }
        });

        serviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The position indexes productDataList directly, so it relies on the adapter
                // showing that list in the same order. A later pick overwrites the earlier one,
                // and the list stays open after a pick.
                serviceTextView.setText(productDataList.get(position).getProductName());
                productId = productDataList.get(position).getProductId();
            }
        });

        stateTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!stateFlag) {
                    stateListView.setVisibility(View.VISIBLE);
                    stateFlag = true;
                }
                else {
                    stateListView.setVisibility(View.GONE);
                    stateFlag = false;
                }
            }
        });

        stateListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The region name is both shown in the header and stored as the filter value.
                stateTextView.setText(stateDataList.get(position).getRegionName());
                stateName = stateDataList.get(position).getRegionName();
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent homepageIntent = new Intent(Filter_Activity.this, MainActivity.class);
                homepageIntent.putExtra("fragment",fragment);
                homepageIntent.putExtra("productId",productId);
                homepageIntent.putExtra("stateName",stateName);
                // When MainActivity is already in the task, this clears every screen above it,
                // this one included.
                homepageIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(homepageIntent);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any action bar item, including Home/Up, closes the filter screen.
        finish();
        return super.onOptionsItemSelected(item);
    }
}
