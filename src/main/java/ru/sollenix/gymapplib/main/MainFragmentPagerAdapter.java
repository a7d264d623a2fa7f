/*
 * Pages of the main screen: main page, exercises, calendar, body measurements, nutrition and
 * graphs (page 5). Live fragments are kept by position so that callers can reach a page through
 * getRegisteredFragment.
 */
package ru.sollenix.gymapplib.main;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.SuperMainActivity;
import ru.sollenix.gymapplib.food.SportFoodHistoryFragment;

/**
 * Works as a FragmentPagerAdapter, so each page's fragment is made once through getItem and after
 * that is reused from the FragmentManager.
 */
public class MainFragmentPagerAdapter extends FragmentPagerAdapter {

    /**
     * Title ids in page order. The array's length sets the page count, so a new page needs an
     * entry here and a case in getItem at the same index.
     */
    private static final int[] TITLES = {R.string.main_page, R.string.exercises, R.string.calendar,
            R.string.body_measurements, R.string.nutrition, R.string.graph};

    /**
     * The activity given to the constructor; it is used only to resolve the title strings.
     */
    private final Context context;
    /**
     * Maps each position to its attached fragment. An entry exists only between instantiateItem
     * and destroyItem.
     */
    private final SparseArray<Fragment> registeredFragments = new SparseArray<>();

    public MainFragmentPagerAdapter(FragmentManager fm, SuperMainActivity activity) {
        super(fm);
        this.context = activity;
    }

    @Override
    public Fragment getItem(int position) {
        // Position 0, and any position without a case, gets the main page.
        switch (position) {
            case 1:
                return AddExercisePageFragment.newInstance();
            case 2:
                return TimesSquarePageFragment.newInstance();
            case 3:
                return BodyParamsPageFragment.newInstance();
            case 4:
                return SportFoodHistoryFragment.newInstance();
            case 5:
                return GraphPageFragment.newInstance();
            default:
                return MainPageFragment.newInstance();
        }
    }

    @Override
    public int getCount() {
        return TITLES.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A position outside 0 to 5 throws ArrayIndexOutOfBoundsException.
        return context.getString(TITLES[position]);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The superclass either reuses the fragment the FragmentManager already holds for this
        // position, as after a configuration change, or creates one through getItem. Recording its
        // result keeps the map on the fragment actually shown.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        registeredFragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removed before the superclass detaches it, so a detached page is no longer returned.
        registeredFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    public Fragment getRegisteredFragment(int position) {
        // Null if the page has not been instantiated yet or has been destroyed, so callers must
        // check.
        return registeredFragments.get(position);
    }
}
