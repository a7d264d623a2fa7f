/*
 * Drives the exercise catalog through Robolectric on a fresh database. The first test browses
 * categories, filters by search, opens details from the filtered list, pages to the next exercise
 * and opens its fullscreen photos, and finally searches by a muscle. The second test creates an
 * own exercise through the wizard and checks its details screen. Screens never launch each other
 * directly here: each started intent is taken from the activity's shadow, checked, and then used
 * to start the target activity by hand.
 */
package ru.sollenix.gymapplib.main;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import ru.sollenix.gymapp.TestSupport;
import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.db.entity.Catalog;
import ru.sollenix.gymapplib.db.entity.Exercise;
import ru.sollenix.gymapplib.excercise.ExerciseImageActivity;
import ru.sollenix.gymapplib.excercise.ExerciseViewActivity;
import ru.sollenix.gymapplib.excercise.wizard.ui.AddExerciseWizardActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The exercise catalog by category, search, details with prev/next, the image screen. */
@RunWith(RobolectricTestRunner.class)
public class ExerciseCatalogTest {

    @Before
    public void setUp() {
        // Each test starts from the bundled data only, so the category and exercise names checked
        // below are the preset ones.
        TestSupport.freshDb();
    }

    @Test
    public void browseSearchOpenDetailsFlipAndOpenImage() {
        ExerciseMainActivity activity = TestSupport.start(ExerciseMainActivity.class);
        ExpandableListView list = activity.findViewById(R.id.exercise_list);
        List<String> categories = new ArrayList<>();
        // The adapter's group rows are Catalog categories; their names are gathered so the failure
        // message shows what was actually loaded.
        for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++) {
            categories.add(((Catalog) list.getExpandableListAdapter().getGroup(i)).getName());
        }
        assertTrue(categories.toString(), categories.contains("Chest") && categories.contains("Biceps"));

        ((SearchView) activity.findViewById(R.id.search_view)).setQuery("curl", true);
        // The query is applied after a typing pause, so the list is polled rather than read at
        // once.
        List<String> found = waitForExercises(list);
        assertTrue(found.toString(), found.contains("Dumbbell curl") && found.contains("Wrist curl")
                && !found.contains("Barbell bench press"));

        // With the first group expanded, flat position 1 is its first child, because position 0 is
        // the group header itself.
        list.expandGroup(0);
        list.performItemClick(null, 1, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ExerciseViewActivity.class.getName(), intent.getComponent().getClassName());
        // The details screen gets the ids of every found exercise, which is what lets it page
        // between them.
        assertEquals(found.size(), intent.getLongArrayExtra("exercise_array").length);

        ExerciseViewActivity details = TestSupport.start(ExerciseViewActivity.class, intent);
        ViewPager pager = details.findViewById(R.id.pager);
        TabLayout tabs = details.findViewById(R.id.tabs);
        // Details open at page 0 on the clicked exercise, the first one found.
        assertEquals(0, pager.getCurrentItem());
        assertEquals(found.get(0), tabs.getTabAt(tabs.getSelectedTabPosition()).getText().toString());
        assertTrue(TestSupport.texts(pager).contains("Biceps"));

        // The right arrow advances the pager by one; idling lets the page change and the tab
        // selection settle before they are read.
        pager.findViewById(R.id.arrowRight).performClick();
        TestSupport.idle();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(found.get(1), tabs.getTabAt(tabs.getSelectedTabPosition()).getText().toString());

        pager.findViewById(R.id.photo_1).performClick();
        // The photo click only records an intent, so the image activity is started from it to
        // check that it has at least one photo page.
        Intent image = shadowOf(details).getNextStartedActivity();
        assertEquals(ExerciseImageActivity.class.getName(), image.getComponent().getClassName());
        ExerciseImageActivity imageActivity = TestSupport.start(ExerciseImageActivity.class, image);
        ViewPager photos = imageActivity.findViewById(R.id.pager_photo_fullscreen);
        assertTrue(photos.getAdapter().getCount() > 0);

        ((SearchView) activity.findViewById(R.id.search_view)).setQuery("lats", true); // a muscle
        // The search matches muscles as well as names, and the expected list is exact, order
        // included.
        assertEquals("[Pull-up, Seated cable row]", waitForExercises(list).toString());
    }

    @Test
    public void ownExerciseDetailsShowNoVideoButton() {
        ExerciseMainActivity activity = TestSupport.start(ExerciseMainActivity.class);
        // A copy of the captured intent starts the wizard, while the original goes to
        // receiveResult, which needs it to find the pending request.
        activity.findViewById(R.id.fab).performClick();
        Intent create = shadowOf(activity).getNextStartedActivity();
        AddExerciseWizardActivity wizard = TestSupport.start(AddExerciseWizardActivity.class, new Intent(create));
        ((TextView) wizard.findViewById(R.id.et_ex_name)).setText("Hammer curl");
        ((ViewPager) wizard.findViewById(R.id.pager)).setCurrentItem(3);
        TestSupport.idle();
        // On page 3 the next button saves; the OK result is then delivered by hand so the catalog
        // reloads.
        wizard.findViewById(R.id.next_button).performClick();
        shadowOf(activity).receiveResult(create, Activity.RESULT_OK, null);
        TestSupport.idle();

        ExpandableListView list = activity.findViewById(R.id.exercise_list);
        // Own exercises are expected in the last group.
        int own = list.getExpandableListAdapter().getGroupCount() - 1;
        list.expandGroup(own);
        // performItemClick takes a flat position, so the packed position of the own group's first
        // child is converted first.
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(own, 0)), 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // For an own exercise, the flag under this key must be true.
        assertTrue(intent.getBooleanExtra("there a user's photo and u need to get it from db", false));
        ExerciseViewActivity details = TestSupport.start(ExerciseViewActivity.class, intent);
        ViewPager pager = details.findViewById(R.id.pager);
        assertTrue(TestSupport.texts(pager).contains("Hammer curl"));
        // The video button is hidden for an own exercise.
        assertEquals(View.GONE, pager.findViewById(R.id.youtubeButton).getVisibility());
    }

    /** The search runs after a short typing pause; waits (at most 10 s) for the filtered list. */
    private static List<String> waitForExercises(ExpandableListView list) {
        // Polling is bounded by 10 seconds of wall time.
        long end = System.currentTimeMillis() + 10000;
        List<String> names = new ArrayList<>();
        while (System.currentTimeMillis() < end) {
            TestSupport.idle();
            // The list is cleared on every pass so each pass reads the adapter afresh, without
            // duplicates.
            names.clear();
            ExpandableListAdapter adapter = list.getExpandableListAdapter();
            for (int g = 0; g < adapter.getGroupCount(); g++) {
                for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                    names.add(((Exercise) adapter.getChild(g, c)).getLocalisedName());
                }
            }
            // Fewer than ten children is taken as the sign that the filter has applied; if that
            // never happens, the names from the last pass are returned after the deadline.
            if (names.size() < 10) break;
        }
        return names;
    }
}
