// Stand-in for kankan.wheel.widget.adapters.ArrayWheelAdapter (android-wheel): wheel items from an array.
package kankan.wheel.widget.adapters;

import android.content.Context;

public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {
    private final T[] items;

    public ArrayWheelAdapter(Context context, T[] items) {
        this(context, items, 0);
    }

    public ArrayWheelAdapter(Context context, T[] items, int itemResource) {
        super(context, itemResource);
        this.items = items;
    }

    @Override
    public CharSequence getItemText(int index) {
        if (index < 0 || index >= items.length) {
            return null;
        }
        T item = items[index];
        // A null element gives the text "null" here, where android-wheel calls toString() on it
        // and throws.
        return item instanceof CharSequence ? (CharSequence) item : String.valueOf(item);
    }

    @Override
    public int getItemsCount() {
        return items.length;
    }
}
