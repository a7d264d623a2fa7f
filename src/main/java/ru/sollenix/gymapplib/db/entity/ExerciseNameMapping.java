/*
 * Ties each built-in exercise constant to an Android string resource id, so the display text for
 * that exercise can be looked up in the app's resources; getResId returns the id fixed at
 * construction.
 */
package ru.sollenix.gymapplib.db.entity;

import ru.sollenix.gymapplib.R;

public enum ExerciseNameMapping {

    BENCH_PRESS(R.string.bench_press),
    DUMBBELL_LATERAL_RAISES(R.string.dumbbell_lateral_raises),
    SQUATS_WITH_WEIGHTS(R.string.squats_with_weights),
    DEADLIFT(R.string.deadlift),
    STANDED_BARBELL_CURLS(R.string.standed_barbell_curls),
    FRENCH_PRESS(R.string.french_ex_name_base),
    JOGGING(R.string.jogging),
    PUSHUPS(R.string.pushups_ex_name_base),
    PULLUPS(R.string.podtyagivaniya_ex_name_base),
    WEIGHT(R.string.weight_1),
    BITCEPS_SIZE(R.string.volume_biceps),;

    /**
     * Resource id passed in each constant's declaration; it is never changed after the enum is
     * built.
     */
    private int resId;

    ExerciseNameMapping(int resId) {
        this.resId = resId;
    }

    public int getResId() {
        return resId;
    }
}
