/*
 * Supplies a two-page set of fragments to a FragmentPagerAdapter: exercises at position 0 and
 * calculators at position 1, each with a tab title. getItem creates a new fragment for the
 * requested position and falls back to the exercises page for any other index. getPageTitle
 * resolves the titles through the context given to the constructor.
 */
package ru.sollenix.guide.main;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;

import ru.sollenix.guide.CalcMainFragment;
import ru.sollenix.gymapp.R;
import ru.sollenix.gymapplib.main.ExercisePageFragment;

public class MainFragmentPagerAdapter extends FragmentPagerAdapter {
    /**
     * getItem and getPageTitle handle positions 0 to PAGE_COUNT - 1, so this must match their case
     * count.
     */
    private static final int PAGE_COUNT = 2;

    private static final String TAG = "GG.MainFragmentPagerA";
    private Context context;
    private FragmentManager fm;
    private ViewPager viewPager;

    public MainFragmentPagerAdapter(FragmentManager fm, Activity act) {
        super(fm);
        this.fm = fm;
        this.context = act;
    }

    @Override
    public Fragment getItem(int position) {
        Log.d(TAG, String.valueOf(position));
        Fragment fragment = null;
        switch (position) {
            case 0:
                fragment = ExercisePageFragment.newInstance();
                break;
            case 1:
                fragment = CalcMainFragment.newInstance();
                break;
            default:
                fragment = ExercisePageFragment.newInstance();
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }

    //TODO better to run with Enums types and handle number(position) of fragment inside enum
    @Override
    public CharSequence getPageTitle(int position) {
        // Any position other than 0 or 1 gets an empty title.
        String title = "";
        switch (position) {
            case 0:
                title = context.getResources().getString(R.string.exercises);
                break;
            case 1:
                title = context.getResources().getString(R.string.calculators);
                break;
        }
        Log.d(TAG, title);
        return title;
    }
}
