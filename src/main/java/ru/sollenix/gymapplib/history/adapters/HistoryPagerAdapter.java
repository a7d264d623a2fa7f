/*
 * Supplies one HistoryPage fragment per date to a pager and titles each page with its date in "dd
 * MMM yyyy" form. Pages are created lazily in getItem and cached in items at the same index as
 * their date, so dateItems and items are parallel lists. getToday maps a date to its page index,
 * and get looks up a page that has already been created.
 */
package ru.sollenix.gymapplib.history.adapters;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import ru.sollenix.gymapplib.history.HistoryPage;

public class HistoryPagerAdapter extends FragmentStatePagerAdapter {
    private static final SimpleDateFormat SDF_DATE = new SimpleDateFormat("dd MMM yyyy");

    private ArrayList<Fragment> items = new ArrayList<>();
    private ArrayList<Date> dateItems;
    public HistoryPagerAdapter(FragmentManager fm, ArrayList<Date> dateItems) {
        super(fm);
        this.dateItems = dateItems;
        // Puts one null into items for each date, so that items.set in getItem has a slot at every
        // index.
        for (Date date : dateItems) {
            items.add(null);
        }
    }

    public HistoryPagerAdapter(FragmentManager fm, ArrayList<Date> dateItems, ArrayList<Fragment> items) {
        super(fm);
        this.dateItems = dateItems;
        this.items = items;
    }

    @Nullable
    @Override
    public Fragment getItem(int position) {
        HistoryPage historyPage = null;
        // A cached page is reused; otherwise a new page is built for that date and stored. A
        // position at or past the end of dateItems returns null.
        if (!items.isEmpty() && items.size() > position && items.get(position) != null) {
            historyPage = (HistoryPage) items.get(position);
        } else {
            if (!dateItems.isEmpty() && dateItems.size() > position) {
                historyPage = HistoryPage.newInstance(dateItems.get(position));
                items.set(position, historyPage);
            }
        }

        return historyPage;
    }

    @Override
    public int getCount() {
        return dateItems.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return SDF_DATE.format(dateItems.get(position));
    }

    public int getToday(Date chosen) {
        int today = 0;
        Calendar.getInstance();

        // Takes the first equal date; with no match the result stays 0, the first page. For dates
        // [A, B, C] and chosen B, the result is 1.
        for (Date date : dateItems) {
            if (date.equals(chosen)) {
                today = dateItems.indexOf(date);
                break;
            }
        }

        return today;
    }

    @Nullable
    public HistoryPage get(Date chosen) {
        // Searches only pages that getItem has already built, so a date whose page was never
        // created gives null.
        if (!items.isEmpty()) {
            for (Fragment fragment : items) {
                if (fragment instanceof HistoryPage && ((HistoryPage) fragment).getDate().equals(chosen)) {
                    return (HistoryPage) fragment;
                }
            }
        }

        return null;
    }

    @NonNull
    public ArrayList<Fragment> getItems() {
        return items;
    }

    @NonNull
    public ArrayList<Date> getDateItems() {
        return dateItems;
    }
}
