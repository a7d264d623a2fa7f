/*
 * History view holder contract that also holds a TrainingToExercise entity via getter and setter.
 */
package ru.sollenix.gymapplib.history.interfaces.items;

import ru.sollenix.gymapplib.db.entity.TrainingToExercise;

public interface IExerciseItem extends IHistoryViewHolder {

    public TrainingToExercise getTrainingToExercise();

    public void setTrainingToExercise(TrainingToExercise trainingToExercise);
}
