/*
 * Serializable history notification listener fixed to TrainingToExercise entities, with no members
 * of its own.
 */
package ru.sollenix.gymapplib.history.interfaces.observers;

import java.io.Serializable;

import ru.sollenix.gymapplib.db.entity.TrainingToExercise;

public interface ITrainingToExerciseLifecycleListener extends HistoryNotificationListener<TrainingToExercise>, Serializable {
}
