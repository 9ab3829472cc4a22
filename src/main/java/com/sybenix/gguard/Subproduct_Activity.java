/*
 * Lists the packages of a product received through the launching intent and opens a details screen
 * for the tapped one. onCreate reads the product and its title, then builds a
 * PackageListViewAdapter that calls back into itemlistener with a row position. itemlistener looks
 * up that position in packageDataList and passes the package on to Subproduct_Details_Activity.
 */
package com.sybenix.gguard;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import com.sybenix.gguard.Adapter.PackageListViewAdapter;
import com.sybenix.gguard.Data.PackageData;
import com.sybenix.gguard.Data.ProductData;
import com.sybenix.gguard.Interface.ClickListener;

import java.util.ArrayList;
import java.util.List;

public class Subproduct_Activity extends AppCompatActivity implements ClickListener{

    List<PackageData> packageDataList = new ArrayList<>();
    ListView subproductListView;
    PackageListViewAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subproduct_);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.title_subproduct);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Both extras must be present; otherwise the list stays empty, the title is not set and
        // the screen shows no rows.
        if(getIntent().getStringExtra("name") != null && getIntent().getExtras().getParcelable("package") != null) {

            TextView title = findViewById(R.id.subproduct_title);

            String name = getIntent().getStringExtra("name");

            title.setText(name);

            ProductData productData = getIntent().getExtras().getParcelable("package");

            packageDataList = productData.getPackageDataList();

        }

        subproductListView = findViewById(R.id.subproduct_listView);
        // Passing this as the ClickListener routes row taps to itemlistener.
        adapter = new PackageListViewAdapter(this,R.layout.cardview_subproduct,packageDataList,this);

        subproductListView.setAdapter(adapter);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Any menu item, including the home/up arrow, closes the screen.
        finish();

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void itemlistener(int position) {
        Intent intent = new Intent(this,Subproduct_Details_Activity.class);
        // Position indexes the same list the adapter shows, so they must stay in step.
        intent.putExtra("packageDetail",packageDataList.get(position));
        startActivity(intent);
    }
}
