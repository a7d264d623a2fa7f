/*
 * Chains validators: validate runs the wrapped validator first and, through &&, calls this one's
 * trueValidate only when the inner one passed. The innermost check therefore runs first and
 * evaluation stops at the first failure; a null wrapped validator ends the chain.
 */
package ru.sollenix.gymapplib.utils;

import android.app.Activity;

public abstract class Validator {

    private final Validator validator;

    public Validator(Validator validator) {
        super();
        this.validator = validator;
    }

    public final boolean validate(Activity activity, String valueToValidate) {
        if (validator != null) {
            return validator.validate(activity, valueToValidate) && trueValidate(activity, valueToValidate);
        } else {
            return trueValidate(activity, valueToValidate);
        }
    }

    protected abstract boolean trueValidate(Activity activity, String valueToValidate);
}
