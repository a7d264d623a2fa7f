/*
 * Contract for components that accept a long-click listener for adapter views and a child-click
 * listener for expandable lists.
 */
package ru.sollenix.gymapplib.customview.itemadapter.item;

import android.widget.AdapterView;
import android.widget.ExpandableListView;

public interface ItemClickEventsProvider {
    void setAdapterViewLongClickListener(AdapterView.OnItemLongClickListener itemLongClickListener);

    void setExpandableChildClickListener(ExpandableListView.OnChildClickListener clickListener);
}
