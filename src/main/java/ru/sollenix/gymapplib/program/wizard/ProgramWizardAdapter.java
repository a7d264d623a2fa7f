/*
 * Supplies the three wizard pages in order: name, tags and photo. It also tracks the page the
 * pager treats as current, so the activity can ask that page to update the shared preview.
 */
package ru.sollenix.gymapplib.program.wizard;

import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import ru.sollenix.gymapplib.program.wizard.ui.BaseProgramFragment;
import ru.sollenix.gymapplib.program.wizard.ui.ProgramNameFragment;
import ru.sollenix.gymapplib.program.wizard.ui.ProgramPhotoFragment;
import ru.sollenix.gymapplib.program.wizard.ui.ProgramTagsFragment;

public class ProgramWizardAdapter extends FragmentStatePagerAdapter {
    private BaseProgramFragment currentFragment;

    public ProgramWizardAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            currentFragment = ProgramNameFragment.createFragment();
        } else if (position == 1) {
            currentFragment = ProgramTagsFragment.createFragment();
        } else if (position == 2) {
            currentFragment = ProgramPhotoFragment.createFragment();
        } else {
            // Any position outside 0 to 2 falls back to the name page. getCount keeps the pager
            // inside that range.
            currentFragment = ProgramNameFragment.createFragment();
        }

        return currentFragment;
    }

    @Nullable
    public BaseProgramFragment getCurrentFragment() {
        return currentFragment;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // getItem also sets currentFragment, but it runs for pages built ahead of time as well.
        // The pager calls setPrimaryItem for the page actually shown, so this value replaces the
        // earlier one. Every page must extend BaseProgramFragment or this cast fails.
        currentFragment = ((BaseProgramFragment) object);
    }

    @Override
    public int getCount() {
        return 3;
    }

}
