package ru.sollenix.gymapplib.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;

import ru.sollenix.gymapp.TestSupport;
import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.settings.SettingsActivity;
import ru.sollenix.gymapplib.training.ProgramActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** J3: each row of the start screen's drawer opens its screen; Back there returns to the start screen. */
@RunWith(RobolectricTestRunner.class)
public class NavigationDrawerActivityLogicTest {

    /** Lets the drawer's delayed start (150 ms) run. */
    private static Intent startedAfterDelay(Activity activity) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void eachRowOpensItsScreenAndBackReturnsToTheStartScreen() {
        TestSupport.freshDb();
        StartTrainingActivity start = TestSupport.start(StartTrainingActivity.class);
        DrawerLayout drawer = start.findViewById(R.id.drawer_layout);
        Map<Integer, Class<? extends Activity>> rows = new LinkedHashMap<>();
        rows.put(R.id.llTraining, ProgramActivity.class);
        rows.put(R.id.llExercises, ExerciseMainActivity.class);
        rows.put(R.id.llCalender, CalendarMainActivity.class);
        rows.put(R.id.llGraphs, GraphMainActivity.class);
        rows.put(R.id.llBodyMeasurements, BodyParamsActivity.class);
        rows.put(R.id.llFood, SportFoodActivity.class);
        rows.put(R.id.llSettings, SettingsActivity.class);
        for (Map.Entry<Integer, Class<? extends Activity>> row : rows.entrySet()) {
            drawer.openDrawer(Gravity.START);
            start.findViewById(row.getKey()).performClick();
            assertFalse(drawer.isDrawerOpen(Gravity.START));
            Intent intent = startedAfterDelay(start);
            assertEquals(row.getValue().getName(), intent.getComponent().getClassName());

            Activity screen = TestSupport.start(row.getValue(), intent);
            screen.onBackPressed();
            Intent back = startedAfterDelay(screen);
            assertEquals(row.getValue().getName(), StartTrainingActivity.class.getName(), back.getComponent().getClassName());
        }

        start.findViewById(R.id.llStartTraining).performClick();
        assertNull(startedAfterDelay(start));
    }
}
