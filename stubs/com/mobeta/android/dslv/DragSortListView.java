// Stand-in for com.mobeta.android.dslv.DragSortListView (drag-sort-listview): a ListView whose rows
// are dragged by their drag handle, the row view whose id the layout gives in the drag_handle_id
// attribute (any namespace, e.g. dslv:drag_handle_id="@id/drag_handler"). A drag starts when a touch
// goes down on a visible handle; the row follows the finger, and on release the DropListener gets
// drop(from, to) with the row position under the finger. The list does not reorder itself.
package com.mobeta.android.dslv;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

public class DragSortListView extends ListView {

    public interface DropListener {
        void drop(int from, int to);
    }

    private DropListener dropListener;
    private int dragHandleId;
    private int dragFrom = INVALID_POSITION;
    private View dragView;
    private float downY;

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                if ("drag_handle_id".equals(attrs.getAttributeName(i))) {
                    dragHandleId = attrs.getAttributeResourceValue(i, 0);
                }
            }
        }
    }

    public void setDropListener(DropListener listener) {
        dropListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && startDrag(ev)) {
            return true;
        }
        return dragView != null || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dragView == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                dragView.setTranslationY(ev.getY() - downY);
                break;
            case MotionEvent.ACTION_UP:
                endDrag(ev.getY());
                break;
            case MotionEvent.ACTION_CANCEL:
                endDrag(downY);
                break;
            default:
                break;
        }
        return true;
    }

    private boolean startDrag(MotionEvent ev) {
        if (dropListener == null || dragHandleId == 0) {
            return false;
        }
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        int position = pointToPosition(x, y);
        if (position == INVALID_POSITION) {
            return false;
        }
        View row = getChildAt(position - getFirstVisiblePosition());
        View handle = row == null ? null : row.findViewById(dragHandleId);
        if (handle == null || !handle.isShown()) {
            return false;
        }
        Rect r = new Rect();
        handle.getDrawingRect(r);
        offsetDescendantRectToMyCoords(handle, r);
        if (!r.contains(x, y)) {
            return false;
        }
        dragFrom = position;
        dragView = row;
        downY = ev.getY();
        getParent().requestDisallowInterceptTouchEvent(true);
        return true;
    }

    private void endDrag(float y) {
        dragView.setTranslationY(0);
        dragView = null;
        // the row slot under the finger, by layout position (the dragged row itself is moved)
        int to = y < 0 ? getFirstVisiblePosition() : getLastVisiblePosition();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (y >= child.getTop() && y < child.getBottom()) {
                to = getFirstVisiblePosition() + i;
                break;
            }
        }
        int from = dragFrom;
        dragFrom = INVALID_POSITION;
        dropListener.drop(from, Math.max(0, Math.min(to, getCount() - 1)));
    }
}
