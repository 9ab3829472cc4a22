/*
 * Shows a list of model strings. When a row's text is tapped, it hands the tapped string itself,
 * not its position, to a ClickListener2. The rows use a layout supplied by the caller that must
 * contain expandedListItem.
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

import com.sybenix.gguard.Interface.ClickListener2;
import com.sybenix.gguard.R;

import java.util.List;

public class ModelSelectionAdapter extends ArrayAdapter {

    private Context context;
    private int resource;
    private List<String> model;
    private ClickListener2 clickListener;

    public ModelSelectionAdapter(@NonNull Context context, @LayoutRes int resource, List<String> model, ClickListener2 clickListener) {
        // Handing model to the base class gives ArrayAdapter its count and items from this same
        // list.
        super(context, resource, model);
        this.context = context;
        this.resource = resource;
        this.model = model;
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
        expandedListTextView.setText(model.get(position));

        expandedListTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The string is read from the list at click time, so if the list changed after the
                // row was drawn, the value sent is whatever now sits at that position. The
                // listener is replaced on each getView call, so recycled rows send the value for
                // their current position.
                clickListener.itemListener2(model.get(position));

            }
        });
        return convertView;
    }
}
