/*
 * Holds pager fragments and their tab titles in two lists that addFragment keeps index for index,
 * so page n shows fragment n under title n.
 */
package ru.sollenix.gymapplib.shop.catalog;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages the fragments added to it, in the order added, each with its tab title.
 */
public class ShopCatalogPagerAdapter extends FragmentPagerAdapter {

    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    public ShopCatalogPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * If pages are added after the pager has read getCount, notifyDataSetChanged is needed for the
     * new pages to appear.
     */
    public void addFragment(Fragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
