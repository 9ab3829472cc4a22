/*
 * Shows ProductData items as one text row each, giving only the product name, in a layout supplied
 * by the caller that must contain expandedListItem.
 */
package com.sybenix.gguard.Adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sybenix.gguard.Data.ProductData;
import com.sybenix.gguard.R;

import java.util.List;

public class FilterProductListViewAdapter extends ArrayAdapter {

    private Context context;
    private int resource;
    private List<ProductData> objects;

    public FilterProductListViewAdapter(Context context, int resource, List<ProductData> objects) {
        // The base class gets the same list, and getCount below returns its size directly, so both
        // agree on the number of rows.
        super(context, resource, objects);
        this.context = context;
        this.resource = resource;
        this.objects = objects;
    }


    @Override
    public int getCount() {

        return objects.size();
    }

    @Override
    public @NonNull
    View getView(final int position, View convertView, ViewGroup parent) {
        ProductData item =  objects.get(position);
        // Recycled rows are reused and only their text is rewritten. A row is inflated only when
        // none is offered.
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(resource, null);
        }
        TextView expandedListTextView = convertView.findViewById(R.id.expandedListItem);
        expandedListTextView.setText(item.getProductName());
        return convertView;
    }
}
