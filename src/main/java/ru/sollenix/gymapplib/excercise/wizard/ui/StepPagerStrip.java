/*
 * The view draws its step bars itself. The page count and current page set by the wizard drive
 * onDraw, and taps are mapped back to a bar index with the same width formula. Both setters call
 * invalidate, so the strip redraws at once.
 */
package ru.sollenix.gymapplib.excercise.wizard.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import ru.sollenix.gymapplib.R;

/**
 * A strip of one bar per wizard step: steps done and the current one are coloured, the rest grey.
 * Tapping a bar reports its step to the listener.
 */
public class StepPagerStrip extends View {

    public interface OnPageSelectedListener {
        void onPageStripSelected(int position);
    }

    /**
     * Zero means nothing is drawn and taps are not handled.
     */
    private int pageCount;
    private int currentPage;
    private OnPageSelectedListener onPageSelectedListener;
    private final Paint donePaint = new Paint();
    private final Paint currentPaint = new Paint();
    private final Paint nextPaint = new Paint();
    private final float gap;
    private final float barHeight;

    public StepPagerStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        int selected = ContextCompat.getColor(context, R.color.step_pager_selected_tab_color);
        currentPaint.setColor(selected);
        donePaint.setColor(selected);
        // Done bars use the selected colour at half opacity.
        donePaint.setAlpha(128);
        nextPaint.setColor(Color.LTGRAY);
        float density = getResources().getDisplayMetrics().density;
        // Gaps are 4dp wide and bars 4dp high, converted to pixels.
        gap = 4 * density;
        barHeight = 4 * density;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
        invalidate();
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
        invalidate();
    }

    public void setOnPageSelectedListener(OnPageSelectedListener onPageSelectedListener) {
        this.onPageSelectedListener = onPageSelectedListener;
    }

    /**
     * Bars share the inner width left after the gaps: width 400px, no padding, 4 pages and an 8px
     * gap give (400 - 24) / 4 = 94px each. It divides by pageCount, so both callers check that it
     * is nonzero first.
     */
    private float barWidth() {
        return (getWidth() - getPaddingLeft() - getPaddingRight() - gap * (pageCount - 1)) / pageCount;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for four bar heights plus padding; onDraw centres the bar vertically in that space.
        int height = (int) (barHeight * 4) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (pageCount == 0) {
            return;
        }
        float width = barWidth();
        float top = (getHeight() - barHeight) / 2;
        for (int i = 0; i < pageCount; i++) {
            float left = getPaddingLeft() + i * (width + gap);
            // Bars before currentPage are done, the bar at currentPage is current, and the rest
            // are still to come.
            Paint paint = i < currentPage ? donePaint : i == currentPage ? currentPaint : nextPaint;
            canvas.drawRect(left, top, left + width, top + barHeight, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Claiming ACTION_DOWN is what makes the view receive the matching ACTION_UP.
            return pageCount > 0;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP && pageCount > 0) {
            // Uses the same spacing as onDraw: with 94px bars and an 8px gap, x = 210 gives 210 /
            // 102 = 2, the third bar. A tap in a gap counts for the bar to its left, and positions
            // are not capped at pageCount - 1.
            int position = (int) ((event.getX() - getPaddingLeft()) / (barWidth() + gap));
            if (onPageSelectedListener != null && position >= 0) {
                onPageSelectedListener.onPageStripSelected(position);
            }
            return true;
        }
        return super.onTouchEvent(event);
    }
}
