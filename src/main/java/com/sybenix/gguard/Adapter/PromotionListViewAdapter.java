/*
 * Fills a ListView with one text row per UserRewardDetail, showing its promo title, and reuses a
 * recycled row view when the ListView passes one in.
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

import com.sybenix.gguard.Data.UserRewardDetail;
import com.sybenix.gguard.R;

import java.util.List;

public class PromotionListViewAdapter extends ArrayAdapter {

    private Context context;
    private int resource;
    private List<UserRewardDetail> userRewardDetailList;

    public PromotionListViewAdapter(@NonNull Context context, @LayoutRes int resource, List<UserRewardDetail> userRewardDetailList) {
        // The list is not handed to ArrayAdapter, so its internal list stays empty and getCount is
        // overridden to report this list's size instead; without that override the ListView would
        // show no rows.
        super(context, resource);
        this.context = context;
        this.resource = resource;
        this.userRewardDetailList = userRewardDetailList;
    }

    @Override
    public int getCount() {
        return userRewardDetailList.size();
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        UserRewardDetail item = userRewardDetailList.get(position);
        // Only a missing row is inflated. A recycled convertView already has the layout, so just
        // its text is reset below.
        if(convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(resource, null);
        }

        TextView expandedListTextView = convertView.findViewById(R.id.expandedListItem2);
        expandedListTextView.setText(item.getPromoTitle());
        return convertView;
    }
}
