/*
 * Holds ViewPager pages as a list of fragments: page n is the fragment added in position n, and
 * the page count is the list size.
 */
package com.mivanix.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class FragmentListPagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments = new ArrayList<Fragment>();


    public FragmentListPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    /**
     * Adds the fragment to the end of the list, so call order sets page order; duplicates are not
     * checked.
     */
    public void addFragment(Fragment fragment) {
        fragments.add(fragment);
    }

}
