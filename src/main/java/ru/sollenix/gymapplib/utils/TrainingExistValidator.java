/*
 * A Validator whose own check is ValidatorUtils.validateTraining on the value; the no-argument
 * constructor passes null as the wrapped validator.
 */
package ru.sollenix.gymapplib.utils;

import android.app.Activity;

public class TrainingExistValidator extends Validator {

    public TrainingExistValidator() {
        this(null);
    }

    public TrainingExistValidator(Validator validator) {
        super(validator);
    }

    @Override
    protected boolean trueValidate(Activity activity, String valueToValidate) {
        return ValidatorUtils.validateTraining(activity, valueToValidate);
    }
}
