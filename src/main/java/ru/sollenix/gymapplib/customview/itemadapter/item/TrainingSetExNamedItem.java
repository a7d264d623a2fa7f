/*
 * List entry of type TRAINING_SET_EX_NAMED_SECTION that pairs an exercise with its training sets.
 * Both are fixed at construction, and the list is kept and returned as the same reference it was
 * given.
 */
package ru.sollenix.gymapplib.customview.itemadapter.item;

import java.util.List;

import ru.sollenix.gymapplib.db.entity.Exercise;
import ru.sollenix.gymapplib.db.entity.old.TrainingSet;

public class TrainingSetExNamedItem implements Item {
    private final List<TrainingSet> setList;
    private final Exercise exercise;


    public TrainingSetExNamedItem(Exercise exercise, List<TrainingSet> setList) {
        this.setList = setList;
        this.exercise = exercise;
    }

    @Override
    public ItemType getType() {
        return ItemType.TRAINING_SET_EX_NAMED_SECTION;
    }

    public List<TrainingSet> getSetList() {
        return setList;
    }

    public Exercise getExercise() {
        return exercise;
    }
}
