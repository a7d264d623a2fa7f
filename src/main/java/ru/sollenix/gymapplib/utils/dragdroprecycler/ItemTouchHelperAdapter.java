package ru.sollenix.gymapplib.utils.dragdroprecycler;

/** An adapter whose rows SimpleItemTouchHelperCallback can move by drag and drop. */
public interface ItemTouchHelperAdapter {

    /** The dragged row went from {@code fromPosition} to {@code toPosition}; true if it was moved. */
    boolean onItemMove(int fromPosition, int toPosition);

    /** The row at {@code position} was swiped away. */
    void onItemDismiss(int position);
}
