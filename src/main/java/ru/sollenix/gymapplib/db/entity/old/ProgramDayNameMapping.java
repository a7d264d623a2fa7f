/*
 * Binds two example program days, arms and legs, to the Android string resource ids of their
 * display text.
 */
package ru.sollenix.gymapplib.db.entity.old;

import ru.sollenix.gymapplib.R;

public enum ProgramDayNameMapping {
    ARMS_DAY(R.string.arm_day_example),
    LEGS_DAY(R.string.leg_day_example);

    private int resId;

    ProgramDayNameMapping(int resId) {
        this.resId = resId;
    }

    public int getResId() {
        return resId;
    }
}
