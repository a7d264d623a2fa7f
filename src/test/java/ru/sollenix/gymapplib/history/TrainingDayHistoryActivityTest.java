/*
 * Robolectric tests that seed today with one training, one exercise on it with the comment "easy",
 * and two sets, then open the day history screen with the same "history_type" and "date" extras
 * the calendar sends. The tests drive the pager, the cards' popup actions, the dialogs and the
 * floating buttons, then check both the page and the database. The fields set in logTraining are
 * shared by every test, and the helpers chain together: open, then shownPage and exerciseMore to
 * reach a button, chooseAction to pick a popup entry, latestMaterialDialog and press to confirm.
 * Each UI step is followed by TestSupport.idle so that queued work settles before anything is
 * asserted.
 */
package ru.sollenix.gymapplib.history;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.apache.commons.lang3.time.DateUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import ru.sollenix.gymapp.TestSupport;
import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.entity.Exercise;
import ru.sollenix.gymapplib.db.entity.TrainingExSet;
import ru.sollenix.gymapplib.db.entity.TrainingToExercise;
import ru.sollenix.gymapplib.excercise.AddExerciseActivity;
import ru.sollenix.gymapplib.training.PickTrainingActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A day's history opened as the calendar opens it; the items' actions and the FAB menu. */
@RunWith(RobolectricTestRunner.class)
public class TrainingDayHistoryActivityTest {

    /**
     * Replaced by a fresh database before every test, so changes made by one test never reach
     * another.
     */
    private DBHelper db;
    /**
     * Midnight of the current day; it is both the "date" extra and the start of the [today, today
     * + 1 day) window the queries below use.
     */
    private Date today;
    private long trainingId;
    /**
     * The link between the seeded training and its exercise; the tests edit its comment and sets
     * and delete it.
     */
    private TrainingToExercise tte;
    /**
     * The exercise name with only its first letter upper-cased, e.g. "bench press" becomes "Bench
     * press", the form the tests look for among the page texts.
     */
    private String exerciseName;

    @Before
    public void logTraining() {
        db = TestSupport.freshDb();
        // Truncating to the day makes the extra equal the date a page reports, so addDays(today,
        // -1) compares exactly with the previous page's date.
        today = DateUtils.truncate(new Date(), Calendar.DATE);
        Exercise exercise = db.READ.getAllExercises().get(0);
        exerciseName = exercise.getName().substring(0, 1).toUpperCase() + exercise.getName().substring(1);
        // At 10:00 the training falls well inside today, clear of either midnight boundary.
        long time = DateUtils.addHours(today, 10).getTime();
        trainingId = db.WRITE.insertTraining(0L, 0L, time, "Legs", 1L);
        // The comment "easy" is what showsTheDay later finds on the page, and what the comment
        // edit replaces with "heavy".
        tte = db.WRITE.insertTrainingToExercise(new TrainingToExercise(null, exercise.getId(), trainingId, 0L, false, "easy", null));
        // Two sets, 50 x 10 and 60 x 8; the sets test edits the second and deletes the first,
        // leaving a single set of 65.
        db.WRITE.insertTrainingExSet(new TrainingExSet(null, tte.getId(), time, 50d, 10d));
        db.WRITE.insertTrainingExSet(new TrainingExSet(null, tte.getId(), time, 60d, 8d));
    }

    private Intent dayIntent() {
        Intent intent = new Intent(TestSupport.app(), TrainingDayHistoryActivity.class);
        intent.putExtra("history_type", 0);
        intent.putExtra("date", today);
        return intent;
    }

    private TrainingDayHistoryActivity open() {
        // Opens the screen on today's page.
        return TestSupport.start(TrainingDayHistoryActivity.class, dayIntent());
    }

    /** The page the pager shows (the one it made visible to the user). */
    private static HistoryPage shown(TrainingDayHistoryActivity activity) {
        // The pager keeps neighbouring pages alive as fragments, so only the one with the
        // user-visible hint is the page on screen.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof HistoryPage && fragment.getUserVisibleHint()) {
                return (HistoryPage) fragment;
            }
        }
        // Fails the test rather than returning null when no page is visible.
        throw new AssertionError("no page shown");
    }

    private static View shownPage(TrainingDayHistoryActivity activity) {
        return shown(activity).getView();
    }

    /** Opens the popup of a card's "more" button and clicks the entry with that text. */
    private static void chooseAction(View moreButton, int textRes) {
        moreButton.performClick();
        // The popup window that the click just opened is the latest one the application shadow
        // recorded.
        View rows = shadowOf(TestSupport.app()).getLatestPopupWindow().getContentView();
        // Entries are compared in upper case, the form the popup rows hold, so the resource text
        // is upper-cased before matching.
        String text = moreButton.getContext().getString(textRes).toUpperCase();
        for (View row : rows.getTouchables()) {
            if (((TextView) row).getText().toString().equals(text)) {
                row.performClick();
                // Lets the dialog that the action opens appear before the caller looks it up.
                TestSupport.idle();
                return;
            }
        }
        // An entry that is missing fails at once with its text in the message.
        throw new AssertionError("no action " + text);
    }

    private static View exerciseMore(TrainingDayHistoryActivity activity) {
        // Searching inside training_exercises picks the exercise card's more button and not
        // another more_button elsewhere on the page.
        return shownPage(activity).findViewById(R.id.training_exercises).findViewById(R.id.more_button);
    }

    private static MaterialDialog latestMaterialDialog() {
        // The cast holds only when the newest dialog is a MaterialDialog.
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private static void press(MaterialDialog dialog) {
        // Confirms the dialog, then idles so the database write and the page refresh finish.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        TestSupport.idle();
    }

    private static int shownItems(TrainingDayHistoryActivity activity) {
        // The number of rows in the page's RecyclerView.
        return ((RecyclerView) shownPage(activity).findViewById(R.id.main_content)).getAdapter().getItemCount();
    }

    @Test
    public void showsTheDayAndSwipesToThePreviousDate() {
        TrainingDayHistoryActivity activity = open();
        List<String> texts = TestSupport.texts(shownPage(activity));
        assertTrue(texts.toString(), texts.contains(exerciseName));
        assertTrue(texts.toString(), texts.contains("easy"));

        ViewPager pager = activity.findViewById(R.id.history_pager);
        // One page back shows the previous date.
        pager.setCurrentItem(pager.getCurrentItem() - 1);
        TestSupport.idle();
        assertEquals(DateUtils.addDays(today, -1), shown(activity).getDate());
        // Nothing is seeded on the previous day, so its page has no rows.
        assertEquals(0, shownItems(activity));
    }

    @Test
    public void editsTheCommentChangesASetAndDeletesOne() {
        TrainingDayHistoryActivity activity = open();
        chooseAction(exerciseMore(activity), R.string.change_comment);
        MaterialDialog commentDialog = latestMaterialDialog();
        ((EditText) commentDialog.getCustomView()).setText("heavy");
        press(commentDialog);
        // The new comment must reach the database as well as the page.
        assertEquals("heavy", db.READ.getTrainingToExercisesById(tte.getId()).getComment());
        assertTrue(TestSupport.texts(shownPage(activity)).contains("heavy"));
        // a measure added on the previous date stays off this date's page
        int items = shownItems(activity);
        ViewPager pager = activity.findViewById(R.id.history_pager);
        pager.setCurrentItem(pager.getCurrentItem() - 1);
        TestSupport.idle();
        activity.findViewById(R.id.fab_measure).performClick();
        TestSupport.idle();
        // Accepting the measure dialog unchanged stores one value on the previous date, giving
        // that page exactly one row.
        press(latestMaterialDialog());
        assertEquals(1, shownItems(activity));
        pager.setCurrentItem(pager.getCurrentItem() + 1);
        TestSupport.idle();
        // Back on today's page, the row count is the same as before.
        assertEquals(items, shownItems(activity));

        chooseAction(exerciseMore(activity), R.string.edit_sets);
        Dialog setsDialog = ShadowDialog.getLatestDialog();
        ListView sets = setsDialog.findViewById(R.id.list_view);
        ((EditText) sets.getAdapter().getView(1, null, sets).findViewById(R.id.first_value)).setText("65");
        sets.getAdapter().getView(0, null, sets).findViewById(R.id.delete_btn).performClick();
        // The sets reach the database only when OK is pressed.
        setsDialog.findViewById(R.id.ok_btn).performClick();
        TestSupport.idle();
        List<TrainingExSet> left = db.READ.getTrainingToExercisesById(tte.getId()).getTrainingSets();
        assertEquals(1, left.size());
        // The single set left is the edited one, with value 65.
        assertEquals(65d, left.get(0).getValue1(), 0);
    }

    @Test
    public void deletesTheExerciseThenTheTraining() {
        TrainingDayHistoryActivity activity = open();
        chooseAction(exerciseMore(activity), R.string.remove_1);
        press(latestMaterialDialog());
        assertNull(db.READ.getTrainingToExercisesById(tte.getId()));
        assertFalse(TestSupport.texts(shownPage(activity)).contains(exerciseName));

        // With the exercise card gone, the first more_button on the page is the one used to remove
        // the training itself.
        chooseAction(shownPage(activity).findViewById(R.id.more_button), R.string.remove_1);
        press(latestMaterialDialog());
        assertNull(db.READ.getTrainingById(trainingId));
        // Without its training the day has no rows left.
        assertEquals(0, shownItems(activity));
    }

    @Test
    public void fabMenuAddsToTheShownDay() {
        TrainingDayHistoryActivity activity = open();
        long dayStart = today.getTime();
        // Additions must land in [dayStart, dayEnd), today's midnight up to the next one.
        long dayEnd = DateUtils.addDays(today, 1).getTime();

        activity.findViewById(R.id.fab_measure).performClick();
        TestSupport.idle();
        press(latestMaterialDialog());
        // One measurement value is stored inside today.
        assertEquals(1, db.READ.getBodyParamValuesByPeriod(dayStart, dayEnd, false).size());

        activity.findViewById(R.id.fab_nutrition).performClick();
        TestSupport.idle();
        press(latestMaterialDialog());
        assertEquals(1, db.READ.getSportFoodValuesInInterval(dayStart, dayEnd).size());
        // Three rows: the seeded training, the measure and the nutrition entry just added.
        assertEquals(3, shownItems(activity));

        activity.findViewById(R.id.fab_training).performClick();
        // The training button starts PickTrainingActivity rather than opening a dialog.
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(PickTrainingActivity.class.getName(), pick.getComponent().getClassName());
        long trainingDate = pick.getLongExtra(PickTrainingActivity.TRAINING_DATE, 0);
        // The date handed to the picker lies inside the shown day.
        assertTrue(trainingDate >= dayStart && trainingDate < dayEnd);

        activity.findViewById(R.id.fab_inner_training).performClick();
        Intent addExercise = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddExerciseActivity.class.getName(), addExercise.getComponent().getClassName());
        // The "training_idd" extra names a training that already exists in the database before any
        // exercise is picked.
        long innerId = addExercise.getLongExtra("training_idd", 0);
        assertNotNull(db.READ.getTrainingById(innerId));
        // Leaving the exercise list without adding one takes the empty workout away again.
        shadowOf(activity).receiveResult(addExercise, Activity.RESULT_CANCELED, null);
        TestSupport.idle();
        assertNull(db.READ.getTrainingById(innerId));
    }

    @Test
    public void leavingTheAppWithADialogOpenClosesIt() {
        // Built through a controller so the lifecycle can be stepped by hand below.
        ActivityController<TrainingDayHistoryActivity> controller = Robolectric.buildActivity(TrainingDayHistoryActivity.class, dayIntent()).setup();
        TestSupport.idle();
        controller.get().findViewById(R.id.fab_measure).performClick();
        TestSupport.idle();
        // Pausing, stopping and saving state is what sending the app to the background does while
        // the measure dialog is open.
        controller.pause().stop().saveInstanceState(new Bundle());
        TestSupport.idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void searchingExercisesToAddLeavesOutTheLoggedOne() {
        // AddExerciseActivity is opened directly with the seeded training's id in "training_idd".
        Intent intent = new Intent();
        intent.putExtra("tr_id", 0L);
        intent.putExtra("training_idd", trainingId);
        AddExerciseActivity add = TestSupport.start(AddExerciseActivity.class, intent);
        ((SearchView) add.findViewById(R.id.search_view)).setQuery(exerciseName, true);
        TestSupport.idle();

        ExpandableListAdapter catalogs = ((ExpandableListView) add.findViewById(R.id.exercise_list)).getExpandableListAdapter();
        // Every child of every group is checked, so the logged exercise may appear in none of the
        // catalogs.
        for (int group = 0; group < catalogs.getGroupCount(); group++) {
            for (int child = 0; child < catalogs.getChildrenCount(group); child++) {
                assertFalse(tte.getExerciseId().equals(((Exercise) catalogs.getChild(group, child)).getId()));
            }
        }
    }
}
