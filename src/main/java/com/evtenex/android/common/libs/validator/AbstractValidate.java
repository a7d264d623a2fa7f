package com.evtenex.android.common.libs.validator;

/**
 * Abstract class Validate
 */
public abstract class AbstractValidate {

	/**
	 * Test if all validators are valid
	 * 
	 * @return true or false
	 */
	public abstract boolean isValid();
	
}
