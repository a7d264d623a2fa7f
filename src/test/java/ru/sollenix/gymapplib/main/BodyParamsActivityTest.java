/*
 * Robolectric tests for the list of tracked measurements, which starts with weight, height and
 * biceps in a fresh database. Measurements are added through the floating button: the started
 * chooser activity is built by hand, a row is tapped, and its result is fed back to the list. The
 * row popups move, delete and add values, and the value dialog is filled through its wheels. The
 * helpers tools and names are package-visible so other tests in this package can use them, and
 * draw forces layout where a test reads rows right after the list changed.
 */
package ru.sollenix.gymapplib.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.sollenix.gymapp.TestSupport;
import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.entity.BodyParamValue;
import ru.sollenix.gymapplib.dialog.CurrentDateBodyParamFragmentDialog;
import ru.sollenix.gymapplib.excercise.BodyParamActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Choose measurements to track, reorder and remove them; add today's value. */
@RunWith(RobolectricTestRunner.class)
public class BodyParamsActivityTest {

    /**
     * Replaced by a fresh database before every test.
     */
    private DBHelper db;

    @Before
    public void freshDb() {
        db = TestSupport.freshDb();
    }

    @Test
    public void choosesTwoMeasurementsThenMovesAndRemovesOne() {
        BodyParamsActivity activity = TestSupport.start(BodyParamsActivity.class);
        ListView list = activity.findViewById(R.id.body_param_list);
        // A fresh database tracks these three measurements by default.
        assertEquals(Arrays.asList("Weight (kg)", "Height (cm)", "Biceps (cm)"), names(list));

        choose(activity, "Neck");
        choose(activity, "Chest");
        // Chosen measurements are appended in the order they were chosen.
        assertEquals(Arrays.asList("Weight (kg)", "Height (cm)", "Biceps (cm)", "Neck (cm)", "Chest (cm)"), names(list));

        // Move: the row's drag handle appears; dragging it onto the first row puts Chest on top
        tools(list, 4, activity.getString(R.string.move_1));
        // The drag handle only shows after the move action.
        View handle = list.getChildAt(4).findViewById(R.id.drag_handler);
        assertEquals(View.VISIBLE, handle.getVisibility());
        drag(list, handle, list.getChildAt(0));
        assertEquals(Arrays.asList("Chest (cm)", "Weight (kg)", "Height (cm)", "Biceps (cm)", "Neck (cm)"), names(list));

        // After the move, row 2 holds Height, the row that is deleted.
        tools(list, 2, activity.getString(R.string.delete_1));
        assertEquals(Arrays.asList("Chest (cm)", "Weight (kg)", "Biceps (cm)", "Neck (cm)"), names(list));
        // The database agrees with the four rows on screen.
        assertEquals(4, db.READ.getBodyParamsUserChosen(true).size());
    }

    @Test
    public void removesEveryMeasurementThenChoosesOneAgain() {
        BodyParamsActivity activity = TestSupport.start(BodyParamsActivity.class);
        ListView list = activity.findViewById(R.id.body_param_list);
        // Rows are read with getChildAt, so the window is laid out and drawn again after each
        // removal before the next row 0 is looked up.
        draw(activity);
        for (int i = 0; i < 3; i++) {
            tools(list, 0, activity.getString(R.string.delete_1));
            draw(activity);
        }
        // With all three removed the list is empty.
        assertEquals(0, list.getCount());

        choose(activity, "Neck");
        draw(activity);
        draw(activity);
        // After the list has been emptied, a chosen measurement still shows up as its only row.
        assertEquals(Arrays.asList("Neck (cm)"), names(list));
    }

    @Test
    public void addsTodaysValueFromTheListAndFromItsTools() {
        BodyParamsActivity activity = TestSupport.start(BodyParamsActivity.class);
        ListView list = activity.findViewById(R.id.body_param_list);

        // Tapping row 0, the weight row, opens today's value dialog just as its tools "add" action
        // does.
        shadowOf(list).performItemClick(0);
        confirm(activity, 82.5);
        tools(list, 0, activity.getString(R.string.add));
        confirm(activity, 81.0);

        // Both values belong to measurement 1, and the later, 81.0, is the last one.
        BodyParamValue last = db.READ.getLastBodyParamValue(1L);
        assertEquals(81.0, last.getValue(), 0.001);
        assertEquals(2, db.READ.getBodyValuesById(1L).size());
        // The row shows the newest value, 81.0, with the previous value, 82.5, next to it.
        assertEquals("81.0", ((TextView) list.getChildAt(0).findViewById(R.id.last_value)).getText().toString());
        assertEquals("82.5", ((TextView) list.getChildAt(0).findViewById(R.id.first_from_last)).getText().toString());
    }

    @Test
    public void addsTodaysValueFromTheStartScreenCard() {
        StartTrainingActivity activity = TestSupport.start(StartTrainingActivity.class);
        // The start screen's measurement card opens the same value dialog.
        activity.findViewById(R.id.bodyParam).performClick();
        confirm(activity, 80.0);

        assertEquals(80.0, db.READ.getLastBodyParamValue(1L).getValue(), 0.001);
        assertEquals("80.0", ((TextView) activity.findViewById(R.id.bodyParam).findViewById(R.id.last_value)).getText().toString());
    }

    /** FAB -> the list of measurements -> tap one: it comes back and is tracked. */
    private void choose(BodyParamsActivity activity, String name) {
        activity.findViewById(R.id.fab).performClick();
        // The floating button starts the chooser for a result instead of a plain activity.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(BodyParamActivity.class.getName(), started.intent.getComponent().getClassName());
        // The chooser is built with the intent that started it, as the system would.
        BodyParamActivity chooser = Robolectric.buildActivity(BodyParamActivity.class, started.intent).setup().get();
        ListView all = chooser.findViewById(R.id.body_param_list);
        // The chooser row is found by its label, e.g. "Neck" becomes "Neck (cm)"; a missing name
        // gives index -1 and the click does not find a row.
        shadowOf(all).performItemClick(names(all).indexOf(name + " (cm)"));
        // Picking a row finishes the chooser, and its result intent is handed back to the list
        // below.
        assertTrue(chooser.isFinishing());
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
        TestSupport.idle();
    }

    /** The row's tools button, then one action of its popup. */
    static void tools(ListView list, int row, String action) {
        // Clicks every popup child whose text equals the action, then idles so the change is
        // applied.
        list.getChildAt(row).findViewById(R.id.ex_tools).performClick();
        ViewGroup popup = (ViewGroup) shadowOf(TestSupport.app()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < popup.getChildCount(); i++) {
            if (((TextView) popup.getChildAt(i)).getText().toString().equals(action)) {
                popup.getChildAt(i).performClick();
            }
        }
        TestSupport.idle();
    }

    private static void drag(ListView list, View handle, View target) {
        int[] l = new int[2], h = new int[2], t = new int[2];
        list.getLocationInWindow(l);
        handle.getLocationInWindow(h);
        target.getLocationInWindow(t);
        // Coordinates are relative to the list: x is the handle's horizontal centre, kept for the
        // whole gesture.
        float x = h[0] - l[0] + handle.getWidth() / 2f;
        long now = SystemClock.uptimeMillis();
        // The press starts at the handle's centre, so the list's touch handling treats it as a
        // grab of that handle.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, h[1] - l[1] + handle.getHeight() / 2f, 0));
        float y = t[1] - l[1] + target.getHeight() / 2f;
        // The move to the target row's vertical centre 100 ms later, then the release there 200 ms
        // after the press, drops the row in that place.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, x, y, 0));
        TestSupport.idle();
    }

    /** Sets the wheels of the open value dialog and presses OK. */
    private static void confirm(android.support.v4.app.FragmentActivity activity, double value) {
        TestSupport.idle();
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        // The last fragment in the manager is taken as the open value dialog.
        CurrentDateBodyParamFragmentDialog dialog = (CurrentDateBodyParamFragmentDialog) fragments.get(fragments.size() - 1);
        dialog.getMeasureWheels().setValue(value);
        ((MaterialDialog) dialog.getDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Lets the value save and the list or card refresh.
        TestSupport.idle();
    }

    /** Lays the window out and draws it, as the screen does after each change. */
    private static void draw(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // Measures the window at exactly its current size, then lays it out over the same bounds.
        decor.measure(View.MeasureSpec.makeMeasureSpec(decor.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(decor.getHeight(), View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, decor.getWidth(), decor.getHeight());
        // Draws into an off-screen bitmap of that size so drawing-time work runs as it would on
        // screen.
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        TestSupport.idle();
    }

    static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each laid-out row's label text, top to bottom.
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.label)).getText().toString());
        }
        return names;
    }
}
