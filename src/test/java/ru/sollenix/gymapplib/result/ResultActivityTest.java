/*
 * Exercises ResultActivity, where sets of the open workout are logged, together with its rest
 * timer and workout stopwatch. Statically imported Workout helpers seed the database, open an
 * exercise of the leg day, open a wheel dialog from a view, turn a wheel to a value and press OK.
 * Each assertion reads back both the rows of the current page's recycler and the sets of the
 * database's open training, so screen and storage must agree. Tests that change the default time
 * zone restore it in a finally block.
 */
package ru.sollenix.gymapplib.result;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;
import java.util.TimeZone;

import ru.sollenix.gymapp.TestSupport;
import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.customview.NumericRightOrderWheelAdapter;
import ru.sollenix.gymapplib.customview.wheel.EditableWheelView;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.entity.TrainingExSet;
import ru.sollenix.gymapplib.db.entity.TrainingToExercise;
import ru.sollenix.gymapplib.excercise.TrainingDayActivity;
import ru.sollenix.gymapplib.result.utils.ResultStringFormatter;
import ru.sollenix.gymapplib.training.TrainingActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.sollenix.gymapplib.result.Workout.logSet;
import static ru.sollenix.gymapplib.result.Workout.ok;
import static ru.sollenix.gymapplib.result.Workout.openLegDayExercise;
import static ru.sollenix.gymapplib.result.Workout.wheelDialog;

/** Logging sets on the workout screen, finishing the workout, the rest timer and stopwatch. */
@RunWith(RobolectricTestRunner.class)
public class ResultActivityTest {

    private DBHelper db;

    private static RecyclerView rows(ResultActivity result) {
        // Rows of the page currently shown in the pager. Row 0 carries the exercise's comment
        // field, and the logged sets follow from index 1.
        return result.getCurResultFragment().getView().findViewById(R.id.main_content);
    }

    private List<TrainingExSet> loggedSets() {
        // Sets of the first exercise of the open training. This assumes a training is open and has
        // at least one exercise.
        return db.READ.getOpenTraining().getTrainingToExerciseList().get(0).getTrainingSets();
    }

    @Test
    public void logsASetWithTheWheels() {
        db = Workout.fresh();
        ResultActivity result = openLegDayExercise(db, 0);
        AlertDialog dialog = wheelDialog(result.findViewById(R.id.fab));
        assertEquals("[New set, kg, reps, Cancel, OK]", TestSupport.texts(dialog.getWindow().getDecorView()).toString());
        List<EditableWheelView> wheels = Workout.wheels(dialog);
        // Only wheels 0 and 2 are turned. The result, "60 x 10" with value 1 = 60 and value 2 =
        // 10, shows that here they carry weight and reps.
        Workout.turn(wheels.get(0), 60);
        Workout.turn(wheels.get(2), 10);
        ok(dialog);

        assertTrue(TestSupport.texts(rows(result)).contains("60 x 10"));
        assertEquals("Leg day", db.READ.getOpenTraining().getDayName());
        assertEquals(60d, loggedSets().get(0).getValue1(), 0);
        assertEquals(10d, loggedSets().get(0).getValue2(), 0);
        assertTrue("the first set starts the workout", result.getFullTimer().isRunning());
    }

    @Test
    public void logsATimedSetOfACatalogDay() {
        db = Workout.fresh();
        // the catalog program "Fat burner": its day "Cardio" has running and cycling
        TrainingActivity program = TestSupport.start(TrainingActivity.class, new Intent()
                .putExtra("groupPosition", 0).putExtra("childPosition", 0).putExtra("pr_id", 9462L));
        ((RecyclerView) program.findViewById(R.id.recyclerView)).getChildAt(1).findViewById(R.id.rl_root_view).performClick();
        // The click on the program list's second row recorded an intent for a day. Starting
        // TrainingDayActivity with that intent opens it.
        TrainingDayActivity day = TestSupport.start(TrainingDayActivity.class, shadowOf(program).getNextStartedActivity());
        RecyclerView list = Workout.currentPage((ViewPager) day.findViewById(R.id.viewPager)).findViewById(R.id.recyclerView);
        // The first row is the day's description, so list index 1 is Running.
        assertEquals("[Long steady cardio., Running, Cycling]", TestSupport.texts(list).toString());
        list.getChildAt(1).findViewById(R.id.rl_root_view).performClick();
        ResultActivity result = TestSupport.start(ResultActivity.class, shadowOf(day).getNextStartedActivity());

        AlertDialog dialog = wheelDialog(result.findViewById(R.id.fab));
        assertTrue(TestSupport.texts(dialog.getWindow().getDecorView()).contains("min:sec"));
        List<EditableWheelView> wheels = Workout.wheels(dialog);
        // The distance is read from wheel 0's adapter at position 10, so the test does not depend
        // on the wheel's step size.
        int distance = ((NumericRightOrderWheelAdapter) wheels.get(0).getViewAdapter()).getItem(10);
        Workout.turn(wheels.get(0), distance);
        // Wheel 1 holds minutes here. 30 is stored as 30 × 60000 = 1800000 ms in value 2.
        Workout.turn(wheels.get(1), 30);
        ok(dialog);

        assertEquals("Cardio", db.READ.getOpenTraining().getDayName());
        assertEquals(distance, loggedSets().get(0).getValue1(), 0);
        assertEquals(Duration.ofMinutes(30).toMillis(), loggedSets().get(0).getValue2(), 0);
        // The row shows the formatted distance, then minutes:seconds with unpadded seconds, as in
        // "30:0".
        assertTrue(TestSupport.texts(rows(result)).contains(ResultStringFormatter.formatDouble((double) distance) + " x 30:0"));

        ok(wheelDialog(rows(result).getChildAt(1).findViewById(R.id.now))); // the edit wheels start from the set's time
        assertEquals(Duration.ofMinutes(30).toMillis(), loggedSets().get(0).getValue2(), 0);
    }

    @Test
    public void showsATimedSetAsMinutesAndSecondsOutsideUtc() {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata")); // UTC+5:30
        try {
            db = Workout.fresh();
            TrainingActivity program = TestSupport.start(TrainingActivity.class, new Intent()
                    .putExtra("groupPosition", 0).putExtra("childPosition", 0).putExtra("pr_id", 9462L));
            ((RecyclerView) program.findViewById(R.id.recyclerView)).getChildAt(1).findViewById(R.id.rl_root_view).performClick();
            TrainingDayActivity day = TestSupport.start(TrainingDayActivity.class, shadowOf(program).getNextStartedActivity());
            ((RecyclerView) Workout.currentPage((ViewPager) day.findViewById(R.id.viewPager)).findViewById(R.id.recyclerView))
                    .getChildAt(1).findViewById(R.id.rl_root_view).performClick();
            ResultActivity result = TestSupport.start(ResultActivity.class, shadowOf(day).getNextStartedActivity());

            AlertDialog dialog = wheelDialog(result.findViewById(R.id.fab));
            List<EditableWheelView> wheels = Workout.wheels(dialog);
            // Same catalog day and exercise as the previous test, in a zone with a half-hour
            // offset.
            int distance = ((NumericRightOrderWheelAdapter) wheels.get(0).getViewAdapter()).getItem(10);
            Workout.turn(wheels.get(0), distance);
            Workout.turn(wheels.get(1), 1);
            Workout.turn(wheels.get(2), 35);
            ok(dialog);

            // 1 min + 35 s = 95 s = 95000 ms. The stored duration must not shift by the zone's
            // 5:30 offset, and the row must read "1:35".
            assertEquals(Duration.ofSeconds(95).toMillis(), loggedSets().get(0).getValue2(), 0);
            assertTrue(TestSupport.texts(rows(result)).contains(ResultStringFormatter.formatDouble((double) distance) + " x 1:35"));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void editsASetAndDeletesOneWithUndo() {
        db = Workout.fresh();
        ResultActivity result = openLegDayExercise(db, 0);
        logSet(result, 60, 10);
        logSet(result, 70, 8);

        // Child 1 is the first set (60 × 10). Its edit wheels open on 60, and turning wheel 0 to
        // 65 rewrites only that set.
        AlertDialog edit = wheelDialog(rows(result).getChildAt(1).findViewById(R.id.now));
        assertEquals(60, ((NumericRightOrderWheelAdapter) Workout.wheels(edit).get(0).getViewAdapter())
                .getItem(Workout.wheels(edit).get(0).getCurrentItem()));
        Workout.turn(Workout.wheels(edit).get(0), 65);
        ok(edit);
        assertEquals(65d, loggedSets().get(0).getValue1(), 0);
        assertTrue(TestSupport.texts(rows(result)).contains("65 x 10"));

        // Child 2 is the second set (70 × 8). The negative button is the undo, and the set stays
        // stored.
        rows(result).getChildAt(2).findViewById(R.id.cross).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        TestSupport.idle();
        assertEquals("undo keeps the set", 2, loggedSets().size());

        rows(result).getChildAt(2).findViewById(R.id.cross).performClick();
        // Confirming the second time deletes the set from both the database and the rows.
        ok((MaterialDialog) ShadowDialog.getLatestDialog());
        assertEquals(1, loggedSets().size());
        assertFalse(TestSupport.texts(rows(result)).contains("70 x 8"));
    }

    @Test
    public void deletesTheChosenOneOfTwoEqualSets() {
        db = Workout.fresh();
        ResultActivity result = openLegDayExercise(db, 0);
        logSet(result, 60, 10);
        logSet(result, 70, 8);
        logSet(result, 60, 10);

        // Child 3 is the third set, equal to the first. The remaining order 60 then 70 shows that
        // the chosen row was removed, not the first equal match.
        rows(result).getChildAt(3).findViewById(R.id.cross).performClick();
        ok((MaterialDialog) ShadowDialog.getLatestDialog());
        assertEquals(2, loggedSets().size());
        assertEquals(60d, loggedSets().get(0).getValue1(), 0);
        assertEquals(70d, loggedSets().get(1).getValue1(), 0);
    }

    @Test
    public void commentsSwipesAndShowsThePreviousSession() {
        db = Workout.fresh();
        ResultActivity result = openLegDayExercise(db, 0);
        logSet(result, 100, 5);
        ((EditText) rows(result).getChildAt(0).findViewById(R.id.comment_text)).setText("Felt heavy");
        TrainingToExercise squat = db.READ.getOpenTraining().getTrainingToExerciseList().get(0);
        assertEquals("Felt heavy", squat.getComment());

        ((ViewPager) result.findViewById(R.id.viewPager)).setCurrentItem(1, false);
        TestSupport.idle();
        assertEquals("Leg press", result.getCurResultFragment().getExercise().getName());

        shadowOf(result).clickMenuItem(R.id.action_day_menu);
        // Stop is chosen from the day-menu popup, and confirming it closes the open training.
        Workout.clickPopupItem(result.getString(R.string.menu_stop));
        ok((MaterialDialog) ShadowDialog.getLatestDialog());
        assertNull(db.READ.getOpenTraining());

        ResultActivity next = openLegDayExercise(db, 0);
        // A new session shows last time's sets as a reference, but comments belong only to the
        // session where they were written.
        List<String> texts = TestSupport.texts(rows(next));
        assertTrue("last time's values", texts.contains("100 x 5"));
        assertFalse("the comment was this session's", texts.contains("Felt heavy"));
    }

    @Test
    public void theNotificationsStopActionFinishesTheWorkout() {
        db = Workout.fresh();
        openLegDayExercise(db, 0).findViewById(R.id.pause).performClick(); // the stopwatch runs: each page opens the training
        ResultActivity result = openLegDayExercise(db, 1);
        logSet(result, 100, 5);
        // Two exercise screens were opened, but only the one with a logged set joined the
        // training.
        assertEquals(1, db.READ.getOpenTraining().getTrainingToExerciseList().size());
        NotificationManager manager = (NotificationManager) TestSupport.app().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        // While the workout runs, its notification is ongoing, so the user cannot swipe it away.
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);

        // Starting ResultActivity with the saved intent of the notification's first action asks
        // whether to finish the workout. Confirming closes the training and removes the
        // notification.
        TestSupport.start(ResultActivity.class, shadowOf(notification.actions[0].actionIntent).getSavedIntent());
        MaterialDialog stop = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(result.getString(R.string.do_you_really_want_to_finish_current), stop.getTitleView().getText().toString());
        ok(stop);

        assertNull(db.READ.getOpenTraining());
        assertEquals(1, db.READ.getClosedTrainingCount());
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
    }

    @Test
    public void theStopwatchRunsPausesAndResets() {
        db = Workout.fresh();
        ResultActivity result = openLegDayExercise(db, 0);
        result.findViewById(R.id.pause).performClick();
        // Idling the main looper for 65 s also advances SystemClock, which both chronometers count
        // from.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(65));
        assertTrue(result.getTimer().isRunning() && result.getFullTimer().isRunning());

        // another screen of the workout (e.g. opened from the notification) finds the rest timer running
        assertTrue(openLegDayExercise(db, 0).getTimer().isRunning());

        result.findViewById(R.id.pause).performClick();
        assertFalse(result.getTimer().isRunning());
        // 65 s paused shows as 01:05; the workout stopwatch keeps running, within a 1000 ms
        // tolerance.
        assertEquals("01:05", ((TextView) result.findViewById(R.id.timer)).getText().toString());
        assertTrue("the workout goes on", result.getFullTimer().isRunning());
        assertEquals(65000, SystemClock.elapsedRealtime() - result.getFullTimer().getBase(), 1000);

        result.findViewById(R.id.restart).performClick();
        assertEquals("00:00", ((TextView) result.findViewById(R.id.timer)).getText().toString());
    }

    @Test
    public void theRestCountdownTakesANewTimeAndRingsInTheBackground() {
        db = Workout.fresh();
        ResultActivity result = openLegDayExercise(db, 0);
        result.findViewById(R.id.pause).performClick(); // the rest stopwatch runs
        // With use_stopwatch off, the rest timer becomes a countdown. The activity is paused and
        // resumed so it picks up the changed setting.
        PreferenceManager.getDefaultSharedPreferences(TestSupport.app()).edit().putBoolean("use_stopwatch", false).commit();
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(result);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(result);
        result.findViewById(R.id.pause).performClick();
        result.findViewById(R.id.pause).performClick(); // paused and on again: now the countdown
        AlarmManager alarms = (AlarmManager) TestSupport.app().getSystemService(Context.ALARM_SERVICE);
        // The default countdown schedules an alarm about 300000 ms (5 min) ahead, with 2 s allowed
        // for elapsed time.
        assertEquals(300000, shadowOf(alarms).getNextScheduledAlarm().getTriggerAtMs() - System.currentTimeMillis(), 2000);
        // The countdown is paused so that a new time can be set from the timer's picker.
        result.findViewById(R.id.pause).performClick();

        result.findViewById(R.id.timer).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // The picker's two fields are taken as minutes and seconds: 2 and 30 show as 02:30 and
        // later schedule 150000 ms ahead.
        picker.updateTime(2, 30);
        ok(picker);
        assertEquals("02:30", ((TextView) result.findViewById(R.id.timer)).getText().toString());

        result.findViewById(R.id.pause).performClick();
        TestSupport.idle();
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(150000, alarm.getTriggerAtMs() - System.currentTimeMillis(), 2000);

        try {
            // Firing the alarm's pending intent directly stands in for waiting out the countdown.
            // The handled alarm must start the vibrator even with the screen in the background.
            alarm.operation.send();
        } catch (PendingIntent.CanceledException e) {
            throw new AssertionError(e);
        }
        TestSupport.idle();
        assertTrue(shadowOf((Vibrator) TestSupport.app().getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
    }

    @Test
    public void aWorkoutIdleLongerThanTheExpiryIsFinishedByTheStopwatch() {
        db = Workout.fresh();
        ResultActivity result = openLegDayExercise(db, 0);
        logSet(result, 100, 5);
        Chronometer stopwatch = result.findViewById(R.id.full_time);
        // Calling the tick listener by hand runs the check the stopwatch makes on each tick. With
        // a fresh set, the workout stays open.
        stopwatch.getOnChronometerTickListener().onChronometerTick(stopwatch);
        assertTrue(result.getFullTimer().isRunning());

        // four hours later (the default expiry is three hours after the last set)
        TrainingExSet set = loggedSets().get(0);
        // Moving the set's time back 4 h and storing it makes the next tick find the workout
        // expired. The tick then closes the training and stops the stopwatch.
        set.setCreateTime(set.getCreateTime() - Duration.ofHours(4).toMillis());
        db.WRITE.updateTrainingExSet(set);
        stopwatch.getOnChronometerTickListener().onChronometerTick(stopwatch);
        assertNull(db.READ.getOpenTraining());
        assertEquals(1, db.READ.getClosedTrainingCount());
        assertFalse(result.getFullTimer().isRunning());
    }
}
