/*
 * A Validator whose own check is ValidatorUtils.validateEmpty on the activity and value; the
 * no-argument form wraps no other Validator.
 */
package ru.sollenix.gymapplib.utils;

import android.app.Activity;

public class EmptyStringValidator extends Validator {

    public EmptyStringValidator() {
        this(null);
    }

    public EmptyStringValidator(Validator validator) {
        super(validator);
    }

    @Override
    protected boolean trueValidate(Activity activity, String valueToValidate) {
        return ValidatorUtils.validateEmpty(activity, valueToValidate);
    }
}
