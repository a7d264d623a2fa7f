/*
 * Array wheel adapter that keeps a reference to its array and builds item texts by reading it from
 * the last element back.
 */
package ru.sollenix.gymapplib.customview;

import android.content.Context;

import kankan.wheel.widget.adapters.ArrayWheelAdapter;

/**
 * Array wheel adapter that shows its items in reverse order
 * 
 */
public class StringRightOrderWheelAdapter<T> extends ArrayWheelAdapter<T> {
	private final T[] items;

	public StringRightOrderWheelAdapter(Context context, T[] strings) {
		super(context, strings);
		items = strings;
		
	}

	public StringRightOrderWheelAdapter(Context context, T[] strings, int itemResource) {
		super(context, strings, itemResource);
		items = strings;
	}
	
	@Override
	public CharSequence getItemText(int index) {	
		if (index >= 0 && index < items.length) {
            // For a three-item array, index 0 maps to items[2] and index 2 maps to items[0].
            T item = items[items.length - 1 - index];
            if (item instanceof CharSequence) {
                return (CharSequence) item;
            }
            return item.toString();
        }
        return null;
	}
	
	public int getIndexByValue(String value) {		
		for (int i = 0; i < getItemsCount(); i++) {			
			if (getItemText(i).equals(value))
				return i;
		}
		// Returns 0 when no text matches, which looks the same as a match at the first wheel
		// position.
		return 0;
	}

}
