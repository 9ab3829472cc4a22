/*
 * Fills a list with one text row per string, using a layout supplied by the caller that must
 * contain expandedListItem2.
 */
package com.sybenix.gguard.Adapter;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sybenix.gguard.R;

import java.util.List;

public class BranchProductListViewAdapter extends ArrayAdapter {

    private Context context;
    private int resource;
    private List<String> branchProductList;

    public BranchProductListViewAdapter(@NonNull Context context, @LayoutRes int resource, List<String> branchProductList) {
        // The base ArrayAdapter is given no items, so the row count and row data come only from
        // branchProductList through the overrides below.
        super(context, resource);
        this.context = context;
        this.resource = resource;
        this.branchProductList = branchProductList;
    }

    @Override
    public int getCount() {
        return branchProductList.size();
    }

    @Override
    public @NonNull
    View getView(final int position, View convertView, ViewGroup parent) {
        String item = branchProductList.get(position);

        // A recycled row is reused as it is and only its text is replaced. A new row is inflated
        // only when none is offered.
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(resource, null);
        }

        TextView expandedListTextView = convertView.findViewById(R.id.expandedListItem2);
        expandedListTextView.setText(item);
        return convertView;
    }
}
