/*
 * Animates a view's layout height, and its width when both widths are real sizes, by writing
 * interpolated values into its layout params on every frame. The constructor turns WRAP_CONTENT
 * heights into pixels once, before the animation runs.
 */
package ru.sollenix.guide;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Resizes a calculator's card from one size to another. A WRAP_CONTENT start size is the card's
 * present size, a WRAP_CONTENT end size the size its content now needs; MATCH_PARENT widths stay
 * as they are.
 */
public class ResizeAnimation extends Animation {

    private final CalcsListAdapter adapter;
    private final View view;
    private final int fromWidth;
    private final int fromHeight;
    private final int toWidth;
    private final int toHeight;

    public ResizeAnimation(CalcsListAdapter adapter, Calculator calculator, int fromWidth, int fromHeight,
                           int toWidth, int toHeight) {
        this.adapter = adapter;
        this.view = calculator.holder.containter;
        this.fromWidth = fromWidth;
        this.toWidth = toWidth;
        this.fromHeight = fromHeight == ViewGroup.LayoutParams.WRAP_CONTENT ? view.getHeight() : fromHeight;
        if (toHeight == ViewGroup.LayoutParams.WRAP_CONTENT) {
            // Measuring at the present width with unlimited height yields the height the content
            // needs.
            view.measure(View.MeasureSpec.makeMeasureSpec(view.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            toHeight = view.getMeasuredHeight();
        }
        this.toHeight = toHeight;
        setDuration(300);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Linear between the two sizes: 200 to 500 at interpolated time 0.5 gives 350.
        params.height = (int) (fromHeight + (toHeight - fromHeight) * interpolatedTime);
        // Negative widths are the MATCH_PARENT and WRAP_CONTENT constants, which cannot be
        // interpolated, so the width is then left alone.
        if (fromWidth >= 0 && toWidth >= 0) {
            params.width = (int) (fromWidth + (toWidth - fromWidth) * interpolatedTime);
        }
        view.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        // Tells the animation system that the view's bounds change on each frame.
        return true;
    }
}
