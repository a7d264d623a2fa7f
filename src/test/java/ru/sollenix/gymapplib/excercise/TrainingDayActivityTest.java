package ru.sollenix.gymapplib.excercise;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import ru.sollenix.gymapp.TestSupport;
import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.entity.Program;
import ru.sollenix.gymapplib.db.entity.ProgramDay;
import ru.sollenix.gymapplib.result.Workout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TrainingDayActivityTest {

    @Test
    public void addsAnExerciseToTheDay() {
        DBHelper db = Workout.fresh();
        Program program = Workout.myProgram(db);
        ProgramDay armDay = db.READ.getProgramDayList(program.getId(), false).get(0);
        TrainingDayActivity day = TestSupport.start(TrainingDayActivity.class, Workout.dayIntent(program.getId(), 0, false));
        day.findViewById(R.id.fab).performClick();
        Intent next = shadowOf(day).getNextStartedActivity();
        System.out.println("NEXT " + next + next.getExtras());
        AddExerciseActivity add = TestSupport.start(AddExerciseActivity.class, next);
        ExpandableListView list = add.findViewById(R.id.exercise_list);
        System.out.println("ADD " + TestSupport.texts(list) + " groups " + list.getExpandableListAdapter().getGroupCount());
        list.expandGroup(0);
        TestSupport.idle();
        System.out.println("ADD2 " + TestSupport.texts(list));
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0));
        list.performItemClick(list.getChildAt(flat - list.getFirstVisiblePosition()), flat, 0);
        shadowOf(add).clickMenuItem(R.id.action_add_exercise);
        System.out.println("FIN " + add.isFinishing() + " " + db.READ.getExerciseListInProgramDay(armDay.getId()));
    }

    @Test
    public void commentsAndRemovesAnExerciseOfTheDay() {
        DBHelper db = Workout.fresh();
        Program program = Workout.myProgram(db);
        ProgramDay armDay = db.READ.getProgramDayList(program.getId(), false).get(0);
        TrainingDayActivity day = TestSupport.start(TrainingDayActivity.class, Workout.dayIntent(program.getId(), 0, false));
        RecyclerView list = Workout.currentPage((ViewPager) day.findViewById(R.id.viewPager)).findViewById(R.id.recyclerView);
        list.getChildAt(0).findViewById(R.id.imageMenuClick).performClick();
        Workout.clickPopupItem(day.getString(R.string.comment));
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.getCustomView().findViewById(R.id.text_label)).setText("Slow down");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        TestSupport.idle();
        list = Workout.currentPage((ViewPager) day.findViewById(R.id.viewPager)).findViewById(R.id.recyclerView);
        System.out.println("COMMENT " + TestSupport.texts(list));

        list.getChildAt(1).findViewById(R.id.imageMenuClick).performClick();
        Workout.clickPopupItem(day.getString(R.string.delete_1));
        dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        TestSupport.idle();
        list = Workout.currentPage((ViewPager) day.findViewById(R.id.viewPager)).findViewById(R.id.recyclerView);
        System.out.println("REMOVED " + TestSupport.texts(list) + db.READ.getExerciseListInProgramDay(armDay.getId()).size());

        shadowOf(day).clickMenuItem(R.id.action_day_menu);
        Workout.clickPopupItem(day.getString(R.string.edit));
        dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.getCustomView().findViewById(R.id.edit_name)).setText("Biceps day");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        TestSupport.idle();
        System.out.println("RENAMED " + db.READ.getProgramDayById(armDay.getId()).getLocalisedName() + TestSupport.texts(day.getWindow().getDecorView()));
    }
}
