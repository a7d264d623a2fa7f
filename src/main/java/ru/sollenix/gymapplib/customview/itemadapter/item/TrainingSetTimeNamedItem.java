/*
 * List entry of type TRAINING_SET_TIME_NAMED_SECTION that wraps a list of training sets given at
 * construction. The getter returns that same list, so changes made by callers show through the
 * entry.
 */
package ru.sollenix.gymapplib.customview.itemadapter.item;

import java.util.List;

import ru.sollenix.gymapplib.db.entity.old.TrainingSet;

public class TrainingSetTimeNamedItem implements Item {
    private final List<TrainingSet> trainingSetList;
    @Override
    public ItemType getType() {
        return ItemType.TRAINING_SET_TIME_NAMED_SECTION;
    }

    public TrainingSetTimeNamedItem(List<TrainingSet> trainingSetList) {
        this.trainingSetList = trainingSetList;
    }

    public List<TrainingSet> getTrainingSetList() {
        return trainingSetList;
    }
}
