/*
 * Plays slide animations when an activity is created and when it pauses, using two direction
 * fields that subclasses can change. onCreate applies the start direction before super.onCreate,
 * and onPause applies the end direction before super.onPause. On back press it sets the next entry
 * direction of other screens through their static switchStartDirection methods. It leaves the
 * default back behaviour to activities that are not AbstractNavigableActivity subclasses.
 */
package ru.sollenix.gymapplib.main;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.excercise.TrainingDayActivity;
import ru.sollenix.gymapplib.result.ResultActivity;
import ru.sollenix.gymapplib.training.TrainingActivity;

/**
 * Определяет, анимировать ли переход в Activity
 */
public abstract class AbstractAnimateTransitionActivity extends AppCompatActivity {

    /**
     * By default entering plays the left animations and pausing plays the right ones.
     * setStartDirection only changes the entry animation if it is called before this class's
     * onCreate runs.
     */
    private AnimateDirection startDirection = AnimateDirection.LEFT_DIRECTION;
    private AnimateDirection endDirection = AnimateDirection.RIGHT_DIRECTION;

    protected void setStartDirection(AnimateDirection direct) {
        startDirection = direct;
    }

    protected void setEndDirection(AnimateDirection direct) {
        endDirection = direct;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // overridePendingTransition here picks the animation for the transition into this
        // activity. RIGHT uses right_in/right_out and LEFT uses left_in/left_out.
        if (startDirection == AnimateDirection.RIGHT_DIRECTION) {
            overridePendingTransition(R.anim.right_in, R.anim.right_out);
        } else if (startDirection == AnimateDirection.LEFT_DIRECTION) {
            overridePendingTransition(R.anim.left_in, R.anim.left_out);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPause() {
        // Applied before super.onPause, so the chosen pair animates the transition away from this
        // activity.
        if (endDirection == AnimateDirection.RIGHT_DIRECTION) {
            overridePendingTransition(R.anim.right_in, R.anim.right_out);
        } else if (endDirection == AnimateDirection.LEFT_DIRECTION) {
            overridePendingTransition(R.anim.left_in, R.anim.left_out);
        }
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Pressing back on the start screen makes its next entry slide with the right animations.
        if(StartTrainingActivity.class.isInstance(this)) {
            StartTrainingActivity.switchStartDirection(AnimateDirection.RIGHT_DIRECTION);
        } else {
            if(ResultActivity.class.isInstance(this)) {
                //если запущено из уведомления
                if(((ResultActivity)this).getNotificationLaunch()) {
                    // A ResultActivity opened from a notification also makes TrainingActivity and
                    // TrainingDayActivity enter from the right next time.
                    TrainingActivity.switchStartDirection(AnimateDirection.RIGHT_DIRECTION);
                    TrainingDayActivity.switchStartDirection(AnimateDirection.RIGHT_DIRECTION);
                }
            }
            // Every screen other than StartTrainingActivity sets StartTrainingActivity's next
            // entry to the right direction.
            StartTrainingActivity.switchStartDirection(AnimateDirection.RIGHT_DIRECTION);
        }
        //AbstractNavigableActivity реализует метод обратной навигации onBackPressed()
        if(!AbstractNavigableActivity.class.isInstance(this)) {
            // Only here does the platform back behaviour run; navigable activities decide for
            // themselves where back leads.
            super.onBackPressed();
        }
    }

    /**
     * Runs the platform back behaviour directly, skipping the direction switching above and any
     * subclass override of onBackPressed.
     */
    public void notOverrodeOnBackPressed() {
        super.onBackPressed();
    }

    public enum AnimateDirection {
        RIGHT_DIRECTION,
        LEFT_DIRECTION;

        public AnimateDirection opposite() {
            // Maps RIGHT to LEFT and LEFT to RIGHT.
            return (this == RIGHT_DIRECTION) ? LEFT_DIRECTION : RIGHT_DIRECTION;
        }
    }

}
