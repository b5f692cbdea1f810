/*
 * Serves a ViewPager its pages from a fragment list handed in by the caller, in list order. The
 * list is kept by reference rather than copied.
 */
package com.ralrirex.studio5.Adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages of the home banner, one BannerVideoFragment per video, in list order.
 */
public class BannerPagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments;

    public BannerPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // The count follows the list's current size, so an empty list gives a pager with no pages.
        return fragments.size();
    }
}
