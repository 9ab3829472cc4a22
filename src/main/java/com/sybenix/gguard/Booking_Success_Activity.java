/*
 * Shows a booking confirmation for the item received as the "successData" parcelable. Tapping
 * close opens the upcoming-booking details screen with that same item under "upcomingData", then
 * finishes this screen.
 */
package com.sybenix.gguard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.sybenix.gguard.Data.UpcomingBookingData;

public class Booking_Success_Activity extends Activity {

    ImageView close;
    Intent bookingIntent;
    UpcomingBookingData upcomingBookingData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booking__success_);

        close = findViewById(R.id.success_close);
        bookingIntent = new Intent(this, Upcoming_Booking_Details_Activity.class);
        upcomingBookingData = getIntent().getExtras().getParcelable("successData");

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bookingIntent.putExtra("upcomingData",upcomingBookingData);
                // When a details screen is already in the task, clear-top brings it forward and
                // removes the screens above it instead of stacking another copy.
                bookingIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(bookingIntent);
                finish();
            }
        });

    }
}
