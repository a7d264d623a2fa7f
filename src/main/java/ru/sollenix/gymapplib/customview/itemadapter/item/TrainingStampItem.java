/*
 * List entry of type TRAINING_STAMP_SECTION that wraps a single training stamp, which is fixed
 * when the entry is constructed.
 */
package ru.sollenix.gymapplib.customview.itemadapter.item;

import ru.sollenix.gymapplib.db.entity.old.TrainingStamp;

public class TrainingStampItem implements Item {
    private final TrainingStamp stamp;

    public TrainingStampItem(TrainingStamp trainingStamp) {
        this.stamp = trainingStamp;
    }

    @Override
    public ItemType getType() {
        return ItemType.TRAINING_STAMP_SECTION;
    }
}
