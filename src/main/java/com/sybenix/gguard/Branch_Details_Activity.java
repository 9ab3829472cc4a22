/*
 * Displays one branch received as the "branch" parcelable. It fills an image slider, the name, a
 * city-and-state address, the executive, the rating, the review count and a product list, then
 * wires up the taps. The book button opens a booking screen preset to this branch. The call and
 * message rows open the dialer or an SMS composer on the branch office number. The direction row
 * builds a geo URI and shows an app chooser only when some app can handle it. Every handler reads
 * the same branchData field, which is set once in onCreate.
 */
package com.sybenix.gguard;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sybenix.gguard.Adapter.BranchProductListViewAdapter;
import com.sybenix.gguard.Adapter.ImageSliderAdapter;
import com.sybenix.gguard.Data.BranchData;
import com.sybenix.gguard.Utilities.SetListViewHeight;
import com.iarcuschin.simpleratingbar.SimpleRatingBar;
import com.pixelcan.inkpageindicator.InkPageIndicator;

import java.util.List;

public class Branch_Details_Activity extends AppCompatActivity {

    ViewPager viewPager;
    ImageSliderAdapter adapter;
    InkPageIndicator inkPageIndicator;
    TextView branchName, branchAddress, executiveName, reviewsCount;
    ImageView backIcon;
    SimpleRatingBar ratingBar;
    Button bookNowButton;
    LinearLayout callLL, messageLL, directionLL;
    ListView productList;
    BranchProductListViewAdapter itemAdapter;

    BranchData branchData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_branch__details_);
        // Status-bar colouring exists only from API 21, so older devices keep the theme's bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // finally change the color
            window.setStatusBarColor(getResources().getColor(R.color.statusbar_color));
        }

        // Requires launch extras holding a "branch" parcelable; every view and handler below reads
        // this object.
        branchData = getIntent().getExtras().getParcelable("branch");

        backIcon = findViewById(R.id.branch_details_back);

        branchName = findViewById(R.id.branch_details_branchName);
        branchAddress = findViewById(R.id.branch_details_branchAddress);

        executiveName = findViewById(R.id.branch_details_managerName);
        ratingBar = findViewById(R.id.branch_details_rating);
        reviewsCount = findViewById(R.id.branch_details_reviewCount);

        bookNowButton = findViewById(R.id.branch_details_bookNow);

        callLL = findViewById(R.id.branch_details_call);
        directionLL = findViewById(R.id.branch_details_direction);
        messageLL = findViewById(R.id.branch_details_message);

        productList = findViewById(R.id.branch_details_productList);
        productList.setFocusable(false);

        viewPager = findViewById(R.id.branch_details_viewpager);
        inkPageIndicator = findViewById(R.id.branch_details_indicator);
        // The adapter and indicator are attached only when there is at least one image; with an
        // empty list the pager is left without an adapter.
        if(branchData.getImageList().size() != 0){
            adapter = new ImageSliderAdapter(Branch_Details_Activity.this, branchData.getImageList());
            viewPager.setAdapter(adapter);
            inkPageIndicator.setViewPager(viewPager);
        }
        branchName.setText(branchData.getBranchName());
        branchAddress.setText(branchData.getBranchCity() + ", " + branchData.getBranchState());
        executiveName.setText(branchData.getExecutiveName());
        // A stored rating of exactly 0 is displayed as five stars; any other value, for example
        // 3.5, is shown unchanged.
        if(branchData.getBranchRating() == 0)
            ratingBar.setRating(5);
        else
            ratingBar.setRating(branchData.getBranchRating());
        reviewsCount.setText(Integer.toString(branchData.getReviewsCount()) + " reviews");

        itemAdapter = new BranchProductListViewAdapter(Branch_Details_Activity.this, R.layout.list_item2, branchData.getProduct());
        productList.setAdapter(itemAdapter);
        SetListViewHeight.setListViewHeightBasedOnChildren(productList);

        bookNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Opens the booking screen tagged with pageOnClick "branch" and branchSelection
                // true, carrying this branch's name and id.
                Intent bookIntent = new Intent(Branch_Details_Activity.this, New_Booking_Activity.class);
                bookIntent.putExtra("pageOnClick", "branch");
                bookIntent.putExtra("branch", branchData.getBranchName());
                bookIntent.putExtra("branchId", branchData.getBranchId());
                bookIntent.putExtra("branchSelection", true);
                startActivity(bookIntent);
            }
        });

        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        callLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_DIAL only prefills the dialer; the user still places the call.
                Intent dialIntent = new Intent(Intent.ACTION_DIAL);
                dialIntent.setData(Uri.parse("tel:"+branchData.getBranchOfficeNo()));
                startActivity(dialIntent);
            }
        });

        messageLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The smsto: scheme with ACTION_SENDTO targets messaging apps and prefills the
                // office number as recipient.
                Uri uri = Uri.parse("smsto:" + branchData.getBranchOfficeNo());
                Intent smsIntent = new Intent(Intent.ACTION_SENDTO, uri);
                startActivity(smsIntent);
            }
        });

        directionLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Uri gmmIntentUri;
                // With both coordinates empty, "geo:0,0?q=" plus the name asks the map app to
                // search by name. Otherwise, latitude 12.9 and longitude 77.6 give
                // "geo:12.9,77.6?q=" plus the name. If only one coordinate is empty, the else
                // branch still runs.
                if (branchData.getBranchLatitude().equals("") && branchData.getBranchLongitude().equals("")) {
                    gmmIntentUri = Uri.parse("geo:0,0?q="+branchData.getBranchName());
                } else {
                    gmmIntentUri = Uri.parse("geo:"+branchData.getBranchLatitude()+","+branchData.getBranchLongitude()+"?q="+branchData.getBranchName());
                }
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                chooseNavigation(mapIntent);
            }
        });
    }

    /**
     * Wraps the map intent in a chooser titled with navigation_text and starts it only when at
     * least one installed activity resolves the map intent; with none, the tap does nothing.
     */
    private void chooseNavigation(Intent mapIntent) {
        boolean isIntentSafe;
        Intent intent = Intent.createChooser(mapIntent, getResources().getString(R.string.navigation_text));
        PackageManager packageManager = getPackageManager();
        // The query uses the plain map intent, not the chooser, because the chooser intent itself
        // resolves even when no map app exists.
        List<ResolveInfo> activities = packageManager.queryIntentActivities(mapIntent, 0);
        isIntentSafe = activities.size() > 0;
        if (isIntentSafe) {
            startActivity(intent);
        }
    }
}
