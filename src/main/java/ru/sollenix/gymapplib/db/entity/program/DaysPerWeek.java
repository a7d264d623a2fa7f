/*
 * Seven weekly frequency tags, one through seven days, each carrying the Android string resource
 * id of its label, read through getStringResId.
 */
package ru.sollenix.gymapplib.db.entity.program;

import ru.sollenix.gymapplib.R;

public enum DaysPerWeek {
    ONE_DAY(R.string.tag_1_day),
    TWO_DAY(R.string.tag_2_day),
    THREE_DAY(R.string.tag_3_day),
    FOUR_DAY(R.string.tag_4_day),
    FIVE_DAY(R.string.tag_5_day),
    SIX_DAY(R.string.tag_6_day),
    SEVEN_DAY(R.string.tag_7_day);

    private int resId;

    DaysPerWeek(int resId) {
        this.resId = resId;
    }

    public int getStringResId() {
        return resId;
    }
}
