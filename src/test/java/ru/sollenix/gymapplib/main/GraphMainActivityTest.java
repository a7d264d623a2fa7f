/*
 * Checks the progress graphs against sets and body values written straight into a fresh database.
 * The exercise test logs two trainings, three days apart, for two exercises, opens the graph for
 * one exercise and walks through the algorithm spinner, the touch details, the locked pro
 * algorithm, switching exercise, and restoring the last exercise on a later start. The measure
 * test writes two weight values, checks the columns and their date labels, then switches the type
 * spinner to exercises. The columns helper reads the first value of each chart column, one column
 * per logged day, so each expected list is ordered oldest first.
 */
package ru.sollenix.gymapplib.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.view.ColumnChartView;
import ru.sollenix.gymapp.TestSupport;
import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.entity.BodyParam;
import ru.sollenix.gymapplib.db.entity.Exercise;
import ru.sollenix.gymapplib.db.entity.TrainingExSet;
import ru.sollenix.gymapplib.db.entity.TrainingToExercise;
import ru.sollenix.gymapplib.main.graph.adapter.ExerciseSpinnerAdapter;
import ru.sollenix.gymapplib.main.graph.exalgorithm.ExAlgorithm;
import ru.sollenix.gymapplib.pro.AboutProDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The progress graphs of exercises and body measurements. */
@RunWith(RobolectricTestRunner.class)
public class GraphMainActivityTest {

    /**
     * One day in milliseconds, used both to floor the time to a UTC day and to space the
     * trainings.
     */
    private static final long DAY = TimeUnit.DAYS.toMillis(1);

    private DBHelper db;
    private long today;
    private long before;

    @Before
    public void freshDb() {
        db = TestSupport.freshDb();
        // 10 o'clock of two UTC days (the graph groups the trainings by UTC day)
        today = System.currentTimeMillis() / DAY * DAY + TimeUnit.HOURS.toMillis(10);
        // Three days earlier at the same hour, so the two trainings always fall on different days.
        before = today - 3 * DAY;
    }

    private Exercise exercise(String typePresetUid) {
        for (Exercise exercise : db.READ.getAllExercises()) {
            // Exercises are picked by the preset UID of their type rather than by name; the first
            // match is returned.
            if (exercise.getType().getPresetUID().equals(typePresetUid)) return exercise;
        }
        // A missing type fails the test, with the UID as the message.
        throw new AssertionError(typePresetUid);
    }

    /** One training at the given time with the sets (value 1, value 2) of one exercise. */
    private void log(Exercise exercise, long time, double... values) {
        long trainingId = db.WRITE.insertTraining(0L, 0L, time, "Workout", 1L);
        TrainingToExercise tte = db.WRITE.insertTrainingToExercise(new TrainingToExercise(null, exercise.getId(), trainingId, 0L, false, null, null));
        // The values come in pairs of value 1 and value 2, one set per pair, all stamped with the
        // training time.
        for (int i = 0; i < values.length; i += 2) {
            db.WRITE.insertTrainingExSet(new TrainingExSet(null, tte.getId(), time, values[i], values[i + 1]));
        }
    }

    private static GraphMainActivity openGraphTool(int type, Long entityId) {
        Intent intent = new Intent();
        // The graph screen reads the graph type and the preselected entity from these extras.
        intent.putExtra("type", type);
        intent.putExtra("entity_id", entityId);
        return TestSupport.start(GraphMainActivity.class, intent);
    }

    private static List<Float> columns(GraphMainActivity activity) {
        List<Float> values = new ArrayList<>();
        for (Column column : ((ColumnChartView) activity.findViewById(R.id.chart)).getColumnChartData().getColumns()) {
            // Only the first value of each column is read, which is the plotted number for that
            // day.
            values.add(column.getValues().get(0).getValue());
        }
        return values;
    }

    private static void select(Spinner spinner, int position) {
        // The selection's listener runs on the looper, so idling is needed before the chart is
        // read.
        spinner.setSelection(position);
        TestSupport.idle();
    }

    @Test
    public void exerciseGraphShowsTheFreeAlgorithmsOfTheLoggedSetsAndLocksThePro() {
        Exercise bench = exercise("BARBELL");
        Exercise pushUp = exercise("QUANTITY");
        log(bench, before, 50, 10, 60, 8);
        log(bench, today, 55, 12, 70, 5);
        log(pushUp, before, 20, 0);
        log(pushUp, today, 30, 0);

        GraphMainActivity activity = openGraphTool(1, bench.getId());
        Spinner exercises = activity.findViewById(R.id.inputExercise);
        Spinner algorithms = activity.findViewById(R.id.inputCalcType);
        assertEquals(bench, exercises.getSelectedItem());
        assertEquals("Maximum repetitions", ((ExAlgorithm) algorithms.getSelectedItem()).getName());
        // Maximum repetitions takes each day's highest value 2: sets (50, 10) and (60, 8) give 10,
        // and sets (55, 12) and (70, 5) give 12.
        assertEquals(Arrays.asList(10f, 12f), columns(activity));

        select(algorithms, 1);
        // The second algorithm plots each day's highest value 1: 60 on the earlier day and 70
        // today.
        assertEquals(Arrays.asList(60f, 70f), columns(activity));
        ((ColumnChartView) activity.findViewById(R.id.chart)).getOnValueTouchListener().onValueSelected(1, 0, null);
        // Selecting column 1, today's, shows the details panel, which lists that day's value 1 of
        // each set in order.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.detailsContainer).getVisibility());
        assertEquals("55, 70", ((TextView) activity.findViewById(R.id.labelDescription)).getText().toString());

        // One-rep maximum is a pro algorithm: the pro dialog, and the graph stays on maximum weight
        select(algorithms, 2);
        // Choosing the pro algorithm is reverted, so the spinner stays at position 1.
        assertEquals(1, algorithms.getSelectedItemPosition());
        boolean proDialog = false;
        // The pro dialog is found among the support fragments rather than read from the chart.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            proDialog |= fragment instanceof AboutProDialog;
        }
        assertTrue(proDialog);

        // Another exercise, whose second algorithm is a pro one: its first algorithm is drawn
        select(exercises, ((ExerciseSpinnerAdapter) exercises.getAdapter()).getPositionById(pushUp.getId()));
        assertEquals(pushUp, exercises.getSelectedItem());
        // On switching exercise, the algorithm spinner is rebuilt and falls back to its first
        // entry.
        assertEquals("Maximum repetitions", ((ExAlgorithm) algorithms.getSelectedItem()).getName());
        assertEquals(Arrays.asList(20f, 30f), columns(activity));

        // Opened again from the drawer, the graph shows the last exercise
        activity.onSaveInstanceState(new Bundle());
        // Started with no extras, as from the drawer, the screen must restore the exercise shown
        // last.
        GraphMainActivity again = TestSupport.start(GraphMainActivity.class);
        assertEquals(pushUp, ((Spinner) again.findViewById(R.id.inputExercise)).getSelectedItem());
    }

    @Test
    public void measureGraphFromTheDrawerShowsTheValuesOfTwoDates() {
        // A push-up set is logged so the exercise graph has something to show after the type
        // switch.
        log(exercise("QUANTITY"), today, 30, 0);
        BodyParam weight = db.READ.getBodyParamsUserChosen(true).get(0);
        // Two weight values, 80 and 78.5, are stored on the earlier day and today for the first
        // body parameter chosen by the user.
        db.WRITE.replaceBodyParamValue(null, weight.getId(), before, 80d, 0L, 0L, null);
        db.WRITE.replaceBodyParamValue(null, weight.getId(), today, 78.5d, 0L, 0L, null);

        GraphMainActivity activity = TestSupport.start(GraphMainActivity.class);
        // With no extras, the screen opens on the measure graph at the first measure.
        assertEquals(0, ((Spinner) activity.findViewById(R.id.inputMeasure)).getSelectedItemPosition());
        assertEquals(Arrays.asList(80f, 78.5f), columns(activity));
        List<String> labels = new ArrayList<>();
        for (AxisValue value : ((ColumnChartView) activity.findViewById(R.id.chart)).getColumnChartData().getAxisXBottom().getValues()) {
            labels.add(new String(value.getLabelAsChars()));
        }
        // The labels are expected as day and short month, using the JVM's default locale for both
        // sides.
        SimpleDateFormat format = new SimpleDateFormat("dd MMM");
        assertEquals(Arrays.asList(format.format(new Date(before)), format.format(new Date(today))), labels);

        // The type spinner switches to the exercise graph
        select((Spinner) activity.findViewById(R.id.inputType), 1);
        // The exercise graph opens on the only exercise with logged sets, whose single day gives
        // one column of 30.
        assertEquals(exercise("QUANTITY"), ((Spinner) activity.findViewById(R.id.inputExercise)).getSelectedItem());
        assertEquals(Arrays.asList(30f), columns(activity));
    }
}
