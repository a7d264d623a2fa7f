// Stand-in for eu.inmite.android.lib.validations.form.iface.IFieldAdapter (android-validation-komensky):
// reads the value to validate out of a field view.
package eu.inmite.android.lib.validations.form.iface;

import android.view.View;

import java.lang.annotation.Annotation;

public interface IFieldAdapter<V extends View, T> {
    T getFieldValue(Annotation annotation, V field);
}
