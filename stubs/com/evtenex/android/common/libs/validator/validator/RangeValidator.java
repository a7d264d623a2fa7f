// Stand-in for com.evtenex.android.common.libs.validator.validator.RangeValidator (android-validator):
// the value's length must lie between min and max characters (the app checks password lengths).
package com.evtenex.android.common.libs.validator.validator;

import android.content.Context;

import com.evtenex.android.common.libs.validator.AbstractValidator;

public class RangeValidator extends AbstractValidator {
    private final int mMin;
    private final int mMax;

    public RangeValidator(Context context, int min, int max, int errorMessageRes) {
        super(context, errorMessageRes);
        mMin = min;
        mMax = max;
    }

    @Override
    public boolean isValid(String value) {
        int length = value == null ? 0 : value.length();
        return length >= mMin && length <= mMax;
    }
}
