/*
 * A Robolectric test that opens TrainingActivity for an own program, the way the start screen
 * does. It clicks a day card and follows the started intent into TrainingDayActivity, checking
 * that the pager lands on that day and lists its exercises.
 */
package ru.sollenix.gymapplib.training;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.sollenix.gymapp.TestSupport;
import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.entity.Program;
import ru.sollenix.gymapplib.excercise.TrainingDayActivity;
import ru.sollenix.gymapplib.result.Workout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The current program's day cards; a card opens that day's exercises. */
@RunWith(RobolectricTestRunner.class)
public class TrainingActivityTest {

    @Test
    public void aDayCardOpensTheDaysExercises() {
        DBHelper db = Workout.fresh();
        // Workout gives a database with an own program whose days are "Arm day" and "Leg day".
        Program program = Workout.myProgram(db);
        // as the start screen opens a current program of the user's own
        TrainingActivity activity = TestSupport.start(TrainingActivity.class, new Intent()
                .putExtra("groupPosition", 0).putExtra("childPosition", 0)
                .putExtra("pr_id", -1L).putExtra("pr_ids", new long[]{program.getId()}));

        RecyclerView days = activity.findViewById(R.id.recyclerView);
        assertEquals("[Arm day, Leg day]", TestSupport.texts(days).toString());
        // Clicks the second card's root view, which should open day 1, "Leg day".
        days.getChildAt(1).findViewById(R.id.rl_root_view).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TrainingDayActivity.class.getName(), next.getComponent().getClassName());
        // The default of true makes the check fail if the extra is missing, so an own program must
        // pass is_mock as false.
        assertFalse(next.getBooleanExtra("is_mock", true));
        TrainingDayActivity day = TestSupport.start(TrainingDayActivity.class, next);
        ViewPager pager = day.findViewById(R.id.viewPager);
        // The pager must start on the clicked day, not on its first page.
        assertEquals("Leg day", pager.getAdapter().getPageTitle(pager.getCurrentItem()));
        assertTrue(TestSupport.texts(Workout.currentPage(pager)).containsAll(
                java.util.Arrays.asList("Barbell squat", "Leg press")));
    }
}
