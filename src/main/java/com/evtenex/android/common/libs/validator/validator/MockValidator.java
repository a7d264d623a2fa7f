/*
 * Validator that accepts every input, so any field it is attached to always passes and its error
 * message is never shown.
 */
package com.evtenex.android.common.libs.validator.validator;

import android.content.Context;

import com.evtenex.android.common.libs.validator.AbstractValidator;

/**
 * Validator that accepts every value
 */
public class MockValidator extends AbstractValidator {

	private static final String DEFAULT_ERROR_MESSAGE_RESOURCE = "NO ERROR";
	
	/**
     * @param context context
     */
    public MockValidator(Context context) {
		super(context, DEFAULT_ERROR_MESSAGE_RESOURCE);
	}

	@Override
	public boolean isValid(String value) {
		// Ignores the value, including null or empty text.
		return true;
	}

}
