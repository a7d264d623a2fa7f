// Stand-in for eu.inmite.android.lib.validations.form.validators.BaseValidator (android-validation-komensky):
// checks a field value against the rule of its annotation.
package eu.inmite.android.lib.validations.form.validators;

import java.lang.annotation.Annotation;

public abstract class BaseValidator<T> {
    public abstract boolean validate(Annotation annotation, T input);
}
