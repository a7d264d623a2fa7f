// Stand-in for com.evtenex.android.common.libs.validator.Form (android-validator): the Validates of a
// form; validate() checks all of them (so each field shows its own error) and says whether all passed.
package com.evtenex.android.common.libs.validator;

import java.util.ArrayList;
import java.util.List;

public class Form {
    private final List<AbstractValidate> mValidates = new ArrayList<AbstractValidate>();

    public void addValidates(AbstractValidate validate) {
        mValidates.add(validate);
    }

    public boolean validate() {
        boolean valid = true;
        for (AbstractValidate validate : mValidates) {
            valid &= validate.isValid();
        }
        return valid;
    }
}
