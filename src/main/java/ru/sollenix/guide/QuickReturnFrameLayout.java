package ru.sollenix.guide;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The calculators' add button; CalcMainFragment slides it out of sight while the list scrolls down
 * and back while it scrolls up.
 */
public class QuickReturnFrameLayout extends FrameLayout {

    public QuickReturnFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
