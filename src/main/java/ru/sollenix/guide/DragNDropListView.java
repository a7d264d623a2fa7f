/*
 * Lets a list row be dragged to a new place. onInterceptTouchEvent takes over a down press when
 * startDrag accepts it, and from then on every event of that gesture reaches onTouchEvent.
 * onTouchEvent moves dragY, scrolls near the edges and invalidates, so dispatchDraw paints the
 * snapshot over the rows. Release or cancel runs stopDrag, which works out the end position, frees
 * the snapshot and reports to the listener and then to the adapter. A non-null dragView marks a
 * running drag; scroll reports come through a wrapper set in init that runs detectScroll before
 * forwarding to the caller's listener.
 */
package ru.sollenix.guide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * ListView whose items can be dragged to another place. While dragging is enabled, pressing an
 * item (on its drag handler, if the adapter names one that is shown) lifts a picture of it that
 * follows the finger, the list scrolling near its edges; releasing reports the start and end
 * positions to the adapter and to the listener. It also reports the direction of scrolling and
 * reaching the top or the bottom.
 */
public class DragNDropListView extends ListView {

    /**
     * Callbacks of one drag, in this order: itemShouldStartDragging (its veto comes before the
     * adapter is asked), then onItemDrag once the snapshot exists, then onItemDrop on release or
     * cancel. Unlike the first, the other two receive adapter positions.
     */
    public interface OnItemDragNDropListener {
        /** position: index of the item among the visible ones. */
        boolean itemShouldStartDragging(DragNDropListView parent, View view, int position);

        void onItemDrag(DragNDropListView parent, View view, int position, long id);

        void onItemDrop(DragNDropListView parent, View view, int startPosition, int endPosition, long id);
    }

    /**
     * Called from detectScroll on scroll reports. The up and down methods fire on every report
     * that shows movement. The top and bottom ones fire only when the list reaches that end after
     * having left it.
     */
    public interface OnDetectScrollListener {
        void onUpScrolling();

        void onDownScrolling();

        void onTopScrolled();

        void onBottomScrolled();
    }

    /**
     * Set only through setDragNDropAdapter; while it is null, no drag starts.
     */
    private DragNDropAdapter dragNDropAdapter;
    private OnItemDragNDropListener onItemDragNDropListener;
    private OnDetectScrollListener onDetectScrollListener;
    /**
     * The caller's listener. The platform holds only the wrapper set in init, which forwards to
     * this one.
     */
    private OnScrollListener onScrollListener;
    private boolean draggingEnabled = true;

    /**
     * Row being dragged. It is non-null exactly while a drag runs, which switches onTouchEvent and
     * dispatchDraw into drag mode.
     */
    private View dragView;
    private Bitmap dragBitmap;
    /**
     * Adapter position where the drag began; INVALID_POSITION between drags.
     */
    private int startPosition = INVALID_POSITION;
    private long dragId;
    /**
     * Distance from the row's top to the press, so the snapshot keeps its place under the finger.
     * Row top 120 and a press at 150 give 30; with the finger at 400 the snapshot is drawn at 370.
     */
    private int touchOffset;
    private int dragY;
    private final Paint dragPaint = new Paint();

    /**
     * -1 means there was no earlier scroll report, so the first report gives no direction.
     */
    private int lastFirstItem = -1;
    private int lastTop;
    /**
     * Whether the previous report was at an end. onTopScrolled and onBottomScrolled fire only when
     * these turn from false to true.
     */
    private boolean atTop;
    private boolean atBottom;

    public DragNDropListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * The platform listener is set through super because the override below only stores the
     * caller's listener.
     */
    private void init() {
        dragPaint.setAlpha(200);
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (onScrollListener != null) {
                    onScrollListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                detectScroll(firstVisibleItem, visibleItemCount, totalItemCount);
                if (onScrollListener != null) {
                    onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
            }
        });
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        onScrollListener = l;
    }

    /**
     * Sets the adapter both for the drag callbacks and as the list's adapter. Calling setAdapter
     * alone leaves drags off.
     */
    public void setDragNDropAdapter(DragNDropAdapter adapter) {
        dragNDropAdapter = adapter;
        setAdapter(adapter);
    }

    public void setDraggingEnabled(boolean draggingEnabled) {
        this.draggingEnabled = draggingEnabled;
    }

    public void setOnItemDragNDropListener(OnItemDragNDropListener listener) {
        onItemDragNDropListener = listener;
    }

    public void setOnDetectScrollListener(OnDetectScrollListener listener) {
        onDetectScrollListener = listener;
    }

    /**
     * Direction comes from the first visible position and the first row's top. Position 3 at top
     * -40 followed by position 3 at top -60 is a downward scroll. A smaller first position or a
     * larger top is an upward one, and no change reports nothing.
     */
    private void detectScroll(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // With no rows there is no top to compare, so the stored state stays as it was.
        if (onDetectScrollListener == null || getChildCount() == 0) {
            return;
        }
        int top = getChildAt(0).getTop();
        if (lastFirstItem >= 0) {
            if (firstVisibleItem < lastFirstItem || (firstVisibleItem == lastFirstItem && top > lastTop)) {
                onDetectScrollListener.onUpScrolling();
            } else if (firstVisibleItem > lastFirstItem || (firstVisibleItem == lastFirstItem && top < lastTop)) {
                onDetectScrollListener.onDownScrolling();
            }
        }
        lastFirstItem = firstVisibleItem;
        lastTop = top;

        // At the top when the first item shows with its top at or below the top padding.
        boolean top0 = firstVisibleItem == 0 && top >= getPaddingTop();
        // At the bottom when the last item is on screen and the last row ends inside the bottom
        // padding. With 10 items, first visible 6 and 4 visible, 6 + 4 reaches 10.
        boolean bottom = firstVisibleItem + visibleItemCount >= totalItemCount
                && getChildAt(getChildCount() - 1).getBottom() <= getHeight() - getPaddingBottom();
        if (top0 && !atTop) {
            onDetectScrollListener.onTopScrolled();
        }
        if (bottom && !atBottom) {
            onDetectScrollListener.onBottomScrolled();
        }
        atTop = top0;
        atBottom = bottom;
    }

    /**
     * Only a down press can start a drag. Returning true takes the rest of the gesture from the
     * list, so the moves that follow go to onTouchEvent.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && draggingEnabled && dragNDropAdapter != null
                && startDrag((int) ev.getX(), (int) ev.getY())) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dragView == null) {
            return super.onTouchEvent(ev);
        }
        int y = (int) ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                dragY = y;
                // The edge zone is an eighth of the height. For 800 px it is 100: a finger at y 60
                // scrolls 50 px up over 50 ms, and one at y 750 (past 700) scrolls 50 px down, on
                // every move.
                int edge = getHeight() / 8;
                if (y < edge) {
                    smoothScrollBy(-edge / 2, 50);
                } else if (y > getHeight() - edge) {
                    smoothScrollBy(edge / 2, 50);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                stopDrag((int) ev.getX(), y);
                break;
            case MotionEvent.ACTION_CANCEL:
                // A negative y makes stopDrag keep the start position, so a cancelled drag is
                // reported as a drop where it began.
                stopDrag(-1, -1);
                break;
        }
        // Every event of a running drag is consumed, so the list neither scrolls nor clicks
        // underneath.
        return true;
    }

    private boolean startDrag(int x, int y) {
        // pointToPosition gives an adapter position; subtracting the first visible position turns
        // it into a child index.
        int position = pointToPosition(x, y);
        if (position == INVALID_POSITION) {
            return false;
        }
        int childIndex = position - getFirstVisiblePosition();
        View item = getChildAt(childIndex);
        int handlerId = dragNDropAdapter.getDragHandler();
        // With no handler id, a handler missing from the row, or a handler not shown, the whole
        // row starts a drag.
        View handler = handlerId != 0 ? item.findViewById(handlerId) : null;
        if (handler != null && handler.isShown()) {
            Rect rect = new Rect();
            // The drawing rect is in the handler's own coordinates. The next call moves it into
            // the list's coordinates, where x and y are.
            handler.getDrawingRect(rect);
            offsetDescendantRectToMyCoords(handler, rect);
            if (!rect.contains(x, y)) {
                return false;
            }
        }
        // The listener is asked first, and its veto keeps the adapter from being asked; both must
        // agree.
        if ((onItemDragNDropListener != null && !onItemDragNDropListener.itemShouldStartDragging(this, item, childIndex))
                || !dragNDropAdapter.itemShouldStartDragging(this, item, childIndex)) {
            return false;
        }
        dragView = item;
        startPosition = position;
        dragId = getItemIdAtPosition(position);
        touchOffset = y - item.getTop();
        dragY = y;
        // Width and height are at least 1 because Bitmap.createBitmap rejects zero sizes, which a
        // row not yet laid out would have.
        dragBitmap = Bitmap.createBitmap(Math.max(1, item.getWidth()), Math.max(1, item.getHeight()),
                Bitmap.Config.ARGB_8888);
        item.draw(new Canvas(dragBitmap));
        if (onItemDragNDropListener != null) {
            onItemDragNDropListener.onItemDrag(this, item, position, dragId);
        }
        dragNDropAdapter.onItemDrag(this, item, position, dragId);
        invalidate();
        return true;
    }

    private void stopDrag(int x, int y) {
        View item = dragView;
        int endPosition = startPosition;
        if (y >= 0 && getChildCount() > 0) {
            // x is clamped to 0 so a drop left of the list still gives a usable point.
            endPosition = pointToPosition(Math.max(0, x), y);
            if (endPosition == INVALID_POSITION) {
                // When the point hits no row, a point above the first row's top (for example in
                // the top padding) counts as the first visible position. Anywhere else, such as
                // below the last row, counts as the last visible one.
                endPosition = y < getChildAt(0).getTop() ? getFirstVisiblePosition() : getLastVisiblePosition();
            }
        }
        // Drag state is cleared before the callbacks, so any redraw they cause no longer paints
        // the snapshot.
        dragView = null;
        if (dragBitmap != null) {
            dragBitmap.recycle();
            dragBitmap = null;
        }
        invalidate();
        if (onItemDragNDropListener != null) {
            onItemDragNDropListener.onItemDrop(this, item, startPosition, endPosition, dragId);
        }
        dragNDropAdapter.onItemDrop(this, item, startPosition, endPosition, dragId);
        // Reset only after the callbacks, which still need the old value.
        startPosition = INVALID_POSITION;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (dragView != null && dragBitmap != null) {
            canvas.drawBitmap(dragBitmap, dragView.getLeft(), dragY - touchOffset, dragPaint);
        }
    }
}
