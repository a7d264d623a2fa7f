// Stand-in for kankan.wheel.widget.WheelView (android-wheel): a vertical wheel drawn in code. It shows
// the current item in the middle between its visible neighbours; a drag or fling turns it item by
// item, a tap on a neighbour turns it to that item, and a tap on the middle item reports a click.
package kankan.wheel.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.WheelViewAdapter;

public class WheelView extends View {
    private WheelViewAdapter viewAdapter;
    private int currentItem;
    private int visibleItems = 5;
    private boolean cyclic;
    /** Pixels the wheel is turned past the current item (positive = towards the next item). */
    private float offset;
    private boolean scrolling;
    private Interpolator interpolator = new DecelerateInterpolator();
    private ValueAnimator animator;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    private final GestureDetector gestures;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();
    private final List<OnWheelClickedListener> clickingListeners = new ArrayList<>();

    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            invalidateWheel(false);
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20,
                getResources().getDisplayMetrics()));
        textPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(Color.GRAY);
        linePaint.setStrokeWidth(2);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                stopAnimation();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                startScrolling();
                turnBy(dy);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                animateBy(-vy / 4, 600);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                int items = Math.round((e.getY() - getHeight() / 2f) / itemHeight());
                if (items == 0) {
                    for (OnWheelClickedListener l : new ArrayList<>(clickingListeners)) {
                        l.onItemClicked(WheelView.this, currentItem);
                    }
                } else {
                    scroll(items, 300);
                }
                return true;
            }
        });
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    public int getVisibleItems() {
        return visibleItems;
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
        invalidate();
    }

    public WheelViewAdapter getViewAdapter() {
        return viewAdapter;
    }

    public void setViewAdapter(WheelViewAdapter adapter) {
        if (viewAdapter != null) {
            viewAdapter.unregisterDataSetObserver(dataObserver);
        }
        viewAdapter = adapter;
        if (viewAdapter != null) {
            viewAdapter.registerDataSetObserver(dataObserver);
        }
        invalidateWheel(true);
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void removeChangingListener(OnWheelChangedListener listener) {
        changingListeners.remove(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public void removeScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.remove(listener);
    }

    public void addClickingListener(OnWheelClickedListener listener) {
        clickingListeners.add(listener);
    }

    public void removeClickingListener(OnWheelClickedListener listener) {
        clickingListeners.remove(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    public void setCurrentItem(int index, boolean animated) {
        int count = itemsCount();
        if (count == 0) {
            return;
        }
        if (cyclic) {
            index = Math.floorMod(index, count);
        } else if (index < 0 || index >= count) {
            return;
        }
        if (animated) {
            scroll(index - currentItem, 400);
        } else {
            stopAnimation();
            offset = 0;
            changeCurrent(index);
            invalidate();
        }
    }

    public boolean isCyclic() {
        return cyclic;
    }

    public void setCyclic(boolean isCyclic) {
        cyclic = isCyclic;
        invalidateWheel(false);
    }

    public void invalidateWheel(boolean clearCaches) {
        int count = itemsCount();
        if (count > 0 && currentItem >= count) {
            changeCurrent(count - 1);
        }
        if (clearCaches) {
            requestLayout();
        }
        invalidate();
    }

    public void scroll(int itemsToScroll, int time) {
        animateBy(itemsToScroll * itemHeight() - offset, time);
    }

    public void stopScrolling() {
        stopAnimation();
        offset = 0;
        finishScrolling();
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || itemsCount() == 0) {
            return true;
        }
        gestures.onTouchEvent(event);
        int action = event.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
                && (animator == null || !animator.isRunning()) && scrolling) {
            animateBy(Math.round(offset / itemHeight()) * itemHeight() - offset, 200);
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float widest = textPaint.measureText("0000");
        for (int i = 0; i < Math.min(itemsCount(), 100); i++) {
            CharSequence text = viewAdapter.getItemText(i);
            if (text != null) {
                widest = Math.max(widest, textPaint.measureText(text.toString()));
            }
        }
        int width = (int) widest + getPaddingLeft() + getPaddingRight() + (int) textPaint.getTextSize();
        int height = (int) (defaultItemHeight() * visibleItems) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float itemHeight = itemHeight();
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, linePaint);
        int count = itemsCount();
        if (count == 0) {
            return;
        }
        int half = visibleItems / 2 + 1;
        float baseline = -(textPaint.ascent() + textPaint.descent()) / 2;
        for (int i = -half; i <= half; i++) {
            int index = currentItem + i;
            if (cyclic) {
                index = Math.floorMod(index, count);
            } else if (index < 0 || index >= count) {
                continue;
            }
            // Only the adapter's text is drawn here, with one Paint. The WheelView in
            // android-wheel instead lays out the views its adapter returns from getItem, so item
            // layouts and text styling set on adapters change nothing in this stub.
            CharSequence text = viewAdapter.getItemText(index);
            if (text == null) {
                continue;
            }
            float y = centerY + i * itemHeight - offset;
            float distance = Math.min(1f, Math.abs(y - centerY) / (half * itemHeight));
            textPaint.setColor(Color.argb((int) (255 * (1 - 0.7f * distance)), 0, 0, 0));
            canvas.drawText(text, 0, text.length(), centerX, y + baseline, textPaint);
        }
    }

    private int itemsCount() {
        return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
    }

    private float defaultItemHeight() {
        return textPaint.getTextSize() * 2f;
    }

    private float itemHeight() {
        int inner = getHeight() - getPaddingTop() - getPaddingBottom();
        return inner > 0 && visibleItems > 0 ? (float) inner / visibleItems : defaultItemHeight();
    }

    /** Turns the wheel by dy pixels, moving the current item whenever half an item is passed. */
    private void turnBy(float dy) {
        int count = itemsCount();
        if (count == 0) {
            return;
        }
        float itemHeight = itemHeight();
        int item = currentItem;
        offset += dy;
        while (offset >= itemHeight / 2 && (cyclic || item < count - 1)) {
            item++;
            offset -= itemHeight;
        }
        while (offset <= -itemHeight / 2 && (cyclic || item > 0)) {
            item--;
            offset += itemHeight;
        }
        if (!cyclic && ((item >= count - 1 && offset > 0) || (item <= 0 && offset < 0))) {
            offset = 0;
        }
        changeCurrent(Math.floorMod(item, count));
        invalidate();
    }

    private void animateBy(float distance, int time) {
        stopAnimation();
        float itemHeight = itemHeight();
        // end on a whole item
        final float total = Math.round((offset + distance) / itemHeight) * itemHeight - offset;
        if (total == 0) {
            offset = 0;
            invalidate();
            finishScrolling();
            return;
        }
        startScrolling();
        final float[] done = {0};
        animator = ValueAnimator.ofFloat(0, total);
        animator.setDuration(Math.max(time, 1));
        animator.setInterpolator(interpolator);
        animator.addUpdateListener(a -> {
            float value = (Float) a.getAnimatedValue();
            turnBy(value - done[0]);
            done[0] = value;
        });
        animator.addListener(new android.animation.AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(android.animation.Animator a) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(android.animation.Animator a) {
                if (!cancelled) {
                    offset = 0;
                    invalidate();
                    finishScrolling();
                }
            }
        });
        animator.start();
    }

    private void stopAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    private void startScrolling() {
        if (!scrolling) {
            scrolling = true;
            for (OnWheelScrollListener l : new ArrayList<>(scrollingListeners)) {
                l.onScrollingStarted(this);
            }
        }
    }

    private void finishScrolling() {
        if (scrolling) {
            scrolling = false;
            for (OnWheelScrollListener l : new ArrayList<>(scrollingListeners)) {
                l.onScrollingFinished(this);
            }
        }
    }

    private void changeCurrent(int index) {
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            for (OnWheelChangedListener l : new ArrayList<>(changingListeners)) {
                l.onChanged(this, old, index);
            }
        }
    }
}
