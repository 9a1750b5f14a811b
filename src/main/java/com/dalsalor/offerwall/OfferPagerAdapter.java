/*
 * Backs a ViewPager with one list of tabs: the page count, each page's fragment and each page
 * title all come from that list by position.
 */
package com.dalsalor.offerwall;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.dalsalor.offerwall.bean.TabEntry;

import java.util.List;

/**
 * Pages over TabEntry fragments, each page titled with its entry's title (TabLayout shows it).
 */
public class OfferPagerAdapter extends FragmentPagerAdapter {
    private final List<TabEntry> tabs;

    public OfferPagerAdapter(FragmentManager fm, List<TabEntry> tabs) {
        super(fm);
        this.tabs = tabs;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when it holds no fragment for the position yet;
        // after that, the fragment manager keeps the returned fragment.
        return tabs.get(position).getFragment();
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabs.get(position).getTitle();
    }
}
