/*
 * Shows booking dates as cards in a RecyclerView and lets the user pick one. Tapping a card stores
 * its adapter position in selectedItem and redraws the whole list. During that redraw, the holder
 * at the stored position is dimmed and its position is passed to the ClickListener, so the
 * listener is reached from binding rather than from the tap itself. The caller supplies the layout
 * resource, which must contain the day, month, date and dateLayout views.
 */
package com.sybenix.gguard.Adapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sybenix.gguard.Data.BookingDate;
import com.sybenix.gguard.Interface.ClickListener;
import com.sybenix.gguard.R;

import java.util.List;

public class BookingDateRecyclerViewAdapter extends RecyclerView.Adapter<BookingDateRecyclerViewAdapter.DateViewHolder> {

    private int resource;
    private LayoutInflater inflater;
    private List<BookingDate> bookingDateList;
    private ClickListener clickListener;
    /**
     * Adapter position of the chosen date, shared by every holder. It starts at -1, meaning
     * nothing is chosen, which no bound position matches.
     */
    private int selectedItem;

    public BookingDateRecyclerViewAdapter(Context context, int resource, List<BookingDate> bookingDateList, ClickListener clickListener) {
        inflater = LayoutInflater.from(context);
        this.resource = resource;
        this.bookingDateList = bookingDateList;
        this.clickListener = clickListener;
        selectedItem = -1;
    }

    @Override
    public DateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = inflater.inflate(resource, parent, false);
        return new DateViewHolder(view);
    }

    @Override
    public void onBindViewHolder(DateViewHolder holder, int position) {
        BookingDate bookingDate = bookingDateList.get(position);
        holder.bindItem(bookingDate);
    }

    @Override
    public int getItemCount() {
        return bookingDateList.size();
    }


    class DateViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView dayTextView;
        TextView monthTextView;
        TextView dateTextView;

        CardView cardView;
        BookingDate item;

        public DateViewHolder(View itemView) {
            super(itemView);
            dayTextView = itemView.findViewById(R.id.day);
            monthTextView = itemView.findViewById(R.id.month);
            dateTextView = itemView.findViewById(R.id.date);

            cardView = itemView.findViewById(R.id.dateLayout);
        }

        private void bindItem(BookingDate bookingDate) {

            item = bookingDate;
            itemView.setOnClickListener(this);

            dateTextView.setText(bookingDate.date);
            dayTextView.setText(bookingDate.day);
            monthTextView.setText(bookingDate.month);
            // Alpha is reset to fully opaque first because holders are recycled. A card dimmed for
            // an earlier selection would otherwise stay dimmed when it shows another date.
            cardView.setAlpha(1.00f);

            // The selected date is dimmed and reported to the listener
            if (getAdapterPosition() == selectedItem) {
                cardView.setAlpha(0.40f);
                clickListener.itemlistener(getAdapterPosition());

            }

        }

        @Override
        public void onClick(View v) {
            selectedItem = getAdapterPosition();
            // Rebinding every item moves the dimming off the old card and onto the new one. It is
            // also what triggers the listener call in bindItem.
            notifyDataSetChanged();
        }
    }

}
