/*
 * Supplies ExerciseViewPage fragments for a list of exercise ids, one page per id, with page
 * titles read from the database once at construction. Each page made in getItem gets the adapter
 * as its navigation listener, and the adapter passes prev and next clicks on to its own listener;
 * setPrimaryItem keeps the current position.
 */
package ru.sollenix.gymapplib.excercise;

import android.app.Fragment;
import android.app.FragmentManager;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import ru.sollenix.gymapplib.db.DBHelper;

/**
 * Adapter for swiping exercises.
 */
public class ExerciseViewPagerAdapter extends FragmentStatePagerAdapter implements IPrevNextListener {
    /**
     * Exercise ids in page order; the caller's list object is kept as is.
     */
    private List<Long> mItems;
    private List<String> names = new ArrayList<>();
    private int currentPos;
    private IPrevNextListener navigateListener;

    public int getCurrentPos() {
        return currentPos;
    }

    /**
     * Makes one name lookup per id, so names lines up with mItems by index.
     */
    public ExerciseViewPagerAdapter(FragmentManager fm, ExerciseViewActivity context, List<Long> items) {
        super(fm);
        for (Long item : items) {
            names.add(DBHelper.getInstance(context).READ.getExerciseNameById(item));
        }
        mItems = items;
    }

    public Long getExerciseId(int pos) {
       return mItems.get(pos);
    }

    /**
     * Returns -1 when the id is not in the list.
     */
    public int getExercisePos(long ex_id) {
        return mItems.indexOf(ex_id);
    }

    @Override
    public Fragment getItem(int i) {
        ExerciseViewPage page = ExerciseViewPage.newInstance(mItems.get(i));
        page.setNavigateListener(this);
        return page;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return names.get(position);
    }

    @Override
    public void prevOnClick() {
        if(navigateListener != null){
            navigateListener.prevOnClick();
        }
    }

    @Override
    public void nextOnClick() {
        if(navigateListener != null){
            navigateListener.nextOnClick();
        }
    }

    public void setNavigateListener(IPrevNextListener listener) {
        this.navigateListener = listener;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        currentPos = position;
    }
}
