package com.sybenix.gguard;

import android.os.Bundle;

import com.sybenix.gguard.Data.NewsfeedData;
import com.sybenix.gguard.Data.PromotionData;

/**
 * Shows the promotion from the "promotion" extra the way the newsfeed details screen shows a
 * newsfeed item: title, text, image slider, back and share.
 */
public class Promotion_Details_Activity extends Newsfeed_Details_Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        PromotionData promotionData = getIntent().getExtras().getParcelable("promotion");

        // The details screen reads a NewsfeedData from the "newsfeed" extra, so the promotion is
        // handed on in that form before it runs.
        NewsfeedData newsfeedData = new NewsfeedData();
        newsfeedData.setGalleryId(promotionData.getNewsfeedId());
        newsfeedData.setGalleryTitle(promotionData.getNewsfeedTitle());
        newsfeedData.setGalleryDescription(promotionData.getNewsfeedDescription());
        newsfeedData.setImageName(promotionData.getImageName());
        getIntent().putExtra("newsfeed", newsfeedData);

        super.onCreate(savedInstanceState);
    }
}
