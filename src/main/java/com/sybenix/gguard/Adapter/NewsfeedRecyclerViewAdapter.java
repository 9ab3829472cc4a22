/*
 * Shows newsfeed entries as cards in a RecyclerView with the first image, a title and an
 * HTML-built description. Tapping a card opens Newsfeed_Details_Activity with the tapped
 * NewsfeedData under the "newsfeed" extra. Images load through Glide with the stored context. The
 * list is stored by reference, not copied, so changes to it need the adapter's notify calls.
 */
package com.sybenix.gguard.Adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.sybenix.gguard.Data.NewsfeedData;
import com.sybenix.gguard.Newsfeed_Details_Activity;
import com.sybenix.gguard.R;
import com.jrummyapps.android.util.HtmlBuilder;

import java.util.List;

public class NewsfeedRecyclerViewAdapter extends RecyclerView.Adapter<NewsfeedRecyclerViewAdapter.NewsfeedViewHolder> {

    private Context context;
    private List<NewsfeedData> newsfeedDataList;

    public NewsfeedRecyclerViewAdapter(Context context, List<NewsfeedData> newsfeedDataList) {
        this.context = context;
        this.newsfeedDataList = newsfeedDataList;
    }

    @Override
    public NewsfeedRecyclerViewAdapter.NewsfeedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_gallery, parent, false);
        return new NewsfeedViewHolder(view);
    }

    @Override
    public void onBindViewHolder(NewsfeedRecyclerViewAdapter.NewsfeedViewHolder holder, int position) {

        // Only the first image URL of each entry is loaded, and entries with an empty image list
        // skip the load.
        if (newsfeedDataList.get(position).getImageName().size() != 0) {
            Glide.with(context)
                    .load(newsfeedDataList.get(position).getImageName().get(0))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .dontTransform()
                    .into(holder.imageView);
        }
        holder.title.setText(newsfeedDataList.get(position).getGalleryTitle());

        HtmlBuilder htmlBuilder = new HtmlBuilder();
        // The description is wrapped in a paragraph and built into styled text, so markup inside
        // it is rendered instead of shown as tags.
        htmlBuilder.p(newsfeedDataList.get(position).getGalleryDescription());
        holder.content.setText(htmlBuilder.build());

    }

    @Override
    public int getItemCount() {
        return newsfeedDataList.size();
    }

    class NewsfeedViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView imageView;
        TextView title;
        TextView content;

        private NewsfeedViewHolder(View itemView) {

            super(itemView);

            imageView = itemView.findViewById(R.id.cardview_gallery_image);
            title = itemView.findViewById(R.id.cardview_gallery_title);
            content = itemView.findViewById(R.id.cardview_gallery_subtitle);

            itemView.setOnClickListener(this);


        }

        @Override
        public void onClick(View view) {
            Intent detailIntent = new Intent(context, Newsfeed_Details_Activity.class);
            // NewsfeedData must be Parcelable or Serializable for this putExtra overload. The item
            // is looked up by current adapter position because holders are recycled.
            detailIntent.putExtra("newsfeed", newsfeedDataList.get(getAdapterPosition()));
            context.startActivity(detailIntent);
        }
    }
}
