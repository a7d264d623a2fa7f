/*
 * Three main-goal tags for a program, each carrying the Android string resource id of its display
 * label.
 */
package ru.sollenix.gymapplib.db.entity.program;

import ru.sollenix.gymapplib.R;

public enum MainGoalTag {
    BUILD_MUSCLE(R.string.muscule_building_1),
    INCREASE_STRENCH(R.string.increase_strength),
    FAT_LOSS(R.string.fat_loss_1);

    private int resId;

    MainGoalTag(int resId) {
        this.resId = resId;
    }

    public int getStringResId() {
        return resId;
    }
}
