/*
 * Settings screen base that plays slide transitions when it is created and when it pauses, chosen
 * by two direction fields that subclasses can change. onCreate applies the start direction before
 * calling super, and onPause applies the end direction before calling super. A back press first
 * stores a start direction on StartTrainingActivity, then runs the default back handling only for
 * classes that are not navigable activities. notOverrodeOnBackPressed lets those navigable classes
 * reach the default handling directly.
 */
package ru.sollenix.guide;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import ru.sollenix.gymapp.R;
import ru.sollenix.gymapplib.main.AbstractAnimateTransitionActivity;
import ru.sollenix.gymapplib.main.AbstractNavigableActivity;
import ru.sollenix.gymapplib.main.StartTrainingActivity;

class AbstractAnimateTransitionSettingsActivity extends PreferenceActivity {

    public enum AnimateDirection {
        RIGHT_DIRECTION, LEFT_DIRECTION;

        /**
         * Returns the other direction: LEFT gives RIGHT, RIGHT gives LEFT.
         */
        public AnimateDirection opposite() {
            return this == LEFT_DIRECTION ? RIGHT_DIRECTION : LEFT_DIRECTION;
        }
    }

    /**
     * Read in onCreate, so a subclass must change it before onCreate runs for it to affect the
     * opening slide.
     */
    private AnimateDirection startDirection = AnimateDirection.LEFT_DIRECTION;

    /**
     * Read on every onPause, so a change takes effect at the next pause.
     */
    private AnimateDirection endDirection = AnimateDirection.RIGHT_DIRECTION;

    protected void setStartDirection(AnimateDirection direct) {
        this.startDirection = direct;
    }

    protected void setEndDirection(AnimateDirection direct) {
        this.endDirection = direct;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        if (startDirection == AnimateDirection.RIGHT_DIRECTION) {
            overridePendingTransition(R.anim.right_in, R.anim.right_out);
        } else if (startDirection == AnimateDirection.LEFT_DIRECTION) {
            overridePendingTransition(R.anim.left_in, R.anim.left_out);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPause() {
        if (endDirection == AnimateDirection.RIGHT_DIRECTION) {
            overridePendingTransition(R.anim.right_in, R.anim.right_out);
        } else if (endDirection == AnimateDirection.LEFT_DIRECTION) {
            overridePendingTransition(R.anim.left_in, R.anim.left_out);
        }
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Uses the direction enum of AbstractAnimateTransitionActivity, not this class's: LEFT
        // when this object is a StartTrainingActivity, RIGHT otherwise.
        if (StartTrainingActivity.class.isInstance(this)) {
            StartTrainingActivity.switchStartDirection(
                    AbstractAnimateTransitionActivity.AnimateDirection.LEFT_DIRECTION);
        } else {
            StartTrainingActivity.switchStartDirection(
                    AbstractAnimateTransitionActivity.AnimateDirection.RIGHT_DIRECTION);
        }
        // Navigable activities skip the default back action here and must call
        // notOverrodeOnBackPressed to finish.
        if (!AbstractNavigableActivity.class.isInstance(this)) {
            super.onBackPressed();
        }
    }

    /**
     * Goes straight to PreferenceActivity's back handling and skips the direction bookkeeping
     * above.
     */
    public void notOverrodeOnBackPressed() {

        super.onBackPressed();
    }
}
