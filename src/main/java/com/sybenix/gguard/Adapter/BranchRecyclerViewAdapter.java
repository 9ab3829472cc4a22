/*
 * Lists branches as cards in a RecyclerView, each with its first image, name, city and state, and
 * a rating. Images load through Glide using the stored context. Tapping a card starts
 * Branch_Details_Activity with the tapped BranchData under the "branch" extra. The list is stored
 * by reference, not copied, so changes to it need the adapter's notify calls before the cards
 * reflect them.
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
import com.sybenix.gguard.Branch_Details_Activity;
import com.sybenix.gguard.Data.BranchData;
import com.sybenix.gguard.R;
import com.iarcuschin.simpleratingbar.SimpleRatingBar;

import java.util.List;

public class BranchRecyclerViewAdapter extends RecyclerView.Adapter<BranchRecyclerViewAdapter.BranchViewHolder> {

    private Context context;
    private List<BranchData> branchDataList;

    public BranchRecyclerViewAdapter(Context context, List<BranchData> branchDataList) {
        this.context = context;
        this.branchDataList = branchDataList;
    }

    @Override
    public BranchRecyclerViewAdapter.BranchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_branch, parent, false);
        return new BranchViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BranchViewHolder holder, int position) {
        // With an empty image list a recycled card drops the picture it showed before and shows
        // the placeholder.
        if (branchDataList.get(position).getImageList().size() != 0) {
            Glide.with(context)
                    .load(branchDataList.get(position).getImageList().get(0))
                    .into(holder.imageView);
        } else {
            // Clearing first cancels any load still running for this recycled view, so a late
            // image from an earlier branch cannot replace the placeholder.
            Glide.clear(holder.imageView);
            holder.imageView.setImageResource(R.drawable.image_placeholder);
        }
        holder.branchName.setText(branchDataList.get(position).getBranchName());
        // City and state are joined with a comma and a space, so city A in state B reads "A, B".
        holder.branchAddress.setText(branchDataList.get(position).getBranchCity() + ", " + branchDataList.get(position).getBranchState());
        // Unrated branches are shown with full rating
        if(branchDataList.get(position).getBranchRating()==0){
            holder.ratingBar.setRating(5);
        } else {
            // Any non-zero rating is passed to the bar unchanged.
            holder.ratingBar.setRating(branchDataList.get(position).getBranchRating());
        }
    }

    @Override
    public int getItemCount() {
        return branchDataList.size();
    }

    class BranchViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView imageView;
        TextView branchName;
        TextView branchAddress;
        SimpleRatingBar ratingBar;

        private BranchViewHolder(View itemView) {

            super(itemView);

            imageView = itemView.findViewById(R.id.cardview_branch_background);
            branchName = itemView.findViewById(R.id.cardview_branch_name);
            branchAddress = itemView.findViewById(R.id.cardview_branch_address);
            ratingBar = itemView.findViewById(R.id.cardview_branch_rating);

            // The holder is its own click listener, set once at creation. onClick looks up the
            // item by the current adapter position, so a recycled holder opens the branch it now
            // shows rather than the one it was built for.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            Intent detailIntent = new Intent(context, Branch_Details_Activity.class);
            // BranchData must be Parcelable or Serializable for this putExtra overload to apply.
            detailIntent.putExtra("branch", branchDataList.get(getAdapterPosition()));
            context.startActivity(detailIntent);
        }
    }
}
