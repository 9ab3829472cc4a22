/*
 * Shows a list of ProductData items in a RecyclerView, each row built from a caller-supplied
 * layout with an image and a name. onCreateViewHolder inflates the layout and the holder looks up
 * its views once; onBindViewHolder fills them from the item at that position and loads the image
 * through Glide. Row taps go to the shared ClickListener as an adapter position, so the caller
 * finds the item in its own list.
 */
package com.sybenix.gguard.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.sybenix.gguard.Data.ProductData;
import com.sybenix.gguard.Interface.ClickListener;
import com.sybenix.gguard.R;

import java.util.List;

public class ProductRecyclerViewAdapter extends RecyclerView.Adapter<ProductRecyclerViewAdapter.ProductViewHolder> {

    private Context context;
    /**
     * Layout id inflated for every row; it must contain the cardview_product_image and
     * cardview_product_name views that the holder looks up.
     */
    private int resource;
    private List<ProductData> objects;
    private ClickListener listener;

    public ProductRecyclerViewAdapter(Context context, int resource, List<ProductData> objects,
                                      ClickListener listener) {

        this.context = context;
        this.resource = resource;
        this.objects = objects;
        this.listener = listener;
    }

    @Override
    public ProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(resource, parent, false);
        return new ProductViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ProductViewHolder holder, int position) {
        // Glide is called only for a non-empty image path, so getProductImage must not return
        // null. If loading fails, the grey colour is shown instead.
        if (!objects.get(position).getProductImage().equals("")) {
            Glide.with(context)
                    .load(objects.get(position)
                            .getProductImage())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .dontTransform()
                    .error(R.color.grey_text)
                    .into(holder.imageView);
        }
        holder.title.setText(objects.get(position).getProductName());
    }


    @Override
    public int getItemCount() {
        return objects.size();
    }

    class ProductViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        ImageView imageView;
        TextView title;
        TextView content;

        private ProductViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.cardview_product_image);
            title = itemView.findViewById(R.id.cardview_product_name);

            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View view) {
            // The position can be RecyclerView.NO_POSITION (-1) while the list is being updated,
            // so the listener should check it before indexing.
            listener.itemlistener(getAdapterPosition());

        }
    }
}
