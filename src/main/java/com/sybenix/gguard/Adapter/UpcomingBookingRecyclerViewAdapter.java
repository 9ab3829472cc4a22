/*
 * Shows upcoming bookings as cards in a RecyclerView, with the first branch's image and name, the
 * booking date and the price after discount. Binding reads each UpcomingBookingData by position
 * and loads the image with Glide. It also passes the stored seconds timestamp through formatDate
 * to get a weekday, day and month label. A tap opens Upcoming_Booking_Details_Activity with the
 * booking as "upcomingData" and a "fromPayment" flag set to false.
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
import com.sybenix.gguard.Data.UpcomingBookingData;
import com.sybenix.gguard.R;
import com.sybenix.gguard.Upcoming_Booking_Details_Activity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class UpcomingBookingRecyclerViewAdapter extends RecyclerView.Adapter<UpcomingBookingRecyclerViewAdapter.BookingViewHolder> {
    private Context context;
    /**
     * Row layout inflated for every item; it must contain the four view ids that BookingViewHolder
     * looks up. The constructor takes it after the list.
     */
    private int resource;
    private List<UpcomingBookingData> upcomingBookingDataList;

    public UpcomingBookingRecyclerViewAdapter(Context context, List<UpcomingBookingData> upcomingBookingDataList, int resource) {
        this.context = context;
        this.resource = resource;
        this.upcomingBookingDataList = upcomingBookingDataList;
    }

    @Override
    public BookingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(resource, parent, false);
        return new BookingViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BookingViewHolder holder, int position) {
        UpcomingBookingData upcomingBookingData = upcomingBookingDataList.get(position);
        // Assumes each booking has at least one branch; an empty branch list throws
        // IndexOutOfBoundsException. With no branch images a recycled holder is cleared back to
        // the placeholder, so it cannot keep an old image.
        if (upcomingBookingData.getBranchDataList().get(0).getImageList().size() != 0) {
            Glide.with(context)
                    .load(upcomingBookingData.getBranchDataList().get(0)
                            .getImageList().get(0)
                    )
                    .into(holder.branchImage);
        } else {
            Glide.clear(holder.branchImage);
            holder.branchImage.setImageResource(R.drawable.image_placeholder);
        }
        holder.dateTextView.setText(formatDate(upcomingBookingData.getBookingDate()));
        holder.branchNameTextView.setText(upcomingBookingData.getBranchDataList().get(0).getBranchName());
        // The price is shown as it comes from the data, after an "RM " prefix, with no rounding or
        // number formatting. A value of 45.5 shows as "RM 45.5".
        holder.priceTextView.setText("RM " + upcomingBookingData.getPriceAfterDiscount());
    }

    /**
     * Parses a seconds-since-epoch string and multiplies it by 1000 to get the milliseconds that
     * Date expects, so "1500000000" becomes 1500000000000. The result is formatted in the device
     * time zone as full weekday, two-digit day and full month name in English. A null or
     * non-numeric string throws NumberFormatException.
     */
    private String formatDate(String formatDate) {
        long dateLong = Long.parseLong(formatDate);
        Date date = new Date(dateLong * 1000);
        SimpleDateFormat sdf = new SimpleDateFormat("EEEE dd MMMM", Locale.ENGLISH);
        return sdf.format(date);
    }

    @Override
    public int getItemCount() {
        return upcomingBookingDataList.size();
    }

    class BookingViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView branchImage;
        TextView dateTextView;
        TextView branchNameTextView;
        TextView priceTextView;

        public BookingViewHolder(View itemView) {
            super(itemView);
            branchImage = itemView.findViewById(R.id.cardview_upcoming_branchImage);
            dateTextView = itemView.findViewById(R.id.cardview_upcoming_date);
            branchNameTextView = itemView.findViewById(R.id.cardview_upcoming_address);
            priceTextView = itemView.findViewById(R.id.cardview_upcoming_price);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            Intent detailIntent = new Intent(context, Upcoming_Booking_Details_Activity.class);
            // getAdapterPosition returns -1 if the tap lands while the list is being updated, and
            // get would then throw.
            detailIntent.putExtra("upcomingData", upcomingBookingDataList.get(getAdapterPosition()));
            detailIntent.putExtra("fromPayment", false);
            context.startActivity(detailIntent);
        }
    }
}
