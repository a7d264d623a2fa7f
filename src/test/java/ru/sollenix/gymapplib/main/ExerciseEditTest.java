/*
 * Exercises the catalog's per-row tools popup on a fresh database: renaming a preset exercise in a
 * dialog, editing an own exercise in the wizard, editing equipment maximums, refusing a time
 * measure with no unit, which actions are offered, and deleting an own exercise together with its
 * logged training. The helpers chain together: openTools clicks a row's tools icon and returns the
 * popup rows, chooseAction clicks the row whose text matches a string resource, and find reads the
 * catalog adapter to check the outcome. Every UI step is followed by an idle of the main looper,
 * so posted work has run before anything is read.
 */
package ru.sollenix.gymapplib.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import ru.sollenix.gymapp.TestSupport;
import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.customview.MultiSelectionSpinner;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.entity.Exercise;
import ru.sollenix.gymapplib.db.entity.TrainingExSet;
import ru.sollenix.gymapplib.db.entity.TrainingToExercise;
import ru.sollenix.gymapplib.excercise.wizard.ui.AddExerciseWizardActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Rename a preset exercise, edit an own one in the wizard, its equipment max/step, delete it with its statistics. */
@RunWith(RobolectricTestRunner.class)
public class ExerciseEditTest {
    /**
     * Set up anew before each test: the helper over the fresh database, the started catalog screen
     * and its list.
     */
    private DBHelper db;
    private ExerciseMainActivity activity;
    private ExpandableListView list;

    @Before
    public void setUp() {
        db = TestSupport.freshDb();
        activity = TestSupport.start(ExerciseMainActivity.class);
        list = activity.findViewById(R.id.exercise_list);
    }

    @Test
    public void renamesPresetInDialogAndOwnExerciseInWizard() {
        // Renaming a preset exercise happens in a MaterialDialog with a name field rather than in
        // the wizard.
        chooseAction("Push-up", R.string.edit);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.getCustomView().findViewById(R.id.name_edit)).setText("Wide push-up");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        TestSupport.idle();
        // find reads the adapter, so this also proves the list was refreshed after the dialog
        // saved.
        assertNotNull(find("Wide push-up"));

        createOwnExercise("Hammer curl");
        chooseAction("Hammer curl", R.string.edit);
        // Editing an own exercise starts the wizard instead of a dialog.
        Intent edit = shadowOf(activity).getNextStartedActivity();
        AddExerciseWizardActivity wizard = TestSupport.start(AddExerciseWizardActivity.class, new Intent(edit));
        ((TextView) wizard.findViewById(R.id.et_ex_name)).setText("Cross hammer curl");
        saveFromLastStep(wizard);
        // The original intent is handed back so the pending request matches and the catalog
        // reloads.
        shadowOf(activity).receiveResult(edit, Activity.RESULT_OK, null);
        TestSupport.idle();
        assertNotNull(find("Cross hammer curl"));
        // The rename replaces the old name rather than adding an entry next to it.
        assertNull(find("Hammer curl"));
        // The own exercise was created with Isolation mechanics, and editing only the name must
        // leave that untouched.
        assertEquals("the wizard keeps its kind", "Isolation", find("Cross hammer curl").getMechanics());
    }

    @Test
    public void editsEquipmentMaxAndRejectsZero() {
        chooseAction("Barbell bench press", R.string.edit_equipment);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText max = dialog.findViewById(R.id.first_max);
        // No confirm button is pressed: the maximum is written to the database as the text
        // changes, which is why the next lines read it back at once.
        max.setText("250");
        long id = find("Barbell bench press").getId();
        assertEquals(250, db.READ.getMeasuresInExercise(id).get(0).getMax().intValue());

        max.setText("0");
        // A zero maximum puts the mistake error on the TextInputLayout, two parents above the
        // EditText, and the stored 250 stays in place.
        assertEquals(activity.getString(R.string.mistake), ((TextInputLayout) max.getParent().getParent()).getError().toString());
        assertEquals(250, db.READ.getMeasuresInExercise(id).get(0).getMax().intValue());
    }

    @Test
    public void aTimeMeasureWithNoUnitLeftIsRefusedAndTheDialogCanOpenAgain() {
        chooseAction("Running", R.string.edit);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        MultiSelectionSpinner units = dialog.getCustomView().findViewById(R.id.time_spinner);
        // Every selected time unit is deselected through the spinner's click handler, leaving the
        // measure with no unit.
        for (int unit : units.getSelectedIndicies()) {
            units.onClick(null, unit, false);
        }
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        TestSupport.idle();
        // The dialog still showing after the positive button means the save was refused.
        assertTrue(dialog.isShowing());

        dialog.dismiss();
        chooseAction("Running", R.string.edit);
        // After dismissing, the same action must be able to open the dialog again.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void cardioToolsHaveNoGraph() {
        // The graph action is offered for the barbell exercise but not for the cardio one.
        assertTrue(actionsOf("Barbell bench press").contains(activity.getString(R.string.graph)));
        assertFalse(actionsOf("Running").contains(activity.getString(R.string.graph)));
    }

    @Test
    public void deletesOwnExerciseWithItsStatistics() {
        createOwnExercise("Hammer curl");
        // A training with one exercise link and one set gives the own exercise statistics that
        // deleting it must also remove.
        Long training = db.WRITE.insertTraining(null, 0L, System.currentTimeMillis(), "Arms", 1L);
        TrainingToExercise tte = db.WRITE.insertTrainingToExercise(new TrainingToExercise(null, find("Hammer curl").getId(), training, 0L, true, null, null));
        db.WRITE.insertTrainingExSet(new TrainingExSet(null, tte.getId(), System.currentTimeMillis(), 20.0, 10.0));
        chooseAction("Hammer curl", R.string.delete_1);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The confirmation text names the exercise being deleted.
        assertTrue(dialog.getContentView().getText().toString().contains("Hammer curl"));
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        TestSupport.idle();
        assertNull(find("Hammer curl"));
        // Both queries span the whole time range, so any leftover set or exercise type would make
        // them non-empty.
        assertTrue("the day history", db.READ.getTrainingStampInIntervalWithTrainingSet(0L, Long.MAX_VALUE).isEmpty());
        assertTrue("the calendar", db.READ.getExerciseTypeInInterval(0L, Long.MAX_VALUE).isEmpty());

        // Creating the same name again succeeds only if the deleted row no longer occupies it.
        createOwnExercise("Hammer curl"); // the name is free again
        assertNotNull(find("Hammer curl"));
    }

    /** FAB -> wizard with just a name -> back to the refreshed catalog. */
    private void createOwnExercise(String name) {
        activity.findViewById(R.id.fab).performClick();
        Intent create = shadowOf(activity).getNextStartedActivity();
        AddExerciseWizardActivity wizard = TestSupport.start(AddExerciseWizardActivity.class, new Intent(create));
        ((TextView) wizard.findViewById(R.id.et_ex_name)).setText(name);
        ((ViewPager) wizard.findViewById(R.id.pager)).setCurrentItem(2);
        TestSupport.idle();
        ((Spinner) wizard.findViewById(R.id.spinner_mechanics)).setSelection(1); // isolation
        saveFromLastStep(wizard);
        shadowOf(activity).receiveResult(create, Activity.RESULT_OK, null);
        TestSupport.idle();
    }

    private static void saveFromLastStep(AddExerciseWizardActivity wizard) {
        ((ViewPager) wizard.findViewById(R.id.pager)).setCurrentItem(3);
        TestSupport.idle();
        wizard.findViewById(R.id.next_button).performClick();
        TestSupport.idle();
    }

    /** Taps the tools icon of the exercise's row: the popup's rows. */
    private ViewGroup openTools(String exercise) {
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                if (((Exercise) adapter.getChild(g, c)).getLocalisedName().equals(exercise)) {
                    // getChildView with a null convertView inflates a fresh row just to click its
                    // icon; there is no early exit, so if several rows matched, each would be
                    // clicked and the latest popup would win.
                    adapter.getChildView(g, c, false, null, list).findViewById(R.id.ex_tools).performClick();
                }
            }
        }
        // The popup is looked up as the application's latest one, so if no row matched, an older
        // popup or none is returned.
        PopupWindow popup = shadowOf(TestSupport.app()).getLatestPopupWindow();
        return (ViewGroup) popup.getContentView();
    }

    private List<String> actionsOf(String exercise) {
        ViewGroup rows = openTools(exercise);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Each popup row is expected to be a TextView whose text is the action title.
            titles.add(((TextView) rows.getChildAt(i)).getText().toString());
        }
        return titles;
    }

    /** Picks the action from the popup of the exercise's tools icon. */
    private void chooseAction(String exercise, int action) {
        ViewGroup rows = openTools(exercise);
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Rows are matched on the localised text of the action resource, not on an id.
            if (((TextView) rows.getChildAt(i)).getText().toString().equals(activity.getString(action))) {
                rows.getChildAt(i).performClick();
            }
        }
        // Idling lets the click's dialog or started activity be posted before the caller reads it.
        TestSupport.idle();
    }

    private Exercise find(String name) {
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                Exercise exercise = (Exercise) adapter.getChild(g, c);
                // Returns the first exercise with that localised name in any group, or null after
                // scanning them all.
                if (exercise.getLocalisedName().equals(name)) return exercise;
            }
        }
        return null;
    }
}
