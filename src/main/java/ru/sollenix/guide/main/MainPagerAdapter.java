/*
 * Supplies three fragment pages to a FragmentPagerAdapter: exercises, programs and calculators, at
 * positions 0, 1 and 2, each with a tab title. MainActivity creates it in onCreate after its
 * layout is set, because the constructor looks up a view in the activity. getItem builds a new
 * fragment per position and falls back to the exercises page for unknown indices. getPageTitle
 * reads the titles from the activity's resources.
 */
package ru.sollenix.guide.main;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;

import ru.sollenix.guide.CalcMainFragment;
import ru.sollenix.gymapp.R;
import ru.sollenix.gymapplib.main.ExercisePageFragment;

public class MainPagerAdapter extends FragmentPagerAdapter {
    /**
     * Must equal the number of cases in getItem and getPageTitle, or tabs appear for pages that
     * have no matching case.
     */
    private static final int PAGE_COUNT = 3;

    private static final String TAG = "GG.MainFragmentPagerA";
    private Context context;
    private FragmentManager fm;
    private ViewPager viewPager;

    public MainPagerAdapter(FragmentManager fm, MainActivity act) {
        super(fm);
        this.fm = fm;
        this.context = act;
        // The lookup runs on the activity's current view tree, so the activity's content view must
        // be set before this constructor is called.
        viewPager = (ViewPager) act.findViewById(R.id.viewPager);

    }

    @Override
    public Fragment getItem(int position) {
        Log.d(TAG, String.valueOf(position));
        Fragment fragment = null;
        // Position order must stay in step with getPageTitle, so that tab 1 is titled programs and
        // shows ProgramPageFragment.
        switch (position) {
            case 0:
                fragment = ExercisePageFragment.newInstance();
                break;
            case 1:
                fragment = ProgramPageFragment.newInstance();
                break;
            case 2:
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
        String title = "";
        // A position outside 0 to 2 leaves the title as an empty string.
        switch (position) {
            case 0:
                title = context.getResources().getString(R.string.exercises);
                break;
            case 1:
                title = context.getResources().getString(R.string.programs);
                break;
            case 2:
                title = context.getResources().getString(R.string.calculators);
                break;
        }
        Log.d(TAG, title);
        return title;
    }
}
