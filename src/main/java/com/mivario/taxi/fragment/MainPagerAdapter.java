package com.mivario.taxi.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class MainPagerAdapter extends FragmentPagerAdapter {

    public MainPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        // Positions 0 to 3 map to fixed fragment types and any other position returns null, so
        // getCount must stay at 4 to match this switch.
        switch (position) {
        case 0:
            // Fragment # 0 - This will show OrderFragment
            fragment = new OrderFragment();
            break;
        case 1:
            // Fragment # 1 - This will show StatusFragment
            fragment = new StatusFragment();
            break;
        case 2:
            // Fragment # 2 - This will show HistoryFragment
            fragment = new HistoryFragment();
            break;
        case 3:
            // Fragment # 3 - This will show TaxiListFragment
            fragment = new TaxiListFragment();
            break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return 4;
    }

}
