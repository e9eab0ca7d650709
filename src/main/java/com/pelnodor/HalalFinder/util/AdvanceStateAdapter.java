package com.pelnodor.HalalFinder.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.pelnodor.HalalFinder.ui.LocalProductListFragment;

/**
 * - Pages of the local products screen: one LocalProductListFragment for each status (halal,
 *   haram, other). A change of the data set asks every page that is an UpdateableFragment to
 *   reload.
 */
public class AdvanceStateAdapter extends FragmentPagerAdapter {

    private static final String[] TITLES = {"halal", "haram", "other"};

    public AdvanceStateAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return LocalProductListFragment.newInstance(position);
    }

    @Override
    public int getCount() {
        return TITLES.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return TITLES[position];
    }

    @Override
    public int getItemPosition(Object object) {
        if (object instanceof UpdateableFragment)
            ((UpdateableFragment) object).update();
        return super.getItemPosition(object);
    }
}
