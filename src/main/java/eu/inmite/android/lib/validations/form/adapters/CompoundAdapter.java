/*
 * Reads a compound button for validation, turning its checked state into a Boolean that says
 * whether it matches the state its Checked annotation requires.
 */
package eu.inmite.android.lib.validations.form.adapters;

import android.widget.CompoundButton;

import eu.inmite.android.lib.validations.form.annotations.Checked;
import eu.inmite.android.lib.validations.form.iface.IFieldAdapter;

import java.lang.annotation.Annotation;

/**
 * Adapter for compound buttons such as toggles and switches.
 */
public class CompoundAdapter implements IFieldAdapter<CompoundButton, Boolean> {

    @Override
    public Boolean getFieldValue(Annotation annotation, CompoundButton field) {
        // The annotation must be a Checked, or this cast throws ClassCastException.
        Checked checked = (Checked) annotation;
        // True on a match; with value() false, an unchecked button gives true.
        return checked.value() == field.isChecked();
    }
}
