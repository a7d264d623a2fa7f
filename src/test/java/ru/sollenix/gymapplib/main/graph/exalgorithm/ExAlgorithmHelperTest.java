/*
 * Checks ExAlgorithmHelper's graph algorithms against trainings written straight into a fresh
 * database. log stores one training holding one exercise and its sets. calculate picks an
 * algorithm by its index in getSupportedAlgorithms, and values flattens the result to each day's X
 * followed by its Y. day renders a date inside a one-element list so the expected strings carry
 * the same brackets. Every time is built from today's local midnight, so results depend on the
 * default time zone, which the last test swaps and restores.
 */
package ru.sollenix.gymapplib.main.graph.exalgorithm;

import org.apache.commons.lang3.time.DateUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import ru.sollenix.gymapp.TestSupport;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.entity.Exercise;
import ru.sollenix.gymapplib.db.entity.TrainingExSet;
import ru.sollenix.gymapplib.db.entity.TrainingToExercise;

import static org.junit.Assert.assertEquals;

/** The graph algorithms' values, per training and day, computed from sets logged in the diary. */
@RunWith(RobolectricTestRunner.class)
public class ExAlgorithmHelperTest {

    /**
     * Milliseconds in a day and in a minute, used to place trainings at set hours.
     */
    private static final long DAY = TimeUnit.DAYS.toMillis(1);
    private static final long MIN = TimeUnit.MINUTES.toMillis(1);

    private DBHelper db;
    private ExAlgorithmHelper helper;
    private long today;
    private long before;

    @Before
    public void freshDb() {
        db = TestSupport.freshDb();
        helper = new ExAlgorithmHelper(TestSupport.app());
        // Local days (the algorithms group the trainings by the day of the local calendar)
        today = DateUtils.truncate(new Date(), Calendar.DATE).getTime();
        // Two days before today's local midnight, so trainings logged then always group into a
        // different day from today's.
        before = DateUtils.addDays(new Date(today), -2).getTime();
    }

    /**
     * First exercise whose type has the given preset UID. If the fresh database has none, the test
     * fails at once with the UID as the message.
     */
    private Exercise exercise(String typePresetUid) {
        for (Exercise exercise : db.READ.getAllExercises()) {
            if (exercise.getType().getPresetUID().equals(typePresetUid)) return exercise;
        }
        throw new AssertionError(typePresetUid);
    }

    /** One training at the given time with the sets (value 1, value 2) of one exercise. */
    private void log(Exercise exercise, long time, Double... values) {
        // Every training gets day id 0 and the name "Workout"; only its time varies between calls.
        long trainingId = db.WRITE.insertTraining(0L, 0L, time, "Workout", 1L);
        TrainingToExercise tte = db.WRITE.insertTrainingToExercise(new TrainingToExercise(null, exercise.getId(), trainingId, 0L, false, null, null));
        // Values are taken in pairs (value 1, value 2), so the count must be even. For example,
        // 52.5, 10, 60, 8 gives the sets 52.5 × 10 and 60 × 8, all stamped with the training's
        // time.
        for (int i = 0; i < values.length; i += 2) {
            db.WRITE.insertTrainingExSet(new TrainingExSet(null, tte.getId(), time, values[i], values[i + 1]));
        }
    }

    /** Names of the exercise's algorithms, pro ones marked "(pro)". */
    private List<String> algorithms(Exercise exercise) {
        List<String> names = new ArrayList<>();
        // List order matters: calculate and the tests address algorithms by position in this list.
        for (ExAlgorithm algorithm : helper.getSupportedAlgorithms(exercise)) {
            names.add(algorithm.getName() + (algorithm.isPro() ? " (pro)" : ""));
        }
        return names;
    }

    private List<ExAlgorithmResultValue> calculate(Exercise exercise, int algorithm) {
        // For a barbell exercise, index 0 is "Maximum repetitions" and 1 is "Maximum weight",
        // following the list asserted in the first test.
        return helper.getSupportedAlgorithms(exercise).get(algorithm).calculate(exercise);
    }

    /** Per day: the day, then one value per training of that day. */
    private static String values(List<ExAlgorithmResultValue> result) {
        StringBuilder out = new StringBuilder();
        for (ExAlgorithmResultValue value : result) {
            out.append(value.getX()).append(value.getY());
        }
        return out.toString();
    }

    private static String day(long time) {
        return Arrays.asList(new Date(time)).toString();
    }

    private static String description(List<ExAlgorithmResultValue> result, int day, int training) {
        // Within one day's value, getDetails has one entry per training, in the same order as that
        // day's Y values.
        return result.get(day).getDetails().get(training).getDescription();
    }

    @Test
    public void weightedSetsGiveTheMaximumRepsAndWeightOfEachTraining() {
        Exercise bench = exercise("BARBELL");
        // Today at 10:00 and 11:00, and the day two back at 10:00. The 11:00 training is logged
        // last but still lands on today.
        log(bench, today + 10 * 60 * MIN, 70d, 5d);
        log(bench, before + 10 * 60 * MIN, 52.5d, 10d, 60d, 8d);
        log(bench, today + 11 * 60 * MIN, 40d, 15d);

        assertEquals(Arrays.asList("Maximum repetitions", "Maximum weight", "One-rep maximum (pro)",
                "Number of repetitions (pro)", "Workout volume (pro)"), algorithms(bench));
        // Oldest day first; two trainings of one day give two values
        assertEquals(day(before) + "[10.0]" + day(today) + "[5.0, 15.0]", values(calculate(bench, 0)));
        List<ExAlgorithmResultValue> maxWeight = calculate(bench, 1);
        // The earlier day's training has sets of 52.5 and 60, giving 60. Today's trainings give 70
        // and then 40, in time order.
        assertEquals(day(before) + "[60.0]" + day(today) + "[70.0, 40.0]", values(maxWeight));
        // The description lists the training's weights with the maximum in bold. 52.5 prints as 52
        // there.
        assertEquals("52, <b>60</b>", description(maxWeight, 0, 0));
    }

    @Test
    public void bodyweightSetsGiveTheMaximumRepsOfTheFirstValue() {
        Exercise pushUp = exercise("QUANTITY");
        // Bodyweight sets carry only reps, so value 2 is null. The algorithm reads only value 1.
        log(pushUp, before, 20d, null, 25d, null);
        log(pushUp, today, 30d, null);

        assertEquals(Arrays.asList("Maximum repetitions", "Number of repetitions (pro)"), algorithms(pushUp));
        List<ExAlgorithmResultValue> maxReps = calculate(pushUp, 0);
        // The earlier training's sets are 20 and 25, so its maximum is 25. Today's single set
        // gives 30.
        assertEquals(day(before) + "[25.0]" + day(today) + "[30.0]", values(maxReps));
        assertEquals("20, <b>25</b>", description(maxReps, 0, 0));
    }

    @Test
    public void aTrainingJustAfterLocalMidnightCountsForThatDay() {
        TimeZone hostZone = TimeZone.getDefault();
        // A fixed non-UTC zone makes local midnight differ from UTC midnight. The finally block
        // restores the host zone so later tests are unaffected.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Moscow"));
        try {
            Exercise bench = exercise("BARBELL");
            // Recomputed after the zone switch, because today from setUp was truncated in the host
            // zone.
            long day = DateUtils.truncate(new Date(), Calendar.DATE).getTime();
            // Four hours before local midnight falls on the previous day; thirty minutes after
            // falls on the day itself. That gives two separate days, each with one value.
            log(bench, day - 4 * 60 * MIN, 60d, 5d);
            log(bench, day + 30 * MIN, 70d, 5d);

            assertEquals(day(day - DAY) + "[60.0]" + day(day) + "[70.0]", values(calculate(bench, 1)));
        } finally {
            TimeZone.setDefault(hostZone);
        }
    }
}
