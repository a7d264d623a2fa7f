package com.evtenex.android.common.libs.validator;

import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Define a class of type Validate
 */
public class Validate extends AbstractValidate {

	/**
	 * Source View to check
	 */
	private TextView mSourceView;
	
	/**
	 * List of source's validators
	 */
	private List<AbstractValidator> mValidators = new ArrayList<AbstractValidator>();

	/**
	 * Constructor
	 * 
	 * @param sourceView Source View to check
	 */
	public Validate(TextView sourceView) {
		mSourceView = sourceView;
	}

	/**
	 * Add a new validator for the sourceView
	 * 
	 * @param validator validator to add
	 */
	public void addValidator(AbstractValidator validator) {
		mValidators.add(validator);
	}

	@Override
	public boolean isValid() {
		//Test all validators
		for (AbstractValidator validator : mValidators) {
			try {
				
				// If not valid
				if (!validator .isValid(mSourceView.getText().toString())) {
					
					// Set error flag
					mSourceView.setError(validator.getMessage());
					return false;
				}
				
			} catch (ValidatorException e) {
				// Display debug message
				e.printStackTrace();
				
				// Set error flag
				mSourceView.setError(e.getMessage());
				return false;
			}
		}
		
		// All validators passed
		mSourceView.setError(null);
		return true;
	}
	
	public TextView getSource() {
		return mSourceView;
	}
	

}
