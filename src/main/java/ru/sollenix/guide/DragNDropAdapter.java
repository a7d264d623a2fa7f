package ru.sollenix.guide;

import android.widget.ListAdapter;

/**
 * Extends {@link android.widget.ListAdapter} to implement {@link DragNDropListView.OnItemDragNDropListener } and
 * signal the drag handler in the list item view.
 *
 */
public interface DragNDropAdapter extends ListAdapter, DragNDropListView.OnItemDragNDropListener {

	/**
	 * This method will be called by DragNDrop
	 * This view needs to have the tag "handler" when the drag handler exists.
	 * Otherwise, the whole item view will drag the item.
	 *
	 * @return The id of the drag drop handler in the view. Or 0 if the whole item view is used.
	 */
	public int getDragHandler();
	
}
