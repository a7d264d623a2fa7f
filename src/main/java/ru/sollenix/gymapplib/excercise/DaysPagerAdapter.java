/*
 * Pages through a program's days, each page a DayItemFragment built from the shared programObject
 * and that day. The day list may hold MockProgramDay or ProgramDay items, and titles and lookups
 * branch on the type of each item. Attached fragments are kept in registeredFragments by position,
 * so callers can reach a live page through getRegisteredFragment.
 */
package ru.sollenix.gymapplib.excercise;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import ru.sollenix.gymapplib.db.entity.ProgramDay;
import ru.sollenix.gymapplib.programcatalog.MockProgram;
import ru.sollenix.gymapplib.programcatalog.MockProgramDay;
import ru.sollenix.gymapplib.programcatalog.MockProgramObject;

public class DaysPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Elements must be MockProgramDay or ProgramDay; any other type fails the ProgramDay cast in
     * getPageTitle.
     */
    private List<?> programDayList = new ArrayList<>();
    private int startedPosition;

    private Context context;
    private MockProgramObject programObject;

    public DaysPagerAdapter(FragmentManager fm, Activity activity,
                            MockProgramObject programObject, List<?> programDayList, int position) {
        super(fm);
        this.context = activity;
        this.programDayList = programDayList;
        this.startedPosition = position;
        this.programObject = programObject;
        this.program = program;
    }

    private SparseArray<Fragment> registeredFragments = new SparseArray<>();
    private MockProgram program;

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container,
                position);
        // Entries added here are removed in destroyItem, so getRegisteredFragment returns null for
        // a position whose page was destroyed or never created.
        registeredFragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        registeredFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    public Fragment getRegisteredFragment(int position) {
        return registeredFragments.get(position);
    }

    @Override
    public Fragment getItem(int position) {
        // context always holds the Activity given to the constructor, so this cast succeeds.
        return DayItemFragment.newInstance(programObject, programDayList.get(position), (Activity) context);
    }

    @Override
    public int getCount() {
        return programDayList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {

        // Mock days are titled by getName and stored days by their localised name.
        return programDayList.get(position) instanceof MockProgramDay ?
                ((MockProgramDay) programDayList.get(position)).getName() : ((ProgramDay) programDayList.get(position)).getLocalisedName();
    }

    public Object getDayByPosition(int pos) {
        return programDayList.get(pos) instanceof MockProgramDay ? (MockProgramDay) programDayList.get(pos) : ( ProgramDay) programDayList.get(pos);
    }
}
