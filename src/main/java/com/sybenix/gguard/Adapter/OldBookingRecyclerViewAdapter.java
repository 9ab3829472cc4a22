/*
 * Lists past bookings as cards in a RecyclerView showing the first branch's image and name, the
 * booking date, the total cost and the booking's rating. Tapping a card starts
 * Past_Booking_Details_Activity with the tapped OldBookingData under the "oldData" extra. The
 * caller passes in the card layout, which must contain the cardview_past_* views looked up in the
 * holder.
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
import com.sybenix.gguard.Data.OldBookingData;
import com.sybenix.gguard.Past_Booking_Details_Activity;
import com.sybenix.gguard.R;
import com.iarcuschin.simpleratingbar.SimpleRatingBar;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class OldBookingRecyclerViewAdapter extends RecyclerView.Adapter<OldBookingRecyclerViewAdapter.BookingViewHolder>{

    private Context context;
    private int resource;
    private List<OldBookingData> oldBookingDataList;

    public OldBookingRecyclerViewAdapter(Context context, List<OldBookingData> oldBookingDataList, int resource) {
        this.context = context;
        this.resource = resource;
        this.oldBookingDataList = oldBookingDataList;
    }

    @Override
    public BookingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(resource, parent, false);
        return new BookingViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BookingViewHolder holder, int position) {
        OldBookingData oldBookingData = oldBookingDataList.get(position);
        // Only the first branch of a booking is shown. The branch list must hold at least one
        // entry, since index 0 is read here and again for the name below.
        if(oldBookingData.getBranchDataList().get(0).getImageList().size()!=0){
            Glide.with(context)
                    .load(oldBookingData.getBranchDataList().get(0).getImageList().get(0))
                    .into(holder.branchImage);
        }

        holder.dateTextView.setText(formatDate(oldBookingData.getBookingDate()));
        holder.branchNameTextView.setText(oldBookingData.getBranchDataList().get(0).getBranchName());
        // The cost is shown after a fixed "RM " prefix with no number formatting, so the text is
        // whatever getTotalCostPrice turns into when joined to a string.
        holder.priceTextView.setText("RM " + oldBookingData.getTotalCostPrice());
        holder.simpleRatingBar.setRating(oldBookingData.getBookingRating());

    }

    // The booking date is a Unix timestamp in seconds
    private String formatDate(String formatDate) {

        // Seconds are multiplied by 1000 into the milliseconds Date expects, so "1500000000"
        // becomes 1500000000000. An empty string or one that is not a whole number makes
        // Long.parseLong throw NumberFormatException.
        Date date = new Date(Long.parseLong(formatDate) * 1000);
        // The pattern gives the full weekday, a two-digit day and the full month name, with no
        // year. Locale.ENGLISH keeps the names in English whatever the device language, while the
        // time zone stays the device default.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEEE dd MMMM", Locale.ENGLISH);
        return simpleDateFormat.format(date);
    }

    @Override
    public int getItemCount() {
        return oldBookingDataList.size();
    }

    class BookingViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        ImageView branchImage;
        TextView dateTextView;
        TextView branchNameTextView;
        TextView priceTextView;
        SimpleRatingBar simpleRatingBar;

        public BookingViewHolder(View itemView) {
            super(itemView);

            branchImage = itemView.findViewById(R.id.cardview_past_branchImage);
            dateTextView = itemView.findViewById(R.id.cardview_past_date);
            branchNameTextView = itemView.findViewById(R.id.cardview_past_address);
            priceTextView = itemView.findViewById(R.id.cardview_past_price);
            simpleRatingBar = itemView.findViewById(R.id.cardview_past_rating);

            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            Intent detailIntent = new Intent(context, Past_Booking_Details_Activity.class);
            detailIntent.putExtra("oldData", oldBookingDataList.get(getAdapterPosition()));
            context.startActivity(detailIntent);
        }
    }
}
