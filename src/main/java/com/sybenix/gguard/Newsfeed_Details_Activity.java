/*
 * Shows one newsfeed post passed in the launching intent as the "newsfeed" extra: title,
 * description and an image slider. The description's line breaks become <br> tags inside an
 * HtmlBuilder paragraph, and the same builder feeds both the content view and the share text. The
 * back icon finishes the activity and the share label opens a chooser for a plain-text send.
 */
package com.sybenix.gguard;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.sybenix.gguard.Adapter.ImageSliderAdapter;
import com.sybenix.gguard.Data.NewsfeedData;
import com.jrummyapps.android.util.HtmlBuilder;
import com.pixelcan.inkpageindicator.InkPageIndicator;

public class Newsfeed_Details_Activity extends AppCompatActivity {
    TextView share, title, content;
    NewsfeedData newsfeedData;
    ImageView backIcon;
    ImageSliderAdapter adapter;
    ViewPager viewPager;
    InkPageIndicator indicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery__details_);

        // Coloring the status bar needs API 21 or later, and setStatusBarColor only takes effect
        // with translucent status cleared and system bar background drawing enabled, hence the two
        // flag calls first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.statusbar_color));
        }
        //Get Newsfeed Data from Newsfeed RecyclerView

        newsfeedData = getIntent().getExtras().getParcelable("newsfeed");

        //Initialize View

        backIcon = findViewById(R.id.gallery_details_back);
        share = findViewById(R.id.gallery_details_share);
        title = findViewById(R.id.gallery_details_title);
        content = findViewById(R.id.gallery_details_content);
        viewPager = findViewById(R.id.gallery_details_viewpager);
        indicator = findViewById(R.id.gallery_details_indicator);

        final HtmlBuilder builder = new HtmlBuilder();
        String description = newsfeedData.getGalleryDescription();
        // The two-character pairs are listed before single characters so a Windows break counts
        // once: "a\r\nb" becomes "a<br>b", not "a<br><br>b".
        String encoded = description.replaceAll("(\r\n|\n\r|\r|\n)", "<br>");
        builder.p(encoded);

        /*
         Set data into view
         Only set up the image slider when there are images
         */
        if (newsfeedData.getImageName().size() != 0) {
            // With no images the pager gets no adapter and the indicator is never attached;
            // getImageName() must return a non-null list for the size check.
            adapter = new ImageSliderAdapter(this, newsfeedData.getImageName());
            viewPager.setAdapter(adapter);
            indicator.setViewPager(viewPager);
        }

        // Raises the back icon above its siblings in the same parent so it stays visible and
        // tappable over the slider.
        backIcon.bringToFront();
        title.setText(newsfeedData.getGalleryTitle());
        content.setText(builder.build());

        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_TITLE, newsfeedData.getGalleryTitle());
                // Shares the string form of the same built description shown in the content view.
                sharingIntent.putExtra(Intent.EXTRA_TEXT, builder.build().toString());
                startActivity(Intent.createChooser(sharingIntent, "Share via"));
            }
        });


    }

}
