/*
 * Supplies the volume screen's two pages to a ViewPager. Position 0 is the shelves page and every
 * other position is the reviews page.
 */
package org.quaririo.gb.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import org.quaririo.gb.ui.fragment.AddToShelvesFragment;
import org.quaririo.gb.ui.fragment.ReviewsFragment;

/**
 * The volume screen's pages: its shelves, then its reviews.
 */
class VolumePagerAdapter extends FragmentPagerAdapter {

    VolumePagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when it has no fragment for the position yet, so
        // each call builds a new instance.
        return position == 0 ? new AddToShelvesFragment() : new ReviewsFragment();
    }

    @Override
    public int getCount() {
        // Must agree with getItem and getPageTitle, which treat every position other than 0 as the
        // reviews page.
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return position == 0 ? "Shelves" : "Reviews";
    }
}
