/*
 * Base type of every wizard step fragment, which the adapter casts to; it returns its
 * exercisePreview field for WizardPage, and that field is null until set.
 */
package ru.sollenix.gymapplib.excercise.wizard.ui;

import android.support.v4.app.Fragment;

import ru.sollenix.gymapplib.excercise.wizard.data.ExercisePreview;

public abstract class BaseExerciseFragment extends Fragment implements WizardPage {

    protected String TAG = getClass().getSimpleName();

    ExercisePreview exercisePreview;

    @Override
    public ExercisePreview getExercisePreview() {
        return exercisePreview;
    }
}
