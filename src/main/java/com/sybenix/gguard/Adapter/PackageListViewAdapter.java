/*
 * Lists packages with name and price in a row layout supplied by the caller and reports the tapped
 * row's position to a ClickListener. The base ArrayAdapter is given no items, so the count and
 * every row come from packageDataList through getCount and getView.
 */
package com.sybenix.gguard.Adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sybenix.gguard.Data.PackageData;
import com.sybenix.gguard.Interface.ClickListener;
import com.sybenix.gguard.R;

import java.util.List;

public class PackageListViewAdapter extends ArrayAdapter {

    private Context context;
    private int resource;
    private List<PackageData> packageDataList;
    private ClickListener listener;

    public PackageListViewAdapter(Context context, int resource, List<PackageData> packageDataList, ClickListener listener) {
        super(context, resource);
        this.context = context;
        this.resource = resource;
        this.packageDataList = packageDataList;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return packageDataList.size();
    }

    @Override
    public @NonNull
    View getView(final int position, View convertView, ViewGroup parent) {
        PackageData item = packageDataList.get(position);

        // A recycled row is reused with only its texts and click listener replaced. A new row is
        // inflated only when none is offered.
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(resource, null);
        }

        TextView productName = convertView.findViewById(R.id.cardview_subproduct_name);
        TextView productPrice = convertView.findViewById(R.id.cardview_subproduct_price);
        ImageView productButton = convertView.findViewById(R.id.cardview_subproduct_button);


        productName.setText(item.getPackageName());
        // The price is shown after a fixed "RM " prefix with no number formatting.
        productPrice.setText("RM " + item.getPrice());

        // The listener covers the whole row and is replaced on every call, so a recycled row
        // reports the position it now shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.itemlistener(position);
            }
        });
        return convertView;
    }
}
