/*
 * Shows one HistoryPage fragment per date in mItems and titles each page with that date formatted
 * as "dd MMM yyyy". The four-argument constructor supplies the dates, context and root view that
 * the other methods rely on. The pager reports the page it shows through setPrimaryItem, and the
 * adapter keeps that page as the current fragment. getToday maps a chosen date back to a page
 * index.
 */
package ru.sollenix.gymapplib.history;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class HistoryPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Set only in setPrimaryItem, so it stays null until the pager first reports a primary page.
     */
    private Fragment mCurrentFragment;


    public Fragment getCurrentFragment() {
        return mCurrentFragment;
    }

    private static final SimpleDateFormat SDF_DATE = new SimpleDateFormat(
            "dd MMM yyyy");
    private Context mContext;
    private ArrayList<Date> mItems;
    private View rootView;


    public HistoryPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public HistoryPagerAdapter(FragmentManager fm, View rootView, Context mContext, ArrayList<Date> mItems) {
        super(fm);
        this.mContext = mContext;
        this.rootView = rootView;
        this.mItems = mItems;

    }

    @Override
    public Fragment getItem(int position) {
        return HistoryPage.newInstance(mItems.get(position), rootView);
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Parcelable saveState() {
        // Returning null means the adapter stores no saved fragment state, so pages are built
        // again from mItems.
        return null;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return SDF_DATE.format(mItems.get(position));
    }

    /**
     * Returns the index of the first date equal to choosedDate, or 0 when no date matches. For
     * example, a date missing from the list opens page 0.
     */
    public int getToday(Date choosedDate) {
        Calendar calendar = Calendar.getInstance();
        for (Date d : mItems) {
            if (d.equals(choosedDate))
            {
                return mItems.indexOf(d);
            }
        }
        return 0;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // Runs only when the primary page changes, so isMain and the FAB listeners are set once
        // per switch and not on every call. Assumes every page is a HistoryPage.
        if (getCurrentFragment() != object) {
            mCurrentFragment = ((Fragment) object);
            ((HistoryPage)mCurrentFragment).isMain = true;
            ((HistoryPage)mCurrentFragment).setFabListeners();
        }
        super.setPrimaryItem(container, position, object);
    }

}
