/*
 * Shared helpers for the workout tests. fresh() sets to null the static reference fields of three
 * notification and timer classes. It then builds a new database and makes TimerService answer
 * bindService. The navigation helpers open the second day of the first program and tap one of its
 * exercise rows. They then start ResultActivity from the intent that the tap produced. logSet
 * chains wheelDialog, wheels, turn and ok to record one set. The view helpers search view trees
 * depth first. ok, wheelDialog and clickPopupItem call TestSupport.idle after clicking, so work
 * posted by the click runs before the caller asserts.
 */
package ru.sollenix.gymapplib.result;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import ru.sollenix.gymapp.TestSupport;
import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.customview.NumericRightOrderWheelAdapter;
import ru.sollenix.gymapplib.customview.wheel.EditableWheelView;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.entity.Program;
import ru.sollenix.gymapplib.excercise.TrainingDayActivity;
import ru.sollenix.gymapplib.service.TimerService;
import ru.sollenix.gymapplib.utils.NotificationBroadcastReceiver;
import ru.sollenix.gymapplib.utils.NotificationHelper;
import ru.sollenix.gymapplib.utils.timer.TimerUtil;

import static org.robolectric.Shadows.shadowOf;

/** Shared by the workout tests: the initial "My program", the rest timer service, popups and wheels. */
public final class Workout {

    /**
     * Only static helpers; no instances.
     */
    private Workout() {
    }

    /** A fresh database and no workout state left by a previous test; TimerService answers bindings. */
    public static DBHelper fresh() {
        // Only static, non-final, reference-typed fields are cleared. Primitives cannot hold null,
        // and Field.set refuses to write a static final field. A value cached by one test
        // therefore does not carry into the next test in the same class loader.
        for (Class<?> type : new Class<?>[]{NotificationHelper.class, NotificationBroadcastReceiver.class, TimerUtil.class}) {
            for (Field field : type.getDeclaredFields()) {
                if (java.lang.reflect.Modifier.isStatic(field.getModifiers()) && !field.getType().isPrimitive()
                        && !java.lang.reflect.Modifier.isFinal(field.getModifiers())) {
                    try {
                        // Needed because these fields may be private.
                        field.setAccessible(true);
                        field.set(null, null);
                    } catch (IllegalAccessException e) {
                        // Wrapping the checked exception fails the test at once and keeps fresh()
                        // free of a throws clause.
                        throw new AssertionError(e);
                    }
                }
            }
        }
        DBHelper db = TestSupport.freshDb();
        // One service instance is created here. Any later bindService call for this component in
        // the test gets the binder that onBind returns.
        TimerService service = Robolectric.buildService(TimerService.class).create().get();
        shadowOf(TestSupport.app()).setComponentNameAndServiceForBindService(
                new ComponentName(TestSupport.app(), TimerService.class), service.onBind(null));
        // Only the database is returned; the bound service stays reachable through the bindings
        // set up above.
        return db;
    }

    /** The program the app creates on first start ("My program": arm day, leg day). */
    public static Program myProgram(DBHelper db) {
        // Takes the first entry of the program list; an empty list throws
        // IndexOutOfBoundsException.
        return db.READ.getProgramList().get(0);
    }

    /**
     * Builds the extras that TrainingDayActivity reads: program id, day position and the is_mock
     * flag. openLegDayExercise passes position 1 for the leg day.
     */
    public static Intent dayIntent(long programId, int position, boolean mock) {
        return new Intent().putExtra("tr_id", programId).putExtra("ch_pos", position).putExtra("is_mock", mock);
    }

    /** Leg day of "My program" (barbell squat, leg press): taps the exercise in the given row. */
    public static ResultActivity openLegDayExercise(DBHelper db, int row) {
        // row counts the RecyclerView's laid-out children, not adapter positions, so it must name
        // a visible row.
        TrainingDayActivity day = TestSupport.start(TrainingDayActivity.class,
                Workout.dayIntent(Workout.myProgram(db).getId(), 1, false));
        RecyclerView list = Workout.currentPage((ViewPager) day.findViewById(R.id.viewPager)).findViewById(R.id.recyclerView);
        list.getChildAt(row).findViewById(R.id.rl_root_view).performClick();
        // The click only records the intent in the shadow, so the test starts ResultActivity from
        // that intent itself.
        return TestSupport.start(ResultActivity.class, shadowOf(day).getNextStartedActivity());
    }

    /**
     * The cast fails if the newest dialog is not a platform AlertDialog. Idling first lets a
     * dialog that is shown through a posted task appear.
     */
    public static AlertDialog wheelDialog(View button) {
        button.performClick();
        TestSupport.idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Some screens use MaterialDialog and others AlertDialog; each has its own way to reach the
     * positive button.
     */
    public static void ok(DialogInterface dialog) {
        if (dialog instanceof MaterialDialog) {
            ((MaterialDialog) dialog).getActionButton(DialogAction.POSITIVE).performClick();
        } else {
            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        TestSupport.idle();
    }

    /**
     * The first wheel takes the weight and the last takes the reps, so any wheels between them
     * keep their values. For example, logSet(result, 60, 10) sets the weight wheel to 60 and the
     * reps wheel to 10, then confirms.
     */
    public static void logSet(ResultActivity result, int weight, int reps) {
        AlertDialog dialog = wheelDialog(result.findViewById(R.id.fab));
        List<EditableWheelView> wheels = Workout.wheels(dialog);
        Workout.turn(wheels.get(0), weight);
        Workout.turn(wheels.get(wheels.size() - 1), reps);
        ok(dialog);
    }

    /** The page the pager shows. */
    public static View currentPage(ViewPager pager) {
        // Pages sit side by side, each shifted by one page width, and the pager scrolls to the
        // shown one. With a width of 480, page 1 has left = 480 and is current when scrollX = 480.
        // Decor children, such as tab strips, are skipped.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (!((ViewPager.LayoutParams) child.getLayoutParams()).isDecor && child.getLeft() == pager.getScrollX()) {
                return child;
            }
        }
        throw new AssertionError("no page shown");
    }

    /** Clicks the row with this title in the popup shown last (QuickAction or popup menu). */
    public static void clickPopupItem(String title) {
        // Only the popup window opened most recently is searched.
        PopupWindow popup = shadowOf(TestSupport.app()).getLatestPopupWindow();
        View content = popup.getContentView();
        // A list-backed popup is matched by String.valueOf of each adapter item. performItemClick
        // is given a null view, with position and id both equal to i.
        ListView list = find(content, ListView.class);
        if (list != null) {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (title.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                    list.performItemClick(null, i, i);
                    TestSupport.idle();
                    return;
                }
            }
        } else {
            // Otherwise the content must be a ViewGroup, and only its direct TextView children
            // count as rows; deeper rows are not searched.
            ViewGroup rows = (ViewGroup) content;
            for (int i = 0; i < rows.getChildCount(); i++) {
                View row = rows.getChildAt(i);
                if (row instanceof TextView && title.equals(((TextView) row).getText().toString())) {
                    row.performClick();
                    TestSupport.idle();
                    return;
                }
            }
        }
        // Reached when neither branch found a matching row.
        throw new AssertionError("no popup item " + title);
    }

    /**
     * Pre-order depth-first search that returns the view itself when it matches, or otherwise the
     * first match among its descendants; null if none.
     */
    public static <V extends View> V find(View view, Class<V> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                V found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The wheels of a wheel dialog, left to right. */
    public static List<EditableWheelView> wheels(Dialog dialog) {
        List<EditableWheelView> out = new ArrayList<>();
        // Starts at the decor view, so wheels anywhere in the dialog's window are found, in child
        // order.
        collect(dialog.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View view, List<EditableWheelView> out) {
        // The search does not descend into a wheel, so a wheel nested inside another wheel would
        // not be collected.
        if (view instanceof EditableWheelView) {
            out.add((EditableWheelView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Turns a whole-number wheel to the value. */
    public static void turn(EditableWheelView wheel, int value) {
        // Converts the value to the adapter index through getIndexByValue. The cast fails for any
        // other adapter type.
        wheel.setCurrentItem(((NumericRightOrderWheelAdapter) wheel.getViewAdapter()).getIndexByValue(value));
    }
}
