/*
 * Card holder for a calorie calculator, adding age, weight, height, gender, weekly trainings and
 * weight goal inputs to the shared views.
 */
package ru.sollenix.guide;

import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

/**
 * Unlike the base holder's public fields, these are package-private, so only this package can fill
 * them.
 */
public class CaloriesCalcListHolder extends CalcListBaseHolder {
    TextView ageTextView;
    TextView weightTextView;
    TextView heightTextView;
    EditText ageTextField;
    EditText weightEditText;
    EditText heightEditText;
    EditText heightEditText1;
    TextView genderTextView;
    Spinner genderSpinner;
    TextView trainingsPerWeekTextView;
    Spinner trainingsPerWeekSpinner;
    TextView weightGoalTextView;
    Spinner weightGoalSpinner;
}
