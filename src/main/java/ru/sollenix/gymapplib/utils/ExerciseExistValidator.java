/*
 * A Validator whose own check is ValidatorUtils.validateExercise on the activity and value, built
 * around the Validator it is given.
 */
package ru.sollenix.gymapplib.utils;

import android.app.Activity;

public class ExerciseExistValidator extends Validator {

    public ExerciseExistValidator(Validator validator) {
        super(validator);
    }

    @Override
    protected boolean trueValidate(Activity activity, String valueToValidate) {
        return ValidatorUtils.validateExercise(activity, valueToValidate);
    }
}
