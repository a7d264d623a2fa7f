// Stand-in for com.evtenex.android.common.libs.validator.AbstractValidator (android-validator): one
// rule for a text field, with the error message (given as text or as a string resource) that
// Validate shows when the rule fails.
package com.evtenex.android.common.libs.validator;

import android.content.Context;

public abstract class AbstractValidator {
    protected Context mContext;
    private final CharSequence mMessage;

    public AbstractValidator(Context context, String message) {
        mContext = context;
        mMessage = message;
    }

    public AbstractValidator(Context context, int messageResId) {
        mContext = context;
        mMessage = context.getText(messageResId);
    }

    public abstract boolean isValid(String value) throws ValidatorException;

    public CharSequence getMessage() {
        return mMessage;
    }
}
