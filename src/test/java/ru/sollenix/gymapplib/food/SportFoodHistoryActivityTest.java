/*
 * Checks the nutrition history list. Entries are added, edited and deleted through
 * EditSportFoodFragmentDialog, and an open dialog is carried through two saved-state round trips.
 * The helpers share the activity field. add opens the add dialog, sets the calories and the time,
 * and confirms. dialog returns the last fragment after idling, press confirms a dialog and idles,
 * and kcal reads the left value of each row in screen order.
 */
package ru.sollenix.gymapplib.food;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.sollenix.gymapp.TestSupport;
import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.dialog.EditSportFoodFragmentDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The full nutrition history; add, edit and delete entries. */
@RunWith(RobolectricTestRunner.class)
public class SportFoodHistoryActivityTest {

    /**
     * Each test assigns this before using any helper, because add and dialog read its fragment
     * manager.
     */
    private SportFoodHistoryActivity activity;

    @Test
    public void addsEditsAndDeletesEntries() {
        DBHelper db = TestSupport.freshDb();
        activity = TestSupport.start(SportFoodHistoryActivity.class);
        ViewGroup rows = activity.findViewById(R.id.list);

        shadowOf(activity).clickMenuItem(R.id.action_edit); // shows each row's edit and delete buttons
        add(400.0);
        add(600.0);
        // The list is newest first, so the 600 entry, added second, heads it.
        assertEquals(Arrays.asList("600", "400"), kcal(rows));
        assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.action_edit).getVisibility());

        rows.getChildAt(1).findViewById(R.id.action_edit).performClick();
        EditSportFoodFragmentDialog edit = (EditSportFoodFragmentDialog) dialog();
        // The first wheel holds the calories, so the 400 entry on row 1 becomes 450.
        edit.getMeasureWheelsList().get(0).setValue(450.0);
        press(edit);
        assertEquals(Arrays.asList("600", "450"), kcal(rows));

        rows.getChildAt(0).findViewById(R.id.action_remove).performClick();
        // After confirmation, deleting row 0, the 600 entry, leaves 450 on screen and one stored
        // value.
        press(dialog());
        assertEquals(Arrays.asList("450"), kcal(rows));
        assertEquals(1, db.READ.getAllSportFoodValues().size());
    }

    @Test
    public void anEntryOpenWhenTheSystemEndsTheAppIsSavedOnceWhenItComesBack() {
        DBHelper db = TestSupport.freshDb();
        ActivityController<SportFoodHistoryActivity> first = Robolectric.buildActivity(SportFoodHistoryActivity.class).setup();
        shadowOf(first.get()).clickMenuItem(R.id.action_add);
        TestSupport.idle();
        Bundle saved = new Bundle();
        // This state is saved while the add dialog is open.
        first.pause().stop().saveInstanceState(saved);
        // back once, then ended again with the entry still open
        ActivityController<SportFoodHistoryActivity> second = Robolectric.buildActivity(SportFoodHistoryActivity.class).setup(saved);
        TestSupport.idle();
        Bundle savedAgain = new Bundle();
        // The second instance is saved with the restored dialog still open, and is then destroyed.
        second.pause().stop().saveInstanceState(savedAgain);
        second.destroy();
        TestSupport.idle();

        activity = Robolectric.buildActivity(SportFoodHistoryActivity.class).setup(savedAgain).get();
        TestSupport.idle();
        // This stays null if no edit dialog was restored, and in that case the next line fails the
        // test.
        EditSportFoodFragmentDialog dialog = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof EditSportFoodFragmentDialog) {
                dialog = (EditSportFoodFragmentDialog) fragment;
            }
        }
        dialog.getMeasureWheelsList().get(0).setValue(300.0);
        press(dialog);
        // There is one stored value after OK, so the dialog that went through two restores saves
        // only once.
        assertEquals(1, db.READ.getAllSportFoodValues().size());
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            assertFalse(fragment instanceof DialogFragment); // closed for good, no copy shown again
        }
    }

    private void add(double kcal) {
        shadowOf(activity).clickMenuItem(R.id.action_add);
        EditSportFoodFragmentDialog dialog = (EditSportFoodFragmentDialog) dialog();
        dialog.getMeasureWheelsList().get(0).setValue(kcal);
        dialog.getDayAndTimeWheels().setValue(System.currentTimeMillis()); // it starts on the last entry's date
        press(dialog);
    }

    private DialogFragment dialog() {
        TestSupport.idle();
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        // The last fragment in the manager's list is taken as the newest dialog.
        return (DialogFragment) fragments.get(fragments.size() - 1);
    }

    private static void press(DialogFragment dialog) {
        ((MaterialDialog) dialog.getDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        TestSupport.idle();
    }

    private static List<String> kcal(ViewGroup rows) {
        List<String> values = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            // value_left holds each row's calories text, so the values come back in screen order.
            values.add(((TextView) rows.getChildAt(i).findViewById(R.id.value_left)).getText().toString());
        }
        return values;
    }
}
