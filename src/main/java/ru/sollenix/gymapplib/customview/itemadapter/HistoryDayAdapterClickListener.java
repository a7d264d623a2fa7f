/*
 * Adds actions on a whole training, identified by its id, to the history callbacks.
 */
package ru.sollenix.gymapplib.customview.itemadapter;

public interface HistoryDayAdapterClickListener extends HistoryAdapterClickListener {
	void clickDeleteTraining(Long trainingId);

	void clickAddTrainingToExercises(Long trainingId);
}
