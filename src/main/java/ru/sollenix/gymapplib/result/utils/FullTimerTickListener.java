/*
 * Ends the workout once too much time has passed since the last recorded set. On each chronometer
 * tick it calls handleTick, which takes the last set from the result database controller, or from
 * TimerUtil when that gives null, and compares the set's age with a time border. The border is
 * read from default shared preferences at construction. When the border is reached, the listener
 * detaches itself from the timer and calls the activity's finishWorkout.
 */
package ru.sollenix.gymapplib.result.utils;

import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.widget.Chronometer;

import com.google.common.base.Preconditions;

import ru.sollenix.gymapplib.db.entity.TrainingExSet;
import ru.sollenix.gymapplib.result.ResultActivity;
import ru.sollenix.gymapplib.result.ResultFragment;
import ru.sollenix.gymapplib.utils.timer.IChronometerPersist;
import ru.sollenix.gymapplib.utils.timer.TimeBorderExceededListener;
import ru.sollenix.gymapplib.utils.timer.TimerUtil;

public class FullTimerTickListener implements Chronometer.OnChronometerTickListener {

    private ResultFragment curResultFragment;
    private IChronometerPersist fullTimer;
    private Long timeBorder;

    public FullTimerTickListener(@NonNull ResultFragment curResultFragment, @NonNull IChronometerPersist fullTimer) {
        this.curResultFragment = curResultFragment;
        this.fullTimer = fullTimer;

        // Read once, so later preference changes are not seen by this listener.
        timeBorder = TimerUtil.getTimeBorder(PreferenceManager.getDefaultSharedPreferences(ResultActivity.activity));
    }

    @Override
    public void onChronometerTick(Chronometer chronometer) {
        // Each check throws NullPointerException with its message if the fragment, timer, border
        // or static activity is missing.
        Preconditions.checkNotNull(curResultFragment, "expected curResultFragment not null");
        Preconditions.checkNotNull(fullTimer, "expected fullTimer not null");
        Preconditions.checkNotNull(timeBorder, "expected timeBorder not null");
        Preconditions.checkNotNull(ResultActivity.activity, "expected activity not null");

        handleTick(curResultFragment.getResultDbController(ResultActivity.activity), timeBorder, new TimeBorderExceededListener() {
            @Override
            public void onTimeBorderExceeded() {
                // Detaching first keeps later ticks from calling finishWorkout again.
                fullTimer.removeTickListener(FullTimerTickListener.this);
                ResultActivity.activity.finishWorkout();
            }
        });
    }

    public static void handleTick(@NonNull ResultDbController resultDbController, long timeBorder, @NonNull TimeBorderExceededListener timeBorderExceededListener) {

        TrainingExSet trainingExSet = resultDbController.getLastTrainingExSetFromDb();
        // Falls back to TimerUtil when the database has no last set.
        if (trainingExSet == null) {
            trainingExSet = TimerUtil.getLastTrainingExSet();
        }

        // With no set from either source, the tick does nothing.
        if (trainingExSet != null) {
            long now = System.currentTimeMillis();

            // Milliseconds since the set was created; e.g. border 1000 and passed 1000 already
            // fires, since the check is >=.
            long passed = now - trainingExSet.getCreateTime();
            if (passed >= timeBorder) {
                timeBorderExceededListener.onTimeBorderExceeded();
            }
        }
    }
}
