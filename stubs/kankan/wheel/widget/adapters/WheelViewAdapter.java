// Stand-in for kankan.wheel.widget.adapters.WheelViewAdapter (android-wheel): the items a WheelView
// shows, as texts, with an observer that hears of data changes.
package kankan.wheel.widget.adapters;

import android.database.DataSetObserver;

public interface WheelViewAdapter {
    int getItemsCount();

    CharSequence getItemText(int index);

    void registerDataSetObserver(DataSetObserver observer);

    void unregisterDataSetObserver(DataSetObserver observer);
}
