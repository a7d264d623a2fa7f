/*
 * Workout type tag for a program, single muscle group, split or full body, each with its label's
 * string resource id.
 */
package ru.sollenix.gymapplib.db.entity.program;

import ru.sollenix.gymapplib.R;

public enum WorkoutType {
    SINGLE_MUSCLE_GROUP(R.string.single_muscle),
    SPLIT(R.string.split),
    FULLBODY(R.string.fullbody);

    private int resId;

    WorkoutType(int resId) {
        this.resId = resId;
    }

    public int getStringResId() {
        return resId;
    }

}
