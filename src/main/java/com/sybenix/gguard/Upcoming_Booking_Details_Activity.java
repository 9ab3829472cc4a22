/*
 * Shows the details of one upcoming booking handed in through the intent as a parcelable under
 * "upcomingData", with a "fromPayment" flag that decides where back navigation goes. onCreate
 * fills the views from the booking and from the first entry of its branch list. It then wires the
 * call, message and direction rows to dial, SMS and map intents built from that same branch. The
 * map intent goes through chooseNavigation, which opens a chooser only when some installed app can
 * handle it. The back icon and the system back key follow the same two-way rule on fromPayment.
 */
package com.sybenix.gguard;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sybenix.gguard.Data.BranchData;
import com.sybenix.gguard.Data.UpcomingBookingData;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Upcoming_Booking_Details_Activity extends AppCompatActivity
{
    ImageView backIcon, branchImage;
    TextView branchName, branchAddress, packageTextView, totalTextView, subtotalTextView,
    gstTextView, discountTextView, depositTextView, payableAmountTextView, totalPriceTextView, timeDateTextView;

    LinearLayout callLL, directionLL, messageLL;
    /**
     * Set once in onCreate; every click listener reads the branch from it at click time, so it
     * must be filled before any row can be tapped.
     */
    UpcomingBookingData upcomingBookingData;
    /**
     * Defaults to true when the extra is absent, so a caller that omits it gets the return-to-main
     * behaviour on back.
     */
    boolean fromPayment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upcoming__booking__details_);

        // change status bar color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // Translucent status is cleared and system bar background drawing enabled because
            // setStatusBarColor only takes effect with that flag set and without translucency; the
            // call exists only from Lollipop, hence the version check.
            window.clearFlags(WindowManager.LayoutParams
                    .FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams
                    .FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.statusbar_color));
        }

        // Precondition: the starting intent carries extras holding a parcelable booking under
        // "upcomingData"; every view below reads from it without a check.
        upcomingBookingData = getIntent().getExtras().getParcelable("upcomingData");
        fromPayment = getIntent().getBooleanExtra("fromPayment", true);

        backIcon=findViewById(R.id.upcoming_booking_details_back);
        branchImage=findViewById(R.id.upcoming_booking_details_image);

        branchName=findViewById(R.id.upcoming_booking_details_branchName);
        branchAddress=findViewById(R.id.upcoming_booking_details_address);
        gstTextView=findViewById(R.id.upcoming_booking_details_gst);
        totalTextView=findViewById(R.id.upcoming_booking_details_total);

        subtotalTextView=findViewById(R.id.upcoming_booking_details_subtotal);
        timeDateTextView=findViewById(R.id.upcoming_booking_details_timeDate);

        depositTextView=findViewById(R.id.upcoming_booking_details_deposit);
        totalPriceTextView=findViewById(R.id.upcoming_booking_details_totalPrice);
        payableAmountTextView=findViewById(R.id.upcoming_booking_details_payable);

        packageTextView=findViewById(R.id.upcoming_booking_details_product);
        discountTextView=findViewById(R.id.upcoming_booking_details_discount);

        callLL=findViewById(R.id.upcoming_booking_details_call);
        directionLL=findViewById(R.id.upcoming_booking_details_direction);
        messageLL=findViewById(R.id.upcoming_booking_details_message);

        // Only the first branch of the booking is shown; Glide loads its first image only when the
        // image list is non-empty, otherwise the image view keeps its layout default.
        if(upcomingBookingData.getBranchDataList().get(0).getImageList().size()!=0)
        {
            Glide.with(this).
                    load(upcomingBookingData.getBranchDataList().get(0).getImageList().get(0)).
                    into(branchImage);
        }
        branchName.setText(upcomingBookingData.getBranchDataList().get(0).getBranchName());
        branchAddress.setText(upcomingBookingData.getBranchDataList().get(0).getBranchCity()+", "
                +upcomingBookingData.getBranchDataList().get(0).getBranchState());

        packageTextView.setText("PACKAGE: " +upcomingBookingData.getPackageName());

        // These amount strings are shown as received after an "RM " prefix; only the subtotal
        // below is computed here.
        depositTextView.setText("RM "+upcomingBookingData.getCostPricePayable());
        gstTextView.setText("RM "+upcomingBookingData.getGst());
        discountTextView.setText("RM "+upcomingBookingData.getDiscount());
        payableAmountTextView.setText("RM "+upcomingBookingData.getCostPriceDue());
        totalPriceTextView.setText("RM "+ upcomingBookingData.getTotalCostPrice());
        // Subtotal is total cost minus discount, both parsed from strings: total "120" and
        // discount "20.5" give 99.5, shown as "RM 99.50". The "#.00" pattern gives no leading
        // zero, so 0.5 shows as ".50", and a non-numeric string throws NumberFormatException here.
        Double subtotal=Double.parseDouble(upcomingBookingData.getTotalCostPrice())-Double.parseDouble(upcomingBookingData.getDiscount());
        DecimalFormat df=new DecimalFormat("#.00");
        subtotalTextView.setText("RM "+df.format(subtotal));
        totalTextView.setText("RM "+upcomingBookingData.getPriceAfterDiscount());

        // The booking date arrives as a string of Unix seconds and is turned into a readable day
        // and date.
        timeDateTextView.setText(convertDateTime(upcomingBookingData.getBookingDate()));

        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without payment context it just closes and returns to the screen that opened it.
                // Otherwise it starts MainActivity with NEW_TASK and CLEAR_TASK, which drops the
                // whole back stack, and passes "booking" under "fragment" so that screen knows
                // what to show.
                if(!fromPayment)
                {
                    finish();
                }
                else
                {
                    Intent upcomingIntent=new Intent(Upcoming_Booking_Details_Activity.this, MainActivity.class);
                    upcomingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    upcomingIntent.putExtra("fragment", "booking");
                    startActivity(upcomingIntent);
                }
            }
        });

        callLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_DIAL opens the dialer with the office number filled in but places no
                // call, so no call permission is needed.
                Intent callIntent=new Intent(Intent.ACTION_DIAL);
                callIntent.setData(Uri.parse("tel:"+upcomingBookingData.getBranchDataList()
                        .get(0).getBranchOfficeNo()));
                startActivity(callIntent);
            }
        });

        messageLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An "smsto:" URI with ACTION_SENDTO opens a messaging app already addressed to
                // the branch office number.
                Uri uri = Uri.parse("smsto:" +upcomingBookingData.getBranchDataList()
                        .get(0).getBranchOfficeNo());
                Intent messageIntent=new Intent(Intent.ACTION_SENDTO, uri);
                startActivity(messageIntent);
            }
        });

        directionLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Uri gmmIntentUri;
                // The name-only query is chosen only when both coordinates are empty strings; if
                // just one is empty the coordinate form below is still built.
                if(upcomingBookingData.getBranchDataList().get(0).getBranchLatitude().equals("")
                        && upcomingBookingData.getBranchDataList().get(0).getBranchLongitude().equals(""))
                {
                    // With "geo:0,0" the map app searches for the query text instead of centring
                    // on a point. The name is encoded so "&" or "#" in it cannot cut the query.
                    gmmIntentUri = Uri.parse("geo:0,0?q="+Uri.encode(upcomingBookingData.getBranchDataList()
                            .get(0).getBranchName()));
                }
                else
                {
                    // Builds "geo:lat,lng?q=name": latitude "1.5" and longitude "2.5" give
                    // geo:1.5,2.5?q= followed by the encoded branch name.
                    gmmIntentUri= Uri.parse("geo:"+upcomingBookingData.getBranchDataList()
                            .get(0).getBranchLatitude()+","+upcomingBookingData.getBranchDataList()
                            .get(0).getBranchLongitude()+"?q="+Uri.encode(upcomingBookingData.getBranchDataList()
                            .get(0).getBranchName()));
                }
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                chooseNavigation(mapIntent);
            }
        });
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        // Same choice as the back icon, made after the default back handling has already run.
        if(!fromPayment)
        {
            finish();
        }
        else
        {
            Intent upcomingIntent=new Intent(Upcoming_Booking_Details_Activity.this, MainActivity.class);
            upcomingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
            upcomingIntent.putExtra("fragment", "booking");
            startActivity(upcomingIntent);
        }
    }

    private String convertDateTime(String unix)
    {
        // Full weekday name, two-digit day, full month name and four-digit year; the English
        // locale keeps the names in English whatever the device language is.
        final String DATE_FORMAT_TIME = "EEEE, dd MMMM yyyy";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DATE_FORMAT_TIME, Locale.ENGLISH);

        // Input is seconds since the Unix epoch and Date expects milliseconds, so "1500" becomes
        // 1,500,000 ms. A non-numeric string throws NumberFormatException, and the result is
        // formatted in the device's default time zone.
        Date date = new Date(Long.parseLong(unix)*1000);

        return simpleDateFormat.format(date);
    }

    private void chooseNavigation(Intent intent)
    {
        Intent chooserIntent = Intent.createChooser(intent, getResources().getString(R.string.navigation_text));
        PackageManager packageManager = getPackageManager();

        // Checks with flags 0 whether any activity resolves the plain map intent; if none does,
        // nothing is started and the click has no visible effect.
        List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0);
        boolean isIntentSafe = activities.size() > 0;

        if (isIntentSafe)
        {
            startActivity(chooserIntent);
        }
    }
}
