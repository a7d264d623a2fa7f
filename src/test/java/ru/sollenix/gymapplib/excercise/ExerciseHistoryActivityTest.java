/*
 * Drives one exercise's history screen the way a user does and checks each change against the
 * database. The first test finds the bench press row in the catalog and opens its tools popup. It
 * then seeds one training with one set through WRITE, opens the history from that popup, and in
 * turn edits the sets, changes the comment and removes the session. The second test saves and
 * restores the screen while a remove confirmation is open, and checks that nothing is asked or
 * deleted. row and chooseAction read the first list row and click a popup entry by its text.
 */
package ru.sollenix.gymapplib.excercise;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import ru.sollenix.gymapp.TestSupport;
import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.entity.Exercise;
import ru.sollenix.gymapplib.db.entity.TrainingExSet;
import ru.sollenix.gymapplib.db.entity.TrainingToExercise;
import ru.sollenix.gymapplib.dialog.RemoveTrainingSetFragmentDialog;
import ru.sollenix.gymapplib.main.ExerciseMainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** One exercise's history, opened from the catalog: add, edit and delete sets, comment, remove. */
@RunWith(RobolectricTestRunner.class)
public class ExerciseHistoryActivityTest {

    @Test
    public void changesSetsCommentAndRemovesTheSession() {
        DBHelper db = TestSupport.freshDb();
        ExerciseMainActivity catalog = TestSupport.start(ExerciseMainActivity.class);
        android.widget.ExpandableListView list = catalog.findViewById(R.id.exercise_list);
        // The loop walks every group and child of the catalog adapter. For the matching exercise
        // it builds a fresh row view and clicks its tools button, which opens the popup that
        // chooseAction reads.
        long exId = -1;
        for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++) {
            for (int c = 0; c < list.getExpandableListAdapter().getChildrenCount(g); c++) {
                Exercise e = (Exercise) list.getExpandableListAdapter().getChild(g, c);
                if (e.getLocalisedName().equals("Barbell bench press")) {
                    exId = e.getId();
                    list.getExpandableListAdapter().getChildView(g, c, false, null, list).findViewById(R.id.ex_tools).performClick();
                }
            }
        }
        // These rows are written after the popup opens but before History is chosen, so the
        // history screen finds them when it loads.
        Long trainingId = db.WRITE.insertTraining(null, 0L, System.currentTimeMillis(), "Chest day", 1L);
        TrainingToExercise tte = db.WRITE.insertTrainingToExercise(new TrainingToExercise(null, exId, trainingId, 0L, true, null, null));
        db.WRITE.insertTrainingExSet(new TrainingExSet(null, tte.getId(), System.currentTimeMillis(), 60.0, 10.0));
        chooseAction(catalog.getString(R.string.history));
        // The catalog only records the intent. It is started here by hand so that
        // TestSupport.start can drain its loading tasks.
        Intent intent = shadowOf(catalog).getNextStartedActivity();
        ExerciseHistoryActivity history = TestSupport.start(ExerciseHistoryActivity.class, intent);
        ListView sessions = history.findViewById(R.id.listView);
        assertEquals(1, sessions.getAdapter().getCount());
        // The stored weight 60.0 is shown as 60 in the session row.
        assertTrue(TestSupport.texts(row(sessions)).contains("60"));

        // edit sets: add one (a copy of the last), change its weight, delete the first
        row(sessions).findViewById(R.id.more_btn).performClick();
        // Popup entries are matched on their exact text, and this one is shown in upper case, so
        // the resource string is upper-cased.
        chooseAction(history.getString(R.string.edit_sets).toUpperCase());
        Dialog sets = ShadowDialog.getLatestDialog();
        // Add copies the last set, which leaves two rows: index 0 is the original and index 1 is
        // the copy.
        sets.findViewById(R.id.add_btn).performClick();
        ListView setList = sets.findViewById(R.id.list_view);
        assertEquals(2, setList.getAdapter().getCount());
        ((EditText) setList.getAdapter().getView(1, null, setList).findViewById(R.id.first_value)).setText("62.5");
        // Row 1 gets weight 62.5 and row 0 is then deleted. After OK, the single stored set is the
        // edited copy: one set with value 62.5.
        setList.getAdapter().getView(0, null, setList).findViewById(R.id.delete_btn).performClick();
        sets.findViewById(R.id.ok_btn).performClick();
        // The sets are read back by the link row's id, so this checks the database and not just
        // the list.
        List<TrainingExSet> stored = db.READ.getTrainingToExercisesById(tte.getId()).getTrainingSets();
        assertEquals(1, stored.size());
        assertEquals(62.5, stored.get(0).getValue1(), 0.001);

        row(sessions).findViewById(R.id.more_btn).performClick();
        chooseAction(history.getString(R.string.change_comment).toUpperCase());
        MaterialDialog comment = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((EditText) comment.getCustomView()).setText("Felt strong");
        comment.getActionButton(DialogAction.POSITIVE).performClick();
        // row rebuilds the first row from the adapter, so the comment shows only if the adapter's
        // data was updated.
        assertTrue(TestSupport.texts(row(sessions)).contains("Felt strong"));

        row(sessions).findViewById(R.id.more_btn).performClick();
        chooseAction(history.getString(R.string.remove_1).toUpperCase());
        MaterialDialog remove = (MaterialDialog) ShadowDialog.getLatestDialog();
        remove.getActionButton(DialogAction.POSITIVE).performClick();
        // The removal finishes in background work, so the list and the database are checked only
        // after idle.
        TestSupport.idle();
        assertEquals(0, sessions.getAdapter().getCount());
        assertTrue(db.READ.getExerciseHistoryDesc(exId).isEmpty());
    }

    @Test
    public void aRemovalOpenWhenTheSystemEndsTheAppIsNotAskedAgain() {
        DBHelper db = TestSupport.freshDb();
        Exercise exercise = db.READ.getAllExercises().get(0);
        Long trainingId = db.WRITE.insertTraining(null, 0L, System.currentTimeMillis(), "Chest day", 1L);
        TrainingToExercise tte = db.WRITE.insertTrainingToExercise(new TrainingToExercise(null, exercise.getId(), trainingId, 0L, true, null, null));
        db.WRITE.insertTrainingExSet(new TrainingExSet(null, tte.getId(), System.currentTimeMillis(), 60.0, 10.0));
        // Only ex_id is passed, and the screen is built directly rather than through the catalog.
        Intent intent = new Intent(TestSupport.app(), ExerciseHistoryActivity.class).putExtra("ex_id", exercise.getId());
        ActivityController<ExerciseHistoryActivity> first = Robolectric.buildActivity(ExerciseHistoryActivity.class, intent).setup();
        TestSupport.idle();
        row((ListView) first.get().findViewById(R.id.listView)).findViewById(R.id.more_btn).performClick();
        chooseAction(first.get().getString(R.string.remove_1).toUpperCase());
        Bundle saved = new Bundle();
        // The screen is paused, stopped and then saved while the confirmation is open. The bundle
        // is all that the next instance receives.
        first.pause().stop().saveInstanceState(saved);

        // setup(saved) recreates the activity from that bundle.
        ExerciseHistoryActivity restored = Robolectric.buildActivity(ExerciseHistoryActivity.class, intent).setup(saved).get();
        TestSupport.idle();
        for (Fragment fragment : restored.getSupportFragmentManager().getFragments()) {
            assertFalse(fragment instanceof RemoveTrainingSetFragmentDialog); // it no longer knows what to remove
        }
        // The single session is still stored, so the open confirmation never ran.
        assertEquals(1, db.READ.getExerciseHistoryDesc(exercise.getId()).size());
    }

    /**
     * This always builds row 0 afresh with no recycled view. Callers see the current adapter data,
     * not the view on screen.
     */
    private static View row(ListView list) {
        ListAdapter adapter = list.getAdapter();
        return adapter.getView(0, null, list);
    }

    /**
     * Clicks each popup entry whose text equals title exactly, then idles so that the dialogs and
     * tasks the click starts can settle. If no entry matches, nothing is clicked. Every child of
     * the popup is cast to TextView.
     */
    private static void chooseAction(String title) {
        PopupWindow popup = shadowOf(TestSupport.app()).getLatestPopupWindow();
        ViewGroup rows = (ViewGroup) popup.getContentView();
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (((TextView) rows.getChildAt(i)).getText().toString().equals(title)) {
                rows.getChildAt(i).performClick();
            }
        }
        TestSupport.idle();
    }
}
