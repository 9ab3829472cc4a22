/*
 * Runs a three-page intro slider with a page indicator and a get-started button. The button
 * records in UserSharedPreferences that the first launch is over, opens Menu_Activity and
 * finishes, so back does not return to the intro. The inner pager adapter inflates each page from
 * the layouts array on demand and removes it when the pager discards it.
 */
package com.sybenix.gguard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.sybenix.gguard.Utilities.UserSharedPreferences;
import com.pixelcan.inkpageindicator.InkPageIndicator;

public class Get_Started_Activity extends Activity {

    ViewPager viewPager;
    InkPageIndicator inkPageIndicator;
    int[] layouts;
    Button getStartedButton;
    GSViewPagerAdapter adapter;
    UserSharedPreferences userSharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userSharedPreferences = UserSharedPreferences.getInstance(this);
        setContentView(R.layout.activity_get__started_);

        viewPager = findViewById(R.id.get_started_viewPager);
        getStartedButton = findViewById(R.id.get_started_button);
        inkPageIndicator = findViewById(R.id.get_started_indicator);

        // Array order is page order; getCount and instantiateItem both read it, so adding a layout
        // adds a page.
        layouts = new int[]{
                R.layout.splash_screen_slider_1,
                R.layout.splash_screen_slider_2,
                R.layout.splash_screen_slider_3};

        adapter = new GSViewPagerAdapter();
        viewPager.setAdapter(adapter);
        inkPageIndicator.setViewPager(viewPager);

        getStartedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchMenuScreen();
            }
        });

    }

    private void launchMenuScreen() {
        userSharedPreferences.setFirstTime(false);
        startActivity(new Intent(Get_Started_Activity.this, Menu_Activity.class));
        finish();
    }

    /**
     * Non-static so it can read the enclosing activity's layouts array and call its
     * getSystemService.
     */
    public class GSViewPagerAdapter extends PagerAdapter{
        private LayoutInflater layoutInflater;

        @Override
        public int getCount() {
            return layouts.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            layoutInflater = (LayoutInflater)getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            // Inflating with attachToRoot false returns the page itself, which is then added by
            // hand so instantiateItem can return it as the page key.
            View view = layoutInflater.inflate(layouts[position], container, false);
            container.addView(view);
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page is keyed by its own view, so a view matches only the object
            // instantiateItem returned for it.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View)object;
            container.removeView(view);
        }
    }
}
