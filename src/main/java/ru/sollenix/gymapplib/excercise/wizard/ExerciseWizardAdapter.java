/*
 * Supplies the four wizard steps to a pager and tracks which step fragment is current so the
 * activity can reach it. Each call to getItem builds a new fragment for the requested position and
 * records it as current. setPrimaryItem then replaces that record with the fragment the pager
 * actually shows.
 */
package ru.sollenix.gymapplib.excercise.wizard;

import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import ru.sollenix.gymapplib.excercise.wizard.ui.BaseExerciseFragment;
import ru.sollenix.gymapplib.excercise.wizard.ui.ExerciseInfoFragment;
import ru.sollenix.gymapplib.excercise.wizard.ui.ExerciseMuscleFragment;
import ru.sollenix.gymapplib.excercise.wizard.ui.ExerciseNameFragment;
import ru.sollenix.gymapplib.excercise.wizard.ui.ExercisePhotoFragment;

public class ExerciseWizardAdapter extends FragmentStatePagerAdapter {



    /**
     * This can briefly point to an off-screen page the pager preloaded, until setPrimaryItem runs.
     * It is null before any page has been created.
     */
    private BaseExerciseFragment curentFragment;

    public ExerciseWizardAdapter(FragmentManager fm) {
        super(fm);
    }



    @Override
    public Fragment getItem(int i) {

        if (i == 0) {
            curentFragment = ExerciseNameFragment.createFragement();

        } else if (i == 1) {
            curentFragment = ExerciseMuscleFragment.createFragement();

        } else if (i == 2) {
            curentFragment = ExerciseInfoFragment.createFragement();

        } else if (i == 3) {
            curentFragment = ExercisePhotoFragment.createFragment();

        } else {
            // Positions outside 0 to 3 fall back to the name step.
            curentFragment = ExerciseNameFragment.createFragement();
        }


        return curentFragment;

    }

    @Override
    public int getCount() {
        return 4;
    }

    @Nullable
    public BaseExerciseFragment getCurrentFragment() {
        return curentFragment;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // The cast holds because getItem only returns BaseExerciseFragment subclasses.
        curentFragment = (BaseExerciseFragment) object;
    }

}
