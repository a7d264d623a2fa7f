/*
 * Grows a ListView to the combined height of all its rows. The height is recomputed in onDraw,
 * only when the adapter's item count differs from the count last used for sizing, and is applied
 * through the layout params.
 */
package ru.sollenix.gymapplib.customview.stat;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import ru.sollenix.gymapplib.utils.Log;

/**
 * ListView that sets its own height to fit all of its items
 * whenever the item count changes.
 */
public class ExpandedListView extends ListView {

    private ViewGroup.LayoutParams params;
    /**
     * Item count at the last resize; it starts at 0, so a list that stays empty is never resized.
     */
    private int old_count = 0;

    public ExpandedListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        Log.d("LOG_TAG", "old_count: " + old_count + " getCount: " + getCount() + " getChildCount: " + getChildCount());

        if (getCount() != old_count) {
            old_count = getCount();

            params = getLayoutParams();
            View item = getChildAt(0);
            int h = 0;
            if(item != null) {
                h = item.getHeight();
                // Assumes every row is as tall as the first one: 5 rows of 100 px with 2 px
                // dividers give 5*100 + 5*2 - 2 = 508.
                h = (getCount() * h) + ((getCount() * getDividerHeight()) - getDividerHeight());
            } else if (getCount() > 0 && getAdapter() != null) {
                // When no row is laid out yet, the first row is built from the adapter and
                // measured at this list's width to get its height.
                item = getAdapter().getView(0, null, this);
                item.measure(View.MeasureSpec.makeMeasureSpec(getWidth(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                h = item.getMeasuredHeight();
                h = (getCount() * h) + ((getCount() * getDividerHeight()) - getDividerHeight());
            }
            params.height = h;
            setLayoutParams(params);
        }

        super.onDraw(canvas);
    }
}
