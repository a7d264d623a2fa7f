/*
 * Robolectric tests for one measurement's history list: values seeded straight into the database
 * are shown oldest first, and the add menu item, the rows' popup actions and the dialog fragments
 * they open must change the list and the database together. A second test opens the history of a
 * measurement id that does not exist and expects the screen to finish. The helpers rowAction,
 * dialog and press are used in that order for each change, and values reads the rows currently
 * laid out in the list.
 */
package ru.sollenix.gymapplib.main;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.sollenix.gymapp.TestSupport;
import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.dialog.EditBodyParamFragmentDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A measurement's history; add, edit and delete values. */
@RunWith(RobolectricTestRunner.class)
public class BodyParamHistoryActivityTest {

    @Test
    public void addsEditsAndDeletesValues() {
        DBHelper db = TestSupport.freshDb();
        long now = System.currentTimeMillis();
        // Two values one and two days back (86400000 ms is one day), listed oldest first as 84.0
        // then 83.0.
        db.WRITE.replaceBodyParamValue(null, 1L, now - 2 * 86400000L, 84.0, 0L, 0L, null);
        db.WRITE.replaceBodyParamValue(null, 1L, now - 86400000L, 83.0, 0L, 0L, null);
        BodyParamHistoryActivity activity = TestSupport.start(BodyParamHistoryActivity.class,
                new Intent().putExtra("body_param_id", 1L));
        ListView list = activity.findViewById(R.id.listView);
        assertEquals(Arrays.asList("84.0", "83.0"), values(list));

        shadowOf(activity).clickMenuItem(R.id.action_add);
        // The newest fragment is the add dialog the menu item just opened.
        EditBodyParamFragmentDialog add = (EditBodyParamFragmentDialog) dialog(activity);
        add.getMeasureWheels().setValue(82.5);
        add.getDayAndTimeWheels().setValue(now); // it starts on the last value's date
        // OK on the dialog saves the value.
        press(add);
        // Dated now, 82.5 is the newest value and goes to the end of the list.
        assertEquals(Arrays.asList("84.0", "83.0", "82.5"), values(list));

        // Row 1 is the 83.0 value; editing it to 83.4 keeps its place.
        rowAction(list, 1, activity.getString(R.string.edit).toUpperCase());
        EditBodyParamFragmentDialog edit = (EditBodyParamFragmentDialog) dialog(activity);
        edit.getMeasureWheels().setValue(83.4);
        press(edit);
        assertEquals(Arrays.asList("84.0", "83.4", "82.5"), values(list));

        // Row 0 is the oldest value, 84.0; removing it asks for confirmation, which the next line
        // accepts.
        rowAction(list, 0, activity.getString(R.string.remove_1).toUpperCase());
        press(dialog(activity));
        assertEquals(Arrays.asList("83.4", "82.5"), values(list));
        // The database holds the same two values the list shows.
        assertEquals(2, db.READ.getBodyValuesById(1L).size());
    }

    @Test
    public void aMeasurementThatIsGoneClosesItsHistory() {
        TestSupport.freshDb();
        BodyParamHistoryActivity activity = TestSupport.start(BodyParamHistoryActivity.class,
                new Intent().putExtra("body_param_id", 999L));
        assertTrue(activity.isFinishing());
    }

    private static void rowAction(ListView list, int row, String action) {
        // Clicks every popup child whose text equals the action, then idles so the dialog or
        // change it starts takes effect.
        list.getChildAt(row).findViewById(R.id.more_btn).performClick();
        ViewGroup popup = (ViewGroup) shadowOf(TestSupport.app()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < popup.getChildCount(); i++) {
            if (((TextView) popup.getChildAt(i)).getText().toString().equals(action)) {
                popup.getChildAt(i).performClick();
            }
        }
        TestSupport.idle();
    }

    private static DialogFragment dialog(BodyParamHistoryActivity activity) {
        TestSupport.idle();
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        // The last fragment in the manager is taken as the dialog most recently shown.
        return (DialogFragment) fragments.get(fragments.size() - 1);
    }

    private static void press(DialogFragment dialog) {
        ((MaterialDialog) dialog.getDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Lets the save and the list refresh finish.
        TestSupport.idle();
    }

    private static List<String> values(ListView list) {
        List<String> values = new ArrayList<>();
        // Reads only the rows the list has laid out as children, which covers these short lists.
        for (int i = 0; i < list.getChildCount(); i++) {
            values.add(((TextView) list.getChildAt(i).findViewById(R.id.body_param_value)).getText().toString());
        }
        return values;
    }
}
