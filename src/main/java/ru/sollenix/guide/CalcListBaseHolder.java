/*
 * Holds public references to the views of one calculator card that every calculator kind shares;
 * subclasses add the inputs for their kind.
 */
package ru.sollenix.guide;

import android.support.v7.widget.CardView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

public class CalcListBaseHolder {
    public ImageView imageView;
    public TextView textView;
    public Spinner spinner;
    public Button calcButton;
    public TextView resultTextView;
    public LinearLayout editingContainer;
    /**
     * The card itself; CalcMainFragment.onClick sets it and later resizes it.
     */
    public CardView containter;
}
