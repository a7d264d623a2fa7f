package ru.sollenix.gymapplib.training;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import ru.sollenix.gymapp.TestSupport;
import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.entity.Program;
import ru.sollenix.gymapplib.excercise.TrainingDayActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J5: the current program's day cards open that day's exercises. */
@RunWith(RobolectricTestRunner.class)
public class TrainingActivityTest {

    @Test
    public void aDayCardOpensTheDaysExercises() {
        DBHelper db = TestSupport.freshDb();
        Program program = db.READ.getProgramList().get(0);
        Intent intent = new Intent().putExtra("groupPosition", 0).putExtra("childPosition", 0)
                .putExtra("pr_id", -1L).putExtra("pr_ids", new long[]{program.getId()});
        TrainingActivity activity = TestSupport.start(TrainingActivity.class, intent);

        RecyclerView days = activity.findViewById(R.id.recyclerView);
        List<String> texts = TestSupport.texts(days);
        System.out.println("TEXTS " + texts + " " + TestSupport.texts(activity.getWindow().getDecorView()));
        days.getChildAt(1).findViewById(R.id.rl_root_view).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TrainingDayActivity.class.getName(), next.getComponent().getClassName());
        TrainingDayActivity day = TestSupport.start(TrainingDayActivity.class, next);
        System.out.println("DAY " + TestSupport.texts(day.getWindow().getDecorView()));
    }
}
