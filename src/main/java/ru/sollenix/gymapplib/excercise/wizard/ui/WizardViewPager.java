/*
 * A ViewPager subclass that adds only the XML-inflation constructor, so it behaves exactly as a
 * ViewPager.
 */
package ru.sollenix.gymapplib.excercise.wizard.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The pager of the wizard steps.
 */
public class WizardViewPager extends ViewPager {

    public WizardViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
