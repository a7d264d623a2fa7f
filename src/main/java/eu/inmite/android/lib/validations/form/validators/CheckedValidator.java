/*
 * Validator tagged as the one for Checked; it passes whenever the adapter reported that the
 * checked state matched.
 */
package eu.inmite.android.lib.validations.form.validators;

import eu.inmite.android.lib.validations.form.annotations.Checked;
import eu.inmite.android.lib.validations.form.annotations.ValidatorFor;

import java.lang.annotation.Annotation;

@ValidatorFor(Checked.class)
public class CheckedValidator extends BaseValidator<Boolean> {

    @Override
    public boolean validate(Annotation annotation, Boolean input) {
        // The adapter has already compared the state, so the Boolean is returned as is; a null
        // input would throw on unboxing.
        return input;
    }
}
