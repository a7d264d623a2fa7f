/*
 * Tests the program-day screen on the workout that Workout.fresh prepares, opened on the first day
 * of its own program. Each test calls openArmDay first, which also fills the db and armDay fields
 * that later assertions use. tool opens an exercise row's menu and picks an entry by its title;
 * latest and ok find and confirm the newest dialog, then drain the queue. The tests add an
 * exercise from the catalog screen, edit, comment on, re-equip, move and delete one, and rename
 * and delete the day.
 */
package ru.sollenix.gymapplib.excercise;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import ru.sollenix.gymapp.TestSupport;
import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.entity.Exercise;
import ru.sollenix.gymapplib.db.entity.ProgramDay;
import ru.sollenix.gymapplib.result.Workout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Adding exercises to a program day, managing an exercise of the day and the day itself. */
@RunWith(RobolectricTestRunner.class)
public class TrainingDayActivityTest {

    private DBHelper db;
    private ProgramDay armDay;

    /**
     * This has to run first in every test, because it fills db and armDay, which the other helpers
     * and assertions read.
     */
    private TrainingDayActivity openArmDay() {
        db = Workout.fresh();
        long programId = Workout.myProgram(db).getId();
        armDay = db.READ.getProgramDayList(programId, false).get(0);
        return TestSupport.start(TrainingDayActivity.class, Workout.dayIntent(programId, 0, false));
    }

    private static RecyclerView exercises(TrainingDayActivity day) {
        // Returns the RecyclerView of the page the pager currently shows. The row indexes given to
        // tool are child positions in this view, so they count only laid-out rows.
        return Workout.currentPage((ViewPager) day.findViewById(R.id.viewPager)).findViewById(R.id.recyclerView);
    }

    /**
     * title is a string resource id, and the popup entry is matched on its resolved text.
     */
    private static void tool(TrainingDayActivity day, int row, int title) {
        exercises(day).getChildAt(row).findViewById(R.id.imageMenuClick).performClick();
        Workout.clickPopupItem(day.getString(title));
    }

    private static MaterialDialog latest() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Pressing the positive button and then idling makes sure the database write and the list
     * reload are done before the test asserts.
     */
    private static void ok(MaterialDialog dialog) {
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        TestSupport.idle();
    }

    @Test
    public void addsACatalogExerciseToTheDay() {
        TrainingDayActivity day = openArmDay();
        day.findViewById(R.id.fab).performClick();
        Intent next = shadowOf(day).getNextStartedActivity();
        // The add button hands the day's id to the catalog screen as tr_id.
        assertEquals(armDay.getId().longValue(), next.getLongExtra("tr_id", 0));

        AddExerciseActivity add = TestSupport.start(AddExerciseActivity.class, next);
        ExpandableListView catalogs = add.findViewById(R.id.exercise_list);
        catalogs.expandGroup(0);
        TestSupport.idle();
        Exercise picked = (Exercise) catalogs.getExpandableListAdapter().getChild(0, 0);
        // Converts group 0, child 0 to a flat list position. Subtracting the first visible
        // position then gives the index among the list view's laid-out children.
        int flat = catalogs.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0));
        catalogs.performItemClick(catalogs.getChildAt(flat - catalogs.getFirstVisiblePosition()), flat, 0);
        // a search puts another exercise in the checked row: it shows unchecked
        ((SearchView) add.findViewById(R.id.search_view)).setQuery("leg", true);
        TestSupport.idle();
        assertNotEquals(picked.getId(), ((Exercise) catalogs.getExpandableListAdapter().getChild(0, 0)).getId());
        catalogs.expandGroup(0);
        TestSupport.idle();
        // The checkbox follows the exercise that was picked, not the row position, so the reused
        // row shows unchecked.
        assertFalse(((CheckBox) catalogs.getChildAt(flat - catalogs.getFirstVisiblePosition()).findViewById(R.id.exercise_select)).isChecked());
        shadowOf(add).clickMenuItem(R.id.action_add_exercise);

        assertTrue(add.isFinishing());
        List<Exercise> dayExercises = db.READ.getExerciseListInProgramDay(armDay.getId());
        // The day held two exercises before, and the picked one is appended third, at index 2.
        assertEquals(3, dayExercises.size());
        assertEquals(picked.getId(), dayExercises.get(2).getId());
    }

    @Test
    public void managesAnExerciseOfTheDay() {
        TrainingDayActivity day = openArmDay();
        tool(day, 0, R.string.edit);
        ((EditText) latest().getCustomView().findViewById(R.id.name_edit)).setText("Bench press");
        ok(latest());
        tool(day, 0, R.string.comment);
        ((EditText) latest().getCustomView().findViewById(R.id.text_label)).setText("Slow down");
        ok(latest());
        // The visible texts show the renamed first exercise, then its comment, then the second
        // exercise's name.
        assertEquals("[Bench press, Slow down, Dumbbell curl]", TestSupport.texts(exercises(day)).toString());

        tool(day, 0, R.string.edit_equipment);
        android.support.v7.app.AlertDialog equipment = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) equipment.findViewById(R.id.first_max)).setText("300");
        Exercise bench = db.READ.getExerciseListInProgramDay(armDay.getId()).get(0);
        // The first measure of the exercise's type now has a maximum of 300.
        assertEquals(300, bench.getType().getMeasures().get(0).getMax().intValue());

        tool(day, 1, R.string.move_1);
        // Choosing move shows the drag handle on that row.
        assertEquals(View.VISIBLE, exercises(day).getChildAt(1).findViewById(R.id.imageDragCard).getVisibility());

        tool(day, 1, R.string.delete_1);
        ok(latest());
        // Deleting row 1 leaves the first exercise with its comment on screen, and one exercise
        // stored for the day.
        assertEquals("[Bench press, Slow down]", TestSupport.texts(exercises(day)).toString());
        assertEquals(1, db.READ.getExerciseListInProgramDay(armDay.getId()).size());
    }

    @Test
    public void renamesAndDeletesTheDay() {
        TrainingDayActivity day = openArmDay();
        // This is the day's own menu, not an exercise row's menu.
        shadowOf(day).clickMenuItem(R.id.action_day_menu);
        Workout.clickPopupItem(day.getString(R.string.edit));
        ((EditText) latest().getCustomView().findViewById(R.id.edit_name)).setText("Biceps day");
        ok(latest());
        assertEquals("Biceps day", db.READ.getProgramDayById(armDay.getId()).getLocalisedName());
        ViewPager pager = day.findViewById(R.id.viewPager);
        // The page title comes from the pager's adapter, so it must show the new name without the
        // screen being reopened.
        assertEquals("Biceps day", pager.getAdapter().getPageTitle(0));

        shadowOf(day).clickMenuItem(R.id.action_day_menu);
        Workout.clickPopupItem(day.getString(R.string.delete_1));
        ok(latest());
        assertTrue(day.isFinishing());
        // Deleting the day finishes the screen, and the day can no longer be read from the
        // database.
        assertNull(db.READ.getProgramDayById(armDay.getId()));
    }
}
