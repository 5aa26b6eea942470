/*
 * Serves a fixed array of fragments to a ViewPager through the support FragmentPagerAdapter; a
 * null array gives a page count of zero, and getItem then returns null.
 */
package com.selrovan.usersdk;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

class FragmentArrayPagerAdapter extends FragmentPagerAdapter {

    private Fragment[] fragments;

    FragmentArrayPagerAdapter(FragmentManager fm, Fragment[] fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public int getCount() {
        return fragments != null ? fragments.length : 0;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments != null ? fragments[position] : null;
    }
}
