/*
 * Target gender tag for a program, male, female or both, each bound to its label's string resource
 * id.
 */
package ru.sollenix.gymapplib.db.entity.program;

import ru.sollenix.gymapplib.R;

public enum TargetGender {
    MALE(R.string.male_1),
    FEMALE(R.string.female_1),
    MALE_FEMALE(R.string.male_female);

    private int resId;

    TargetGender(int resId) {
        this.resId = resId;
    }

    public int getStringResId() {
        return resId;
    }
}
