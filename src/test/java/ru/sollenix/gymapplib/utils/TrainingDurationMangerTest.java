/*
 * Robolectric tests of TrainingDurationManger's static methods on a database from Workout.fresh(),
 * whose first program has at least two days. trainingWithSet makes an open training with one
 * exercise link and one set; bare insertTraining calls make empty ones. Each test calls one
 * manager method, then checks through db.READ which trainings are open, closed or gone.
 */
package ru.sollenix.gymapplib.utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

import ru.sollenix.gymapplib.result.Workout;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.entity.ProgramDay;
import ru.sollenix.gymapplib.db.entity.Training;
import ru.sollenix.gymapplib.db.entity.TrainingExSet;
import ru.sollenix.gymapplib.db.entity.TrainingToExercise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** The rules a workout rests on: one open training per day, expired ones closed, empty ones dropped. */
@RunWith(RobolectricTestRunner.class)
public class TrainingDurationMangerTest {

    /**
     * Three hours is 10,800,000 ms, which fits in an int; it is passed as the span after which an
     * open training expires.
     */
    private static final int THREE_HOURS = (int) TimeUnit.HOURS.toMillis(3);

    private DBHelper db;

    /**
     * Opens a training at startedAt, links the day's first exercise to it and adds one set stamped
     * at the same time; that set is what keeps the training from counting as empty.
     */
    private Long trainingWithSet(ProgramDay day, long startedAt) {
        Long id = db.WRITE.insertTraining(day.getId(), 0L, startedAt, day.getLocalisedName(), 0L);
        TrainingToExercise tte = db.WRITE.insertTrainingToExercise(new TrainingToExercise(null,
                db.READ.getExerciseListInProgramDay(day.getId()).get(0).getId(), id, 0L, true, null, null));
        db.WRITE.insertTrainingExSet(new TrainingExSet(null, tte.getId(), startedAt, 50d, 10d));
        return id;
    }

    @Test
    public void aDaysOpenTrainingIsFoundOrOpened() {
        db = Workout.fresh();
        ProgramDay day = db.READ.getProgramDayList(db.READ.getProgramList().get(0).getId(), false).get(0);

        // With the last argument false, no open training is found and none is made. With it true,
        // one is opened under the day's localised name.
        assertNull(TrainingDurationManger.getTraining(day.getId(), false, THREE_HOURS, false));
        Long opened = TrainingDurationManger.getTraining(day.getId(), false, THREE_HOURS, true);
        assertEquals(day.getLocalisedName(), db.READ.getTrainingById(opened).getDayName());

        Long withSet = trainingWithSet(day, System.currentTimeMillis());
        // Once another training for the day holds a set, the lookup returns it and deletes the
        // empty one opened before.
        assertEquals(withSet, TrainingDurationManger.getTraining(day.getId(), false, THREE_HOURS, true));
        assertNull("the training left without sets is dropped", db.READ.getTrainingById(opened));
    }

    @Test
    public void expiredTrainingsCloseAndEmptyOnesAreRemoved() {
        db = Workout.fresh();
        java.util.List<ProgramDay> days = db.READ.getProgramDayList(db.READ.getProgramList().get(0).getId(), false);
        long now = System.currentTimeMillis();
        // Started 1 s beyond the three-hour span, so it has expired; the running one began 1 s ago
        // and stays within the span.
        Long expired = trainingWithSet(days.get(0), now - THREE_HOURS - 1000);
        Long running = trainingWithSet(days.get(1), now - 1000);
        Long empty = db.WRITE.insertTraining(days.get(1).getId(), 0L, now, days.get(1).getLocalisedName(), 0L);

        // Expected result: the expired training is kept as a closed record, the running one stays
        // open, and the empty one is deleted.
        TrainingDurationManger.closeExpiredTrainingStamps(THREE_HOURS);

        assertEquals(1, db.READ.getOpenTrainingList().size());
        assertEquals(running, db.READ.getOpenTrainingList().get(0).getId());
        assertEquals(1, db.READ.getClosedTrainingCount());
        assertNotNull(db.READ.getTrainingById(expired));
        assertNull(db.READ.getTrainingById(empty));
    }

    @Test
    public void finishingClosesEveryOpenTraining() {
        db = Workout.fresh();
        java.util.List<ProgramDay> days = db.READ.getProgramDayList(db.READ.getProgramList().get(0).getId(), false);
        trainingWithSet(days.get(0), System.currentTimeMillis());
        // This second training has no set, so closing must delete it rather than count it as
        // closed.
        db.WRITE.insertTraining(days.get(1).getId(), 0L, System.currentTimeMillis(), days.get(1).getLocalisedName(), 0L);

        TrainingDurationManger.closeOpenTrainingStamps();

        assertEquals(0, db.READ.getOpenTrainingList().size());
        assertEquals(1, db.READ.getClosedTrainingCount());
    }
}
