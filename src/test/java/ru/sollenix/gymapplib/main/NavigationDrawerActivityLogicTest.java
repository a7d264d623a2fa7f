/*
 * Checks the start screen's navigation drawer. Every drawer row must start its own screen after
 * the drawer's delay, and Back on that screen must start the start screen again. Tapping the
 * start-training row must start nothing, and Back on the start screen sends the user home. A
 * separate test checks that the drawer opens by itself on the first start after a fresh database,
 * but not on the next start.
 */
package ru.sollenix.gymapplib.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.sollenix.gymapp.TestSupport;
import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.settings.SettingsActivity;
import ru.sollenix.gymapplib.training.ProgramActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Each row of the start screen's drawer opens its screen; Back there returns to the start screen. */
@RunWith(RobolectricTestRunner.class)
public class NavigationDrawerActivityLogicTest {

    /** Lets the drawer's delayed start (150 ms) run. */
    private static Intent startedAfterDelay(Activity activity) {
        // The drawer starts screens only after a 150 ms delay, so the main looper is advanced by
        // that much before the started intent is read; null means nothing was started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void eachRowOpensItsScreenAndBackReturnsToTheStartScreen() {
        TestSupport.freshDb();
        StartTrainingActivity start = TestSupport.start(StartTrainingActivity.class);
        // A LinkedHashMap keeps the rows in insertion order, so the screens are visited in the
        // drawer's order.
        Map<Integer, Class<? extends Activity>> rows = new LinkedHashMap<>();
        rows.put(R.id.llTraining, ProgramActivity.class);
        rows.put(R.id.llExercises, ExerciseMainActivity.class);
        rows.put(R.id.llCalender, CalendarMainActivity.class);
        rows.put(R.id.llGraphs, GraphMainActivity.class);
        rows.put(R.id.llBodyMeasurements, BodyParamsActivity.class);
        rows.put(R.id.llFood, SportFoodActivity.class);
        rows.put(R.id.llSettings, SettingsActivity.class);
        for (Map.Entry<Integer, Class<? extends Activity>> row : rows.entrySet()) {
            start.findViewById(row.getKey()).performClick();
            Intent intent = startedAfterDelay(start);
            assertEquals(row.getValue().getName(), intent.getComponent().getClassName());

            // Each screen is started from the captured intent, so Back is tested on the screen
            // with the extras the drawer gave it.
            Activity screen = TestSupport.start(row.getValue(), intent);
            screen.onBackPressed();
            Intent back = startedAfterDelay(screen);
            // The screen's name is the failure message, telling which screen's Back went wrong.
            assertEquals(row.getValue().getName(), StartTrainingActivity.class.getName(), back.getComponent().getClassName());
        }

        start.findViewById(R.id.llStartTraining).performClick();
        // This row is expected to start no activity, even after the delay.
        assertNull(startedAfterDelay(start));
        start.onBackPressed(); // Back on the start screen leaves the app
        // Back here starts a home-category intent instead of finishing into another screen.
        assertTrue(shadowOf(start).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    /** Whether the drawer starts opening within two seconds (Robolectric draws no animation frames). */
    private static boolean drawerOpensByItself(StartTrainingActivity activity) {
        // Records every state change the drawer reports while the looper runs.
        final List<Integer> states = new ArrayList<>();
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerStateChanged(int newState) {
                states.add(newState);
            }
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Settling is the state of a drawer moving on its own, so it appears even when no
        // animation frames are drawn.
        return states.contains(DrawerLayout.STATE_SETTLING);
    }

    @Test
    public void theDrawerOpensByItselfOnTheFirstStartOnly() {
        TestSupport.freshDb();
        assertTrue(drawerOpensByItself(TestSupport.start(StartTrainingActivity.class)));
        // The second start happens without resetting the database, so whatever marks the first
        // start stays in place and the drawer must stay closed.
        assertFalse(drawerOpensByItself(TestSupport.start(StartTrainingActivity.class)));
    }
}
