package ru.sollenix.gymapplib.history;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.apache.commons.lang3.time.DateUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import ru.sollenix.gymapp.TestSupport;
import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.db.DBHelper;
import ru.sollenix.gymapplib.db.entity.Exercise;
import ru.sollenix.gymapplib.db.entity.TrainingExSet;
import ru.sollenix.gymapplib.db.entity.TrainingToExercise;
import ru.sollenix.gymapplib.excercise.AddExerciseActivity;
import ru.sollenix.gymapplib.training.PickTrainingActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J29: a day's history opened as the calendar opens it; the items' actions and the FAB menu. */
@RunWith(RobolectricTestRunner.class)
public class ScratchHistoryTmpTest {

    private DBHelper db;
    private Date today;
    private long trainingId;
    private TrainingToExercise tte;
    private String exerciseName;

    @Before
    public void logTraining() {
        db = TestSupport.freshDb();
        today = DateUtils.truncate(new Date(), Calendar.DATE);
        Exercise exercise = db.READ.getAllExercises().get(0);
        exerciseName = exercise.getName().substring(0, 1).toUpperCase() + exercise.getName().substring(1);
        long time = DateUtils.addHours(today, 10).getTime();
        trainingId = db.WRITE.insertTraining(0L, 0L, time, "Legs", 1L);
        tte = db.WRITE.insertTrainingToExercise(new TrainingToExercise(null, exercise.getId(), trainingId, 0L, false, "easy", null));
        db.WRITE.insertTrainingExSet(new TrainingExSet(null, tte.getId(), time, 50d, 10d));
        db.WRITE.insertTrainingExSet(new TrainingExSet(null, tte.getId(), time, 60d, 8d));
    }

    private TrainingDayHistoryActivity open() {
        Intent intent = new Intent();
        intent.putExtra("history_type", 0);
        intent.putExtra("date", today);
        return TestSupport.start(TrainingDayHistoryActivity.class, intent);
    }

    /** The page the pager shows (the one it made visible to the user). */
    private static HistoryPage shown(TrainingDayHistoryActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof HistoryPage && fragment.getUserVisibleHint()) {
                return (HistoryPage) fragment;
            }
        }
        throw new AssertionError("no page shown");
    }

    private static View shownPage(TrainingDayHistoryActivity activity) {
        return shown(activity).getView();
    }

    /** Opens the popup of a card's "more" button and clicks the entry with that text. */
    private static void chooseAction(View moreButton, int textRes) {
        moreButton.performClick();
        View rows = shadowOf(TestSupport.app()).getLatestPopupWindow().getContentView();
        String text = moreButton.getContext().getString(textRes).toUpperCase();
        for (View row : rows.getTouchables()) {
            if (((TextView) row).getText().toString().equals(text)) {
                row.performClick();
                TestSupport.idle();
                return;
            }
        }
        throw new AssertionError("no action " + text);
    }

    private static View exerciseMore(TrainingDayHistoryActivity activity) {
        return shownPage(activity).findViewById(R.id.training_exercises).findViewById(R.id.more_button);
    }

    private static MaterialDialog latestMaterialDialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private static void press(MaterialDialog dialog) {
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        TestSupport.idle();
    }

    private static int shownItems(TrainingDayHistoryActivity activity) {
        return ((RecyclerView) shownPage(activity).findViewById(R.id.main_content)).getAdapter().getItemCount();
    }

    @Test
    public void scratch() {
        TrainingDayHistoryActivity activity = open();
        // edit time of training
        chooseAction(shownPage(activity).findViewById(R.id.more_button), R.string.change_time);
        android.app.TimePickerDialog tpd = (android.app.TimePickerDialog) ShadowDialog.getLatestDialog();
        tpd.updateTime(7, 15);
        tpd.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        System.out.println("SCRATCH time " + new Date(db.READ.getTrainingById(trainingId).getCreateTime()) + " texts " + TestSupport.texts(shownPage(activity)));
        // add exercise to training (ADD)
        chooseAction(shownPage(activity).findViewById(R.id.more_button), R.string.add);
        System.out.println("SCRATCH add dialog " + ShadowDialog.getLatestDialog());
        ShadowDialog.getLatestDialog().dismiss();
        TestSupport.idle();
        // cancel a FAB measure
        activity.findViewById(R.id.fab_measure).performClick();
        TestSupport.idle();
        latestMaterialDialog().getActionButton(DialogAction.NEGATIVE).performClick();
        TestSupport.idle();
        // add measure then edit and delete it
        activity.findViewById(R.id.fab_measure).performClick();
        TestSupport.idle();
        press(latestMaterialDialog());
        activity.findViewById(R.id.fab_nutrition).performClick();
        TestSupport.idle();
        press(latestMaterialDialog());
        System.out.println("SCRATCH texts " + TestSupport.texts(shownPage(activity)));
        RecyclerView list = shownPage(activity).findViewById(R.id.main_content);
        for (int i = 1; i < list.getChildCount(); i++) {
            View more = list.getChildAt(i).findViewById(R.id.more_button);
            chooseAction(more, R.string.change_time);
            System.out.println("SCRATCH item " + i + " time dialog " + ShadowDialog.getLatestDialog());
            ShadowDialog.getLatestDialog().cancel();
            TestSupport.idle();
        }
        for (int i = list.getChildCount() - 1; i >= 1; i--) {
            View more = list.getChildAt(i).findViewById(R.id.more_button);
            more.performClick();
            View rows = shadowOf(TestSupport.app()).getLatestPopupWindow().getContentView();
            System.out.println("SCRATCH actions " + TestSupport.texts(rows));
            ((ViewGroup) rows).getChildAt(0).performClick();
            TestSupport.idle();
            System.out.println("SCRATCH edit dialog " + ShadowDialog.getLatestDialog());
            press(latestMaterialDialog());
            chooseAction(list.getChildAt(i).findViewById(R.id.more_button), R.string.remove_1);
            press(latestMaterialDialog());
            System.out.println("SCRATCH after delete " + TestSupport.texts(shownPage(activity)));
        }
        // nutrition edit + delete
        View nut = list.getChildAt(list.getChildCount() - 1).findViewById(R.id.more_button);
        chooseAction(nut, R.string.edit);
        press(latestMaterialDialog());
        System.out.println("SCRATCH after food edit " + TestSupport.texts(shownPage(activity)));
        chooseAction(list.getChildAt(list.getChildCount() - 1).findViewById(R.id.more_button), R.string.remove_1);
        press(latestMaterialDialog());
        System.out.println("SCRATCH after food delete " + TestSupport.texts(shownPage(activity)) + " db " + db.READ.getSportFoodValuesInInterval(today.getTime(), DateUtils.addDays(today, 1).getTime()));
        // FAB inner training with result OK
        activity.findViewById(R.id.fab_inner_training).performClick();
        Intent addExercise = shadowOf(activity).getNextStartedActivity();
        long inner = addExercise.getLongExtra("training_idd", 0);
        db.WRITE.insertTrainingToExercise(new TrainingToExercise(null, db.READ.getAllExercises().get(1).getId(), inner, 0L, false, null, null));
        shadowOf(activity).receiveResult(addExercise, Activity.RESULT_OK, null);
        TestSupport.idle();
        System.out.println("SCRATCH reloaded " + TestSupport.texts(shownPage(activity)));
        // inner item ADD
        list = shownPage(activity).findViewById(R.id.main_content);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView group = list.getChildAt(i).findViewById(R.id.training_group);
            if (group != null && group.getText().toString().equals(activity.getString(R.string.training_without_program)) && i > 0) {
                chooseAction(list.getChildAt(i).findViewById(R.id.more_button), R.string.add);
                Intent next = shadowOf(activity).getNextStartedActivity();
                System.out.println("SCRATCH inner add " + next + " " + next.getExtras());
            }
        }
    }
}
