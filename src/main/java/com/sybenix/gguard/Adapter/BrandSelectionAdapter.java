/*
 * Shows a list of strings, one text row each, and reports the position of the row whose text was
 * tapped to a ClickListener. The rows use a layout supplied by the caller that must contain
 * expandedListItem.
 */
package com.sybenix.gguard.Adapter;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sybenix.gguard.Interface.ClickListener;
import com.sybenix.gguard.R;

import java.util.List;

public class BrandSelectionAdapter extends ArrayAdapter {

    private Context context;
    private int resource;
    private List<String> header;
    ClickListener  clickListener;


    public BrandSelectionAdapter(@NonNull Context context, @LayoutRes int resource, List<String> header, ClickListener clickListener) {
        // Passing header to the base class lets ArrayAdapter supply the count and items from the
        // same list that getView reads.
        super(context, resource, header);
        this.context = context;
        this.resource = resource;
        this.header = header;
        this.clickListener = clickListener;
    }

    @Override
    public @NonNull
    View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(resource, null);
        }

        TextView expandedListTextView = convertView.findViewById(R.id.expandedListItem);
        expandedListTextView.setText(header.get(position));

        // A new listener is attached on every call and replaces the old one, so a recycled row
        // always reports the position it now shows. Only the text view reacts to taps this way,
        // not the rest of the row.
        expandedListTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.itemlistener(position);
            }
        });
        return convertView;
    }
}
