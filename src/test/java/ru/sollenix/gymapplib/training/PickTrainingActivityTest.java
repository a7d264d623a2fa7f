/*
 * Robolectric tests of PickTrainingActivity reached the way a user reaches it: from yesterday's
 * day history, whose FAB entry starts the picker with the date as a long extra. setUp keeps that
 * date and the activity's expandable list, and the tests click program groups and days through
 * click, tick a day's group check box through groupCheck, and read back every logged training with
 * SQL through trainings. One test logs a day of a catalog program and checks the result, the
 * title, the enter action and the stored rows; the other checks a locked program and the back
 * button.
 */
package ru.sollenix.gymapplib.training;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ExpandableListView;

import org.apache.commons.lang3.time.DateUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import ru.sollenix.gymapp.TestSupport;
import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.history.TrainingDayHistoryActivity;
import ru.sollenix.gymapplib.pro.AboutProDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A past training logged for a date from a program day's exercises. */
@RunWith(RobolectricTestRunner.class)
public class PickTrainingActivityTest {

    private DBHelper db;
    private long date;
    private PickTrainingActivity activity;
    private ExpandableListView list;

    @Before
    public void setUp() {
        // The new database starts with no trainings, so trainings() lists only what a test logs.
        db = TestSupport.freshDb();
        // the day history of a past date: its FAB menu's "training" entry
        Date yesterday = DateUtils.addDays(DateUtils.truncate(new Date(), Calendar.DATE), -1);
        // History type 0 with yesterday's date opens the day history whose FAB starts the picker.
        TrainingDayHistoryActivity history = TestSupport.start(TrainingDayHistoryActivity.class,
                new Intent().putExtra("history_type", 0).putExtra("date", yesterday));
        history.findViewById(R.id.fab_training).performClick();
        Intent pick = shadowOf(history).getNextStartedActivity();
        // Reads the date the picker receives, 0 if the extra were missing.
        date = pick.getLongExtra(PickTrainingActivity.TRAINING_DATE, 0);
        // Truncated to the day it must equal yesterday, so any time of day added by the history
        // screen is allowed.
        assertEquals(yesterday, DateUtils.truncate(new Date(date), Calendar.DATE));
        activity = TestSupport.start(PickTrainingActivity.class, pick);
        list = activity.expListView;
    }

    @Test
    public void logsTheCheckedDayOfACatalogProgramOnTheDate() {
        // Group 2 child 0 opens that program's days; the enter action stays hidden until an
        // exercise is checked.
        click(2, 0); // Beginner: "Beginner full body"
        assertEquals("Beginner full body", activity.getTitle().toString());
        assertFalse(activity.menu.findItem(R.id.action_enter).isVisible());

        groupCheck(0).performClick(); // every exercise of "Workout A"
        assertTrue(activity.menu.findItem(R.id.action_enter).isVisible());
        // Entering logs the training, returns RESULT_OK and finishes the picker.
        shadowOf(activity).clickMenuItem(R.id.action_enter);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        // One training named after the day, created at exactly the passed date, with 4 exercises.
        assertEquals(List.of("Workout A " + date + " 4"), trainings());
        // logged as finished, so no later set closes and deletes it as an open training
        assertEquals(1, DatabaseUtils.longForQuery(db.getReadableDatabase(), "select is_final_status from trainings", null));
    }

    @Test
    public void lockedCatalogProgramsOfferProAndBackReturnsToThePrograms() {
        // Picking a locked program shows the AboutProDialog instead of its days.
        click(3, 0); // Strength: locked for the free app
        assertTrue(aboutProShown());

        // The app's own program shows exercises through the pick-exercises adapter.
        click(0, 0); // the app's own program
        assertTrue(list.getExpandableListAdapter() instanceof ru.sollenix.gymapplib.customview.itemadapter.PickExercisesExpandableListAdapter);
        // Back from the exercise list returns to the programs without finishing, and nothing is
        // logged.
        activity.onBackPressed();
        TestSupport.idle();
        assertFalse(activity.isFinishing());
        assertEquals(List.of(), trainings());
    }

    private void click(int group, int child) {
        // The group must be expanded before its child has a flat list position.
        list.expandGroup(group);
        TestSupport.idle();
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
        // ListView holds only visible rows, so the view index is the flat position minus the first
        // visible one.
        list.performItemClick(list.getChildAt(flat - list.getFirstVisiblePosition()), flat, child);
        TestSupport.idle();
    }

    private View groupCheck(int group) {
        // Same flat-to-visible conversion for a group header row, whose check view ticks all its
        // exercises.
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group));
        return list.getChildAt(flat - list.getFirstVisiblePosition()).findViewById(R.id.check);
    }

    /** Each logged training: its name, date and number of exercises. */
    private List<String> trainings() {
        List<String> out = new ArrayList<>();
        // A left join keeps a training with no exercises, counted as 0; rows come out as name,
        // create time, exercise count.
        Cursor c = db.getReadableDatabase().rawQuery("select t.day_name, t.create_time, count(e.id) from trainings t"
                + " left join training_to_exercises e on e.training_id = t.id group by t.id", null);
        while (c.moveToNext()) {
            out.add(c.getString(0) + " " + c.getLong(1) + " " + c.getInt(2));
        }
        c.close();
        return out;
    }

    private boolean aboutProShown() {
        // The dialog is detected by its fragment in the support fragment manager.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof AboutProDialog) {
                return true;
            }
        }
        return false;
    }
}
