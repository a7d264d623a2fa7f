/*
 * Horizontal scroll view that refuses touch when its content can't scroll either way. During a
 * drag it returns false for moves toward an edge it has already reached, and passes every other
 * event to the platform handling.
 */
package ru.sollenix.gymapplib.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class HorizontalScrollView extends android.widget.HorizontalScrollView {

	public HorizontalScrollView(Context context) {
		super(context);
	}

	public HorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HorizontalScrollView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);

	}

	private boolean needCancelRight = false;
	private boolean needCancelLeft = false;
	@Override
	public boolean onTouchEvent(MotionEvent event) {		
		int touchaction = event.getAction();
		boolean needCancel = !canScrollHorizontally(1) && !canScrollHorizontally(-1);
		
		if(needCancel) return false;
		
		// With no historical samples there is no earlier position to compare, so the event goes
		// straight to the default handling.
		if(event.getHistorySize() == 0) return super.onTouchEvent(event);
		// The last historical sample is the position just before the current one, so the sign of
		// the difference gives the drag direction.
		float prevTouchX = event.getHistoricalX(event.getHistorySize()-1);
		float currentTouchX = event.getX();
		
		if(touchaction == MotionEvent.ACTION_MOVE){
			// swallow moves toward an edge the view can't scroll past
			if(currentTouchX>prevTouchX && !canScrollHorizontally(-1)) return false;
			if(currentTouchX<prevTouchX && !canScrollHorizontally(1)) return false;
		}
		return super.onTouchEvent(event);
	}		
}
