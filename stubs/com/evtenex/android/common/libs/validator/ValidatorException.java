// Stand-in for com.evtenex.android.common.libs.validator.ValidatorException (android-validator): thrown
// by a validator that cannot check a value; Validate shows its message as the field error.
package com.evtenex.android.common.libs.validator;

public class ValidatorException extends Exception {
    public ValidatorException(String message) {
        super(message);
    }
}
