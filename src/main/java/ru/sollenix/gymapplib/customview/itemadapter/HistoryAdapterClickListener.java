/*
 * Callbacks through which history list adapters hand record ids to their host, which carries out
 * edits and deletions.
 */
package ru.sollenix.gymapplib.customview.itemadapter;

public interface HistoryAdapterClickListener {

    void clickEditTrainingSet(Long trainingId);

    void clickRemoveTrainingSet(Long trainingExSetId);

    void clickAddTrainingSet(Long trainingToExerciseId);

    void clickRemoveTrainingSetListFromStamp(Long training_to_exercise_id);

    void clickEditTteComment(Long id, String newComment);
}
