/*
 * Robolectric tests for the month calendar: entries are written straight to a fresh database for
 * chosen days, the calendar activity is started, and each day's cell is checked by the drawable
 * its background was created from. A cell is found by walking the month views to the one whose
 * title names the day's month and year, then searching that month's view tree for a current-month
 * cell with the day's number. A tap on a cell must start the day history with that day's date as
 * the "date" extra, and a day holding nothing keeps the calendar library's own background.
 */
package ru.sollenix.gymapplib.main;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.timessquare.CalendarCellView;

import org.apache.commons.lang3.time.DateUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

import ru.sollenix.gymapp.TestSupport;
import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.entity.ExTypeNameMapping;
import ru.sollenix.gymapplib.db.entity.Exercise;
import ru.sollenix.gymapplib.db.entity.SportFoodValue;
import ru.sollenix.gymapplib.db.entity.TrainingExSet;
import ru.sollenix.gymapplib.db.entity.TrainingToExercise;
import ru.sollenix.gymapplib.food.SportFoodMapping;
import ru.sollenix.gymapplib.food.ValueData;
import ru.sollenix.gymapplib.history.TrainingDayHistoryActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The month calendar marks the logged days; a tap opens that day's history. */
@RunWith(RobolectricTestRunner.class)
public class CalendarMainActivityTest {

    private DBHelper db;
    private Date today;

    @Before
    public void freshDb() {
        // Replaced by a fresh database before every test.
        db = TestSupport.freshDb();
        // Midnight of the current day; setDays below keeps that time while changing the day of
        // month.
        today = DateUtils.truncate(new Date(), Calendar.DATE);
    }

    private Exercise exercise(boolean cardio) {
        for (Exercise exercise : db.READ.getAllExercises()) {
            // Returns the first exercise whose type's preset maps to the wanted cardio flag, and
            // fails if none does.
            if (ExTypeNameMapping.valueOf(exercise.getType().getPresetUID()).isCardio() == cardio) {
                return exercise;
            }
        }
        throw new AssertionError("no exercise, cardio " + cardio);
    }

    private void logSet(Exercise exercise, Date day) {
        // Logs a single set at 09:00 on that day, in a training of its own.
        long time = DateUtils.addHours(day, 9).getTime();
        long trainingId = db.WRITE.insertTraining(0L, 0L, time, "Workout", 1L);
        TrainingToExercise tte = db.WRITE.insertTrainingToExercise(new TrainingToExercise(null, exercise.getId(), trainingId, 0L, false, null, null));
        db.WRITE.insertTrainingExSet(new TrainingExSet(null, tte.getId(), time, 40d, 10d));
    }

    /** The cell of that day in its month's view (the month whose title names it). */
    private static CalendarCellView cell(CalendarMainActivity activity, Date day) {
        ViewGroup months = activity.findViewById(R.id.timessquare_picker_view);
        // The title is formatted with the default locale, so it must match the month header text
        // exactly.
        String title = new SimpleDateFormat("MMMM yyyy").format(day);
        for (int i = 0; i < months.getChildCount(); i++) {
            View month = months.getChildAt(i);
            if (((TextView) month.findViewById(com.squareup.timessquare.R.id.title)).getText().toString().equals(title)) {
                // Within the matching month, the cell is searched by its day-of-month text, e.g.
                // "2" for the 2nd.
                return cell(month, String.valueOf(DateUtils.toCalendar(day).get(Calendar.DAY_OF_MONTH)));
            }
        }
        throw new AssertionError("month not shown: " + title);
    }

    private static CalendarCellView cell(View view, String dayOfMonth) {
        // Days that spill over from neighbouring months repeat numbers such as 30 or 1, so only
        // current-month cells match.
        if (view instanceof CalendarCellView && ((CalendarCellView) view).isCurrentMonth()
                && ((CalendarCellView) view).getDayOfMonthTextView().getText().toString().equals(dayOfMonth)) {
            return (CalendarCellView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                CalendarCellView found = cell(((ViewGroup) view).getChildAt(i), dayOfMonth);
                if (found != null) return found;
            }
        }
        // Null lets the recursive search carry on through other branches.
        return null;
    }

    private static int marker(CalendarMainActivity activity, Date day) {
        // The resource id the cell's background drawable was created from, which tells the day
        // markers apart.
        return shadowOf(cell(activity, day).getBackground()).getCreatedFromResId();
    }

    @Test
    public void marksALoggedTrainingAndATapOpensTheDayHistory() {
        logSet(exercise(false), today);
        CalendarMainActivity activity = TestSupport.start(CalendarMainActivity.class);
        // A day holding only strength training gets scpf_s.
        assertEquals(R.drawable.scpf_s, marker(activity, today));

        cell(activity, today).performClick();
        Intent history = shadowOf(activity).getNextStartedActivity();
        assertEquals(TrainingDayHistoryActivity.class.getName(), history.getComponent().getClassName());
        // The date handed to the history is midnight of the tapped day, the same value the history
        // test sends.
        assertEquals(today, history.getSerializableExtra("date"));
    }

    @Test
    public void eachDayShowsTheMarkerOfWhatItHolds() {
        // Days of the month on screen: strength, cardio and a measure on the 2nd, food on the 3rd.
        Date second = DateUtils.setDays(today, 2);
        // The 3rd holds only a food value, logged at 08:00.
        Date third = DateUtils.setDays(today, 3);
        logSet(exercise(false), second);
        logSet(exercise(true), second);
        // A measurement value for the first body parameter, at 08:00 on the 2nd.
        db.WRITE.replaceBodyParamValue(null, db.READ.getAllBodyParams().get(0).getId(),
                DateUtils.addHours(second, 8).getTime(), 80d, 0L, 0L, null);
        // One food value of 30 for the first mapping on the 3rd.
        db.WRITE.insertSportFoodValue(new SportFoodValue(null, Collections.singletonList(new ValueData(30d, SportFoodMapping.values()[0], null)),
                null, db.READ.getSportFoodByMasterId(1L).getId(), DateUtils.addHours(third, 8)));
        CalendarMainActivity activity = TestSupport.start(CalendarMainActivity.class);

        // The 2nd, holding strength, cardio and a measure, gets scpf_scf, while the 3rd, holding
        // only food, gets scpf_p.
        assertEquals(R.drawable.scpf_scf, marker(activity, second));
        assertEquals(R.drawable.scpf_p, marker(activity, third));
        // The 4th holds nothing and keeps the library's calendar_bg_selector.
        assertEquals(com.squareup.timessquare.R.drawable.calendar_bg_selector, marker(activity, DateUtils.setDays(today, 4)));
    }
}
