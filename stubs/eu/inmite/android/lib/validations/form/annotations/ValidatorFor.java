// Stand-in for eu.inmite.android.lib.validations.form.annotations.ValidatorFor (android-validation-komensky):
// names the field annotation(s) a validator class checks.
package eu.inmite.android.lib.validations.form.annotations;

import java.lang.annotation.Annotation;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ValidatorFor {
    Class<? extends Annotation>[] value();
}
