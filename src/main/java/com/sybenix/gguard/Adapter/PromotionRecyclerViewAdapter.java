/*
 * Lists PromotionData entries as cards in a RecyclerView, each with an image, a title and a
 * description. Every row uses the cardview_newsfeed layout. Binding loads the first image with
 * Glide and renders the description through HtmlBuilder. Tapping a card opens
 * Promotion_Details_Activity with the tapped PromotionData as the "promotion" extra, so
 * PromotionData must be a type an Intent can carry.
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
import com.sybenix.gguard.Data.PromotionData;
import com.sybenix.gguard.Promotion_Details_Activity;
import com.sybenix.gguard.R;
import com.jrummyapps.android.util.HtmlBuilder;

import java.util.List;

public class PromotionRecyclerViewAdapter extends RecyclerView.Adapter<PromotionRecyclerViewAdapter.NewsfeedViewHolder> {

    private Context context;
    private List<PromotionData> promotionDataList;

    public PromotionRecyclerViewAdapter(Context context, List<PromotionData> promotionDataList) {
        this.context = context;
        this.promotionDataList = promotionDataList;
    }

    @Override
    public NewsfeedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // The view is not attached because the RecyclerView adds it itself. The parent is passed
        // only so the layout's own size parameters take effect.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cardview_newsfeed, parent, false);
        return new NewsfeedViewHolder(view);
    }

    @Override
    public void onBindViewHolder(NewsfeedViewHolder holder, int position) {
        // Only the first image of a promotion is shown; with no images a recycled holder drops
        // the previous image and shows the placeholder.
        if (promotionDataList.get(position).getImageName().size() != 0) {
            Glide.with(context)
                    .load(promotionDataList.get(position)
                            .getImageName()
                            .get(0))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .dontTransform()
                    .into(holder.imageView);
        } else {
            Glide.clear(holder.imageView);
            holder.imageView.setImageResource(R.drawable.image_placeholder);
        }

        holder.title.setText(promotionDataList.get(position).getNewsfeedTitle());
        // The description is wrapped in a paragraph tag and built into styled text for the
        // TextView. A new builder on each bind keeps one item's markup out of the next.
        HtmlBuilder builder = new HtmlBuilder();
        builder.p(promotionDataList.get(position).getNewsfeedDescription());
        holder.content.setText(builder.build());
    }


    @Override
    public int getItemCount() {
        return promotionDataList.size();
    }

    class NewsfeedViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView imageView;
        TextView title;
        TextView content;
        private NewsfeedViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.cardview_newsfeed_image);
            title = itemView.findViewById(R.id.cardview_newsfeed_title);
            content = itemView.findViewById(R.id.cardview_newsfeed_content);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            Intent detailIntent = new Intent(context, Promotion_Details_Activity.class);
            // A NO_POSITION (-1) index would throw IndexOutOfBoundsException.
            detailIntent.putExtra("promotion", promotionDataList.get(getAdapterPosition()));
            // Starting an activity from this context expects it to be an Activity; a plain
            // application context would need FLAG_ACTIVITY_NEW_TASK.
            context.startActivity(detailIntent);

        }
    }
}
