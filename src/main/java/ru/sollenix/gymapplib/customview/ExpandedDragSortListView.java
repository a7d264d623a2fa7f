/*
 * Drag-sort list that, when its item count changes, sets its layout height to count times the
 * first child's height, so all rows show at once.
 */
package ru.sollenix.gymapplib.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.mobeta.android.dslv.DragSortListView;

/**
 * Drag-sort list that resizes itself to fit all of its items
 */
public class ExpandedDragSortListView extends DragSortListView {
	
	private int old_count = 0;
	private ViewGroup.LayoutParams params;

	public ExpandedDragSortListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (getCount() != old_count) {
			params = getLayoutParams();
			// Rows exist but none are laid out yet, so wrap content lets a row be measured;
			// old_count stays unchanged, so the next draw retries with a real row height.
			if (getCount() > 0 && getChildCount() == 0) {
				params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			} else {
				old_count = getCount();
				params.height = getCount()
						* (getCount() > 0 ? getChildAt(0).getHeight() : 0);
			}
			setLayoutParams(params);

		}
		super.onDraw(canvas);
	}
}
