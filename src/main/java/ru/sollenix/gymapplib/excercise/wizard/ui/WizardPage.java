/*
 * Contract for wizard pages that share one exercise preview and write back into it.
 */
package ru.sollenix.gymapplib.excercise.wizard.ui;

import ru.sollenix.gymapplib.excercise.wizard.data.ExercisePreview;

public interface WizardPage {
    ExercisePreview getExercisePreview();

    void updateExercisePreview();
}
