/*
 * Runtime field annotation that sets the checked state a field must have, plus an order value and
 * a message id.
 */
package eu.inmite.android.lib.validations.form.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Checked {

    /**
     * Defaults to 1000 when not given.
     */
    int order() default 1000;

    /**
     * Defaults to 0 when not given.
     */
    int messageId() default 0;

    /**
     * Required checked state, true by default.
     */
    boolean value() default true;
}
