/*
 * Pager adapter with one ResultFragment per exercise. All the fragments are built in the
 * constructor, in list order, with the same day id and catalog flag. The page count and titles
 * come from the exercise list, and getItem hands back the prebuilt fragments by index.
 */
package ru.sollenix.gymapplib.result;

import android.app.Fragment;
import android.app.FragmentManager;
import android.support.v13.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

import ru.sollenix.gymapplib.db.entity.Exercise;

class ResultFragmentAdapter extends FragmentStatePagerAdapter {

    private Long pr_day_id;
    private Boolean isCatalogProgram;

    private List<Exercise> exerciseListInTraining;
    private ArrayList<ResultFragment> fragments = new ArrayList<>();


    ResultFragmentAdapter(FragmentManager fm, long pr_day_id, Boolean
            isCatalogProgram, List<Exercise> exerciseListInTraining) {
        super(fm);
        this.exerciseListInTraining = exerciseListInTraining;
        this.pr_day_id = pr_day_id;
        this.isCatalogProgram = isCatalogProgram;

        // Fragments are built up front, so fragment i always belongs to exercise i.
        instantiateItems();

    }

    @Override
    public Fragment getItem(int position) {
        // Clamps position to the last index; for example, 5 with three exercises gives 2.
        if (position >= exerciseListInTraining.size()) {
            position = exerciseListInTraining.size() - 1;
        }
        if (position < 0) {
            position = 0;
        }
        return fragments.get(position);
    }

    @Override
    public int getItemPosition(Object object) {
        return super.getItemPosition(object);
    }

    private void instantiateItems() {
        for (Exercise exercise : exerciseListInTraining) {
            fragments.add(ResultFragment.newInstance(exercise, pr_day_id, isCatalogProgram));
        }
    }

    @Override
    public int getCount() {
        return exerciseListInTraining.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The page title is the exercise's localised name at the same index.
        return exerciseListInTraining.get(position).getLocalisedName();
    }

}
