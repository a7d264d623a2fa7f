/*
 * Card holder for two-parameter calculators, adding name labels, input fields and a percent label
 * to the shared views.
 */
package ru.sollenix.guide;

import android.widget.EditText;
import android.widget.TextView;

public class CalcListHolder extends CalcListBaseHolder {
    public TextView firstParamName;
    public TextView secondParamName;
    public EditText firstParamField;
    public EditText firstParamField1;
    public EditText secondParamField;
    /**
     * Shown and filled only for the calculator with id 0 while its card is open.
     */
    public TextView percentTextView;
}
