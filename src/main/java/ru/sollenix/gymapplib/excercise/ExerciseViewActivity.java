/*
 * The activity turns the intent's ids into a page list for ExerciseViewPagerAdapter and ties the
 * tabs to the pager. It also serves as the adapter's IPrevNextListener, so the page arrows step
 * the same pager that the tabs and swipes move.
 */
package ru.sollenix.gymapplib.excercise;

import android.app.Activity;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import ru.sollenix.gymapplib.R;

/**
 * Details of an exercise: one ExerciseViewPage per exercise of the list it was opened from
 * ("exercise_array"), opened at "ex_id"; the tabs and the pages' arrows flip between them.
 */
public class ExerciseViewActivity extends Activity implements IPrevNextListener {
    private ViewPager pager;
    private ExerciseViewPagerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exercise_view);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.details);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Defaults to -1 when the extra is absent, and even that id still gets a page below.
        long ex_id = getIntent().getLongExtra("ex_id", -1);
        long[] exerciseArray = getIntent().getLongArrayExtra("exercise_array");
        List<Long> ids = new ArrayList<>();
        if (exerciseArray != null) {
            for (long id : exerciseArray) {
                ids.add(id);
            }
        }
        // The opened exercise always gets a page. For example, list [5, 8] with ex_id 3 becomes
        // [3, 5, 8]; an id already in the list is not added twice.
        if (!ids.contains(ex_id)) {
            ids.add(0, ex_id);
        }

        adapter = new ExerciseViewPagerAdapter(getFragmentManager(), this, ids);
        adapter.setNavigateListener(this);
        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(adapter);
        TabLayout tabs = (TabLayout) findViewById(R.id.tabs);
        tabs.setupWithViewPager(pager);
        // Only on first creation; after a restart the pager keeps its restored page.
        if (savedInstanceState == null) {
            pager.setCurrentItem(adapter.getExercisePos(ex_id), false);
        }
    }

    @Override
    public void prevOnClick() {
        // Ignored on the first page.
        if (pager.getCurrentItem() > 0) {
            pager.setCurrentItem(pager.getCurrentItem() - 1);
        }
    }

    @Override
    public void nextOnClick() {
        // Ignored on the last page; with 3 pages the last index is 2.
        if (pager.getCurrentItem() < adapter.getCount() - 1) {
            pager.setCurrentItem(pager.getCurrentItem() + 1);
        }
    }
}
