package com.sybenix.gguard;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sybenix.gguard.Data.BookingPagePosition;

/**
 * Upcoming and past bookings as two tabs. It opens on the tab that BookingPagePosition names, so
 * returning from a rating shows the past bookings; the position is then reset to the first tab.
 */
public class Booking_Fragment extends Fragment {

    View bookingFragment;
    TabLayout tabLayout;
    ViewPager viewPager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        bookingFragment = inflater.inflate(R.layout.fragment_booking_, container, false);
        tabLayout = bookingFragment.findViewById(R.id.booking_tabLayout);
        viewPager = bookingFragment.findViewById(R.id.booking_viewPager);

        // Child fragment manager, because the tabs live inside this fragment.
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return position == 0 ? new Upcoming_Booking_Fragment() : new Past_Booking_Fragment();
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return position == 0 ? "Upcoming" : "Past";
            }
        });
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setCurrentItem(BookingPagePosition.position);
        BookingPagePosition.position = 0;

        return bookingFragment;
    }
}
