/*
 * Drives the start screen with Robolectric against a fresh database. Each test seeds rows or
 * settings through DBHelper's WRITE or CFG and starts StartTrainingActivity through TestSupport.
 * It then reads the header, the recycler texts and the intent that a FAB or card click records on
 * the shadow. Program ids are either database ids (program 1) or catalog ids served by
 * CatalogProgramFactory's mock object. The last test changes CURRENT_PROGRAM_MY between two
 * starts, so it relies on the setting being read again on each start.
 */
package ru.sollenix.gymapplib.main;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import ru.sollenix.gymapp.TestSupport;
import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.SettingName;
import ru.sollenix.gymapplib.db.entity.ProgramDay;
import ru.sollenix.gymapplib.db.entity.TrainingExSet;
import ru.sollenix.gymapplib.db.entity.TrainingToExercise;
import ru.sollenix.gymapplib.history.TrainingDayHistoryActivity;
import ru.sollenix.gymapplib.programcatalog.CatalogProgramFactory;
import ru.sollenix.gymapplib.training.TrainingActivity;
import ru.sollenix.gymapplib.utils.TrainingDurationManger;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start screen shows the current program, recent trainings and the last measurement; its FAB opens the program. */
@RunWith(RobolectricTestRunner.class)
public class StartTrainingActivityTest {

    /**
     * Text of the view with id tab. The tests compare it with the current program's name, so the
     * header must show that name and nothing else.
     */
    private static String header(StartTrainingActivity activity) {
        return ((TextView) activity.findViewById(R.id.tab)).getText().toString();
    }

    @Test
    public void showsTheCurrentProgramAndItsFabOpensIt() {
        DBHelper db = TestSupport.freshDb();
        // Seeds one value of 80.5 for body parameter 1, stamped now, so the last-measurement card
        // has data. The assertions below expect it printed exactly as "80.5".
        db.WRITE.replaceBodyParamValue(null, 1L, System.currentTimeMillis(), 80.5, 0L, 0L, null);
        StartTrainingActivity activity = TestSupport.start(StartTrainingActivity.class);

        String program = db.READ.getProgramById(1L).getLocalisedName();
        assertEquals(program, header(activity));
        assertEquals(activity.getString(R.string.current_program), ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        List<String> texts = TestSupport.texts(activity.findViewById(R.id.recycler_view));
        // Both sides are lower-cased, so the card may show the parameter name in any letter case.
        assertTrue(texts.toString(), texts.toString().toLowerCase().contains(db.READ.getBodyParamById(1L).getLocalisedName().toLowerCase()));
        assertTrue(texts.toString(), texts.contains("80.5"));

        activity.findViewById(R.id.fab_start_program1).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TrainingActivity.class.getName(), next.getComponent().getClassName());
        // A program from the database sends pr_id -1 and its id inside pr_ids. The catalog case in
        // the third test does the reverse.
        assertEquals(-1L, next.getLongExtra("pr_id", 0));
        assertArrayEquals(new long[]{1L}, next.getLongArrayExtra("pr_ids"));
        // Starting TrainingActivity with the captured intent proves its extras are enough for that
        // screen to find and show the program.
        TrainingActivity training = TestSupport.start(TrainingActivity.class, next);
        assertTrue(TestSupport.texts(training.getWindow().getDecorView()).contains(program));
    }

    @Test
    public void listsRecentTrainingsInBatchesAndACardOpensItsDayHistory() {
        DBHelper db = TestSupport.freshDb();
        // Takes the first day of program 1 and that day's first exercise. Both lists must be
        // non-empty in a fresh database, or get(0) throws.
        ProgramDay day = db.READ.getProgramDayList(1L, false).get(0);
        Long exerciseId = db.READ.getExerciseListInProgramDay(day.getId()).get(0).getId();
        for (int i = 1; i <= 6; i++) { // one more than a batch of LoadTrainingListTask
            // Trainings 1 to 5 are inserted directly, i days back (i × 86400000 ms). The sixth
            // comes from TrainingDurationManger.getTraining with 10800000 ms (three hours). Each
            // then gets one exercise with one set of 40 × 10.
            Long trainingId = i == 6 ? TrainingDurationManger.getTraining(day.getId(), false, 10800000, true)
                    : db.WRITE.insertTraining(day.getId(), 0L, System.currentTimeMillis() - i * 86400000L, day.getLocalisedName(), 1L);
            TrainingToExercise exercise = db.WRITE.insertTrainingToExercise(
                    new TrainingToExercise(null, exerciseId, trainingId, null, true, null, null));
            db.WRITE.insertTrainingExSet(new TrainingExSet(null, exercise.getId(), System.currentTimeMillis(), 40.0, 10.0));
        }

        StartTrainingActivity activity = TestSupport.start(StartTrainingActivity.class);
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Six training rows plus two others gives 8, so all six appear even though there are more
        // than one batch.
        assertEquals(2 + 6, list.getAdapter().getItemCount());
        List<String> texts = TestSupport.texts(list);
        assertTrue(texts.toString(), texts.contains(activity.getString(R.string.recent_training)));
        assertTrue(texts.toString(), texts.contains(day.getLocalisedName()));
        assertTrue(texts.toString(), texts.contains(db.READ.getProgramById(1L).getLocalisedName()));

        // findViewById returns the first card_view in the hierarchy. Only the target screen and
        // history_type 0 are checked, not which training was opened.
        activity.findViewById(R.id.card_view).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TrainingDayHistoryActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0, next.getIntExtra("history_type", -1));
    }

    @Test
    public void aCatalogProgramCanBeCurrentAndAMissingOneFallsBackToTheCatalog() {
        DBHelper db = TestSupport.freshDb();
        // The expected name is read from the mock catalog rather than written as text, so it
        // follows whatever name the catalog holds.
        String catalogName = CatalogProgramFactory.getInstance().fetchMockProgramObject().getProgramById(9460L).getName();
        // The current-program setting holds catalog id 9460 here, not a database id.
        db.CFG.put(SettingName.CURRENT_PROGRAM_MY, 9460L);
        StartTrainingActivity activity = TestSupport.start(StartTrainingActivity.class);
        assertEquals(catalogName, header(activity));
        activity.findViewById(R.id.fab_start_program1).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(9460L, next.getLongExtra("pr_id", 0));
        // For a catalog program the id travels in pr_id alone, and pr_ids is absent.
        assertNull(next.getLongArrayExtra("pr_ids"));

        // No program has id 404. The screen must fall back to catalog program 9459 and also write
        // 9459 back into the setting, as the last assertion checks.
        db.CFG.put(SettingName.CURRENT_PROGRAM_MY, 404L);
        activity = TestSupport.start(StartTrainingActivity.class);
        assertEquals(CatalogProgramFactory.getInstance().fetchMockProgramObject().getProgramById(9459L).getName(), header(activity));
        assertEquals(Long.valueOf(9459L), db.CFG.get(SettingName.CURRENT_PROGRAM_MY));
    }
}
