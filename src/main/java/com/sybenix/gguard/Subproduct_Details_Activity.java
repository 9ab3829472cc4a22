/*
 * Shows one package received under "packageDetail": its name, description, image slider and up to
 * three price tiers, with a button that starts a booking for it. Tier data fills fixed M, L and XL
 * columns chosen by how many price details the package has, and normal prices are struck through
 * beside the promo price. Every step after the intent read uses packageData, so that extra must be
 * present.
 */
package com.sybenix.gguard;

import android.content.Intent;
import android.graphics.Paint;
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
import android.widget.TextView;

import com.sybenix.gguard.Adapter.ImageSliderAdapter;
import com.sybenix.gguard.Data.PackageData;
import com.jrummyapps.android.util.HtmlBuilder;
import com.pixelcan.inkpageindicator.InkPageIndicator;

public class Subproduct_Details_Activity extends AppCompatActivity {

    PackageData packageData;

    ViewPager viewPager;
    InkPageIndicator indicator;
    ImageSliderAdapter imageSliderAdapter;

    TextView title;
    TextView content;
    ImageView backIcon;
    TextView mPrice,lPrice,xlPrice;
    TextView mSize,lSize,xlSize;
    TextView mPromo,lPromo,xlPromo;
    Button bookNowButton;
    LinearLayout mLL,lLL,xlLL;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subproduct__details_);

        // Colouring the status bar needs API 21, so older devices keep the theme default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.statusbar_color));
        }

        // Everything after this reads packageData, so the launching intent must carry this extra.
        if(getIntent().getExtras().getParcelable("packageDetail") != null){
            packageData = getIntent().getExtras().getParcelable("packageDetail");
        }

        title = findViewById(R.id.subproduct_details_name);
        content = findViewById(R.id.subproduct_details_content);
        backIcon = findViewById(R.id.subproduct_details_back);
        bookNowButton = findViewById(R.id.subproduct_details_bookNow);
        indicator = findViewById(R.id.subproduct_details_indicator);
        viewPager = findViewById(R.id.subproduct_details_viewpager);

        mPrice = findViewById(R.id.subproduct_details_Mprice);
        lPrice = findViewById(R.id.subproduct_details_Lprice);
        xlPrice = findViewById(R.id.subproduct_details_XLprice);
        mSize = findViewById(R.id.subproduct_details_Msize);
        lSize = findViewById(R.id.subproduct_details_Lsize);
        xlSize=findViewById(R.id.subproduct_details_XLsize);
        mPromo = findViewById(R.id.subproduct_details_Mpromoprice);
        lPromo = findViewById(R.id.subproduct_details_Lpromoprice);
        xlPromo = findViewById(R.id.subproduct_details_XLpromoprice);
        mLL = findViewById(R.id.subproduct_details_MLayout);
        lLL = findViewById(R.id.subproduct_details_LLayout);
        xlLL = findViewById(R.id.subproduct_details_XLLayout);

        HtmlBuilder htmlBuilder = new HtmlBuilder();

        // Turns each line break form into <br> so it survives as HTML. "\r\n" and "\n\r" are
        // listed before single characters so a pair becomes one break, e.g. "a\r\nb" becomes
        // "a<br>b".
        String description = packageData.getPackageDescription().replaceAll("(\r\n|\n\r|\r|\n)", "<br>");

        htmlBuilder.p(description);

        // Count picks the layout: 1 uses only the L column, 2 uses M and L, and 3 or more use M, L
        // and XL, ignoring any extra tiers.
        int priceDetailCount = packageData.getPriceDetailDataList().size();

        // A single tier goes in the middle L column; INVISIBLE rather than GONE keeps the hidden
        // columns' space, so L keeps its position.
        if(priceDetailCount ==1 ){

            mLL.setVisibility(View.INVISIBLE);
            xlLL.setVisibility(View.INVISIBLE);

            lSize.setText(packageData.getPriceDetailDataList().get(0).getSize());
            // Exact string compare, so only "0.00" hides the normal price; "0" or "0.0" would
            // still show as "RM 0". GONE removes the view entirely.
            if(!packageData.getPriceDetailDataList().get(0).getPriceNormal().equals("0.00"))
                lPrice.setText("RM "+packageData.getPriceDetailDataList().get(0).getPriceNormal());
            else
                lPrice.setVisibility(View.GONE);

            lPromo.setText("RM "+packageData.getPriceDetailDataList().get(0).getPricePromo());

        }else {
            // First tier goes to M and second to L, keeping server order from smallest column
            // outward.
            mSize.setText(packageData.getPriceDetailDataList().get(0).getSize());
            if(!packageData.getPriceDetailDataList().get(0).getPriceNormal().equals("0.00"))
                mPrice.setText("RM "+packageData.getPriceDetailDataList().get(0).getPriceNormal());
            else
                mPrice.setVisibility(View.GONE);

            mPromo.setText("RM "+packageData.getPriceDetailDataList().get(0).getPricePromo());

            lSize.setText(packageData.getPriceDetailDataList().get(1).getSize());
            if(!packageData.getPriceDetailDataList().get(1).getPriceNormal().equals("0.00"))
                lPrice.setText("RM "+packageData.getPriceDetailDataList().get(1).getPriceNormal());
            else
                lPrice.setVisibility(View.GONE);

            lPromo.setText("RM "+packageData.getPriceDetailDataList().get(1).getPricePromo());

            // With two tiers the XL column is hidden like the unused columns of one tier.
            if(priceDetailCount ==2 ){
                xlLL.setVisibility(View.INVISIBLE);
            }else {
                xlSize.setText(packageData.getPriceDetailDataList().get(2).getSize());
                if(!packageData.getPriceDetailDataList().get(2).getPriceNormal().equals("0.00"))
                    xlPrice.setText("RM "+packageData.getPriceDetailDataList().get(2).getPriceNormal());
                else
                    xlPrice.setVisibility(View.GONE);

                xlPromo.setText("RM "+packageData.getPriceDetailDataList().get(2).getPricePromo());
            }
        }

        // ORing keeps existing paint flags and adds strike-through, marking normal prices as the
        // undiscounted figure. Hidden or unused price views get the flag too, which has no visible
        // effect.
        mPrice.setPaintFlags(mPrice.getPaintFlags()|Paint.STRIKE_THRU_TEXT_FLAG);
        lPrice.setPaintFlags(lPrice.getPaintFlags()|Paint.STRIKE_THRU_TEXT_FLAG);
        xlPrice.setPaintFlags(xlPrice.getPaintFlags()|Paint.STRIKE_THRU_TEXT_FLAG);

        // With no images the pager gets no adapter and the indicator is never linked, leaving the
        // slider empty.
        if(packageData.getImageList().size() != 0){
            imageSliderAdapter = new ImageSliderAdapter(this,packageData.getImageList());
            viewPager.setAdapter(imageSliderAdapter);
            indicator.setViewPager(viewPager);
        }

        // Raises the back icon to the top of its parent's drawing order, so it is not covered by
        // sibling views.
        backIcon.bringToFront();

        title.setText(packageData.getPackageName());
        // Shows the description built above, with the <br> markers as line breaks.
        content.setText(htmlBuilder.build());

        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        bookNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // New_Booking_Activity is told the source is "product" and receives the package
                // name and id, not the whole PackageData.
                Intent intent = new Intent(Subproduct_Details_Activity.this,New_Booking_Activity.class);
                intent.putExtra("pageOnClick","product");
                intent.putExtra("product",packageData.getPackageName());
                intent.putExtra("packageId",packageData.getPackageId());
                startActivity(intent);
            }
        });
    }
}
