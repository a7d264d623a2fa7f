/*
 * Tests the sport food screen on a fresh database: setting the daily kcal and protein targets,
 * adding entries through wheel dialogs, copying an entry, and refusing an empty wheel maximum. The
 * helpers follow one sequence: a click opens a dialog fragment, dialog fetches the newest fragment
 * after idling, and press clicks its positive button and idles again. The totals are read from the
 * two circular progress bars, whose maximums are the daily targets and whose values are today's
 * sums.
 */
package ru.sollenix.gymapplib.main;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.melnykov.fab.FloatingActionButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import ru.sollenix.gymapp.TestSupport;
import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.entity.SportFood;
import ru.sollenix.gymapplib.dialog.CurrentDateSportFoodFragmentDialog;
import ru.sollenix.gymapplib.food.CircularProgressBar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Today's kcal and protein against the daily targets; add an entry or copy one. */
@RunWith(RobolectricTestRunner.class)
public class SportFoodActivityTest {

    /**
     * Replaced before each test with a fresh database and a newly started screen.
     */
    private DBHelper db;
    private SportFoodActivity activity;

    @Before
    public void start() {
        db = TestSupport.freshDb();
        activity = TestSupport.start(SportFoodActivity.class);
    }

    @Test
    public void setsDailyTargetsAndShowsTodaysTotalsAgainstThem() {
        activity.findViewById(R.id.edit_daily_consumption).performClick();
        DialogFragment targets = dialog();
        ((EditText) targets.getDialog().findViewById(R.id.first_name_edit)).setText("2000");
        ((EditText) targets.getDialog().findViewById(R.id.second_name_edit)).setText("150");
        press(targets);
        // The targets are stored on the SportFood record read by this master id.
        SportFood food = db.READ.getSportFoodByMasterId(1L);
        assertEquals(2000.0, food.getFirstValueDailyRate(), 0);
        assertEquals(150.0, food.getSecondValueDailyRate(), 0);

        addEntry(500.0, 30.0);
        CircularProgressBar kcal = activity.findViewById(R.id.circularProgressBarKcal);
        CircularProgressBar protein = activity.findViewById(R.id.circularProgressBarProtein);
        // After one entry of 500 kcal and 30 protein, each bar's maximum is its target and its
        // value is that entry.
        assertEquals(2000.0, kcal.getMaxValue(), 0);
        assertEquals(500.0, kcal.getValue(), 0);
        assertEquals(150.0, protein.getMaxValue(), 0);
        assertEquals(30.0, protein.getValue(), 0);
    }

    @Test
    public void addsTwoEntriesAndCopiesOne() {
        addEntry(500.0, 30.0);
        addEntry(700.0, 45.0);
        ViewGroup rows = activity.findViewById(R.id.list);
        assertEquals(2, rows.getChildCount());
        // The first row shows 700, so the newest entry is listed first and row 1 is the 500 one.
        assertEquals("700", ((TextView) rows.getChildAt(0).findViewById(R.id.value_left)).getText().toString());

        rows.getChildAt(1).performClick(); // copy the 500 kcal entry as a new one
        // Clicking an entry opens the entry dialog titled as a copy, prefilled from that entry.
        CurrentDateSportFoodFragmentDialog copy = (CurrentDateSportFoodFragmentDialog) dialog();
        assertEquals(activity.getString(R.string.copy_as_new_value), ((MaterialDialog) copy.getDialog()).getTitleView().getText().toString());
        press(copy);

        assertEquals(3, rows.getChildCount());
        assertEquals(3, db.READ.getAllSportFoodValues().size());
        // The totals add the copy as well: 500 + 700 + 500 = 1700 kcal and 30 + 45 + 30 = 105
        // protein.
        assertEquals(1700.0, ((CircularProgressBar) activity.findViewById(R.id.circularProgressBarKcal)).getValue(), 0);
        assertEquals(105.0, ((CircularProgressBar) activity.findViewById(R.id.circularProgressBarProtein)).getValue(), 0);

        activity.findViewById(R.id.scroll).scrollTo(0, 300); // the list scrolls down: the add button hides
        // Scrolling down by 300 pixels hides the add button.
        assertFalse(((FloatingActionButton) activity.findViewById(R.id.fab)).isVisible());
    }

    @Test
    public void refusesAnEmptyWheelMaximum() {
        activity.findViewById(R.id.edit_daily_consumption).performClick();
        DialogFragment targets = dialog();
        // This click opens the wheel settings of the first value, where max_edit is then cleared.
        targets.getDialog().findViewById(R.id.first_edit_type).performClick();
        ((EditText) targets.getDialog().findViewById(R.id.first_measures_layout).findViewById(R.id.max_edit)).setText("");
        ((EditText) targets.getDialog().findViewById(R.id.first_name_edit)).setText("2100");
        press(targets);

        // The empty maximum is refused with a toast naming the fault.
        assertEquals(activity.getString(R.string.value_cannot_be_empty), ShadowToast.getTextOfLatestToast());
        SportFood food = db.READ.getSportFoodByMasterId(1L);
        // The stored record keeps its earlier values: the wheel maximum is unchanged, and the rate
        // is 2600 rather than the typed 2100, so nothing from this dialog was saved.
        assertEquals(9950, food.getFirstValueMaxWheelValue().intValue());
        assertTrue("the dialog stays open for the fix", targets.getDialog().isShowing());
        assertEquals(2600.0, food.getFirstValueDailyRate(), 0);
    }

    /** FAB, the kcal and protein wheels, OK. */
    private void addEntry(double kcal, double protein) {
        activity.findViewById(R.id.fab).performClick();
        CurrentDateSportFoodFragmentDialog dialog = (CurrentDateSportFoodFragmentDialog) dialog();
        // Wheel 0 takes kcal and wheel 1 takes protein, in that order.
        dialog.getMeasureWheelsList().get(0).setValue(kcal);
        dialog.getMeasureWheelsList().get(1).setValue(protein);
        press(dialog);
    }

    private DialogFragment dialog() {
        TestSupport.idle();
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        // The dialog just shown is taken to be the last fragment added, which holds only because
        // idling first lets the transaction commit.
        return (DialogFragment) fragments.get(fragments.size() - 1);
    }

    private static void press(DialogFragment dialog) {
        ((MaterialDialog) dialog.getDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        TestSupport.idle();
    }
}
