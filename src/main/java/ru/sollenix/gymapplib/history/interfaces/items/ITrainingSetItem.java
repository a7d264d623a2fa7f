/*
 * History view holder contract that also holds a TrainingSet entity via getter and setter.
 */
package ru.sollenix.gymapplib.history.interfaces.items;

import ru.sollenix.gymapplib.history.entities.TrainingSet;

public interface ITrainingSetItem extends IHistoryViewHolder {
    public TrainingSet getTrainingSet();

    public void setTrainingSet(TrainingSet trainingSet);
}
