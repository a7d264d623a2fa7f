/*
 * Feeds a pager with one ProgramItemFragment per list entry, where each entry may be a MockProgram
 * or a Program, and titles each page with the entry's name. getItemPosition returns POSITION_NONE,
 * so after clear and addAll, notifyDataSetChanged rebuilds every page instead of keeping old
 * fragments.
 */
package ru.sollenix.gymapplib.training;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

import ru.sollenix.gymapplib.db.entity.Program;
import ru.sollenix.gymapplib.programcatalog.MockProgram;

public class ProgramPagerAdapter extends FragmentStatePagerAdapter {

    private List<?> programList = new ArrayList<>();

    public ProgramPagerAdapter(FragmentManager fm, List<?> programList) {
        super(fm);
        // Keeps the caller's list without copying it, so clear and addAll change that same list.
        this.programList = programList;

    }


    @Override
    public Fragment getItem(int position) {
        return ProgramItemFragment.newInstance(programList.get(position));
    }

    /**
     * The caller must know the entry's type; the wrong kind throws ClassCastException.
     */
    public Program getProgramByPosition(int position){
        return ((Program)programList.get(position));
    }
    public MockProgram getMockProgramByPosition(int position){
        return ((MockProgram)programList.get(position));
    }

    @Override
    public int getCount() {
        return programList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {

        String name;

        if (programList.get(position) instanceof MockProgram)
            name = ((MockProgram) programList.get(position)).getName();
        else
            name = ((Program) programList.get(position)).getLocalisedName();
        return  name;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    public void clear(){
        programList.clear();
    }

    /**
     * The cast to List<Object> allows adding to the wildcard-typed list; the unchecked cast means
     * nothing checks that the element types match.
     */
    @SuppressWarnings("unchecked")
    public void addAll(List<Program> programList) {
        ((List<Object>) this.programList).addAll(programList);
    }

}
