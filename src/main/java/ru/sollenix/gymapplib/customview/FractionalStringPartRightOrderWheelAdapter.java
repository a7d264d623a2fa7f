/*
 * Wheel adapter that shows each value with a leading dot, as a fractional part, and lets edited
 * values be added in sorted order. It keeps its own list copy of the array, and getItemText,
 * getItemsCount and edits read this list rather than the superclass array.
 */
package ru.sollenix.gymapplib.customview;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kankan.wheel.widget.adapters.ArrayWheelAdapter;

import ru.sollenix.gymapplib.customview.wheel.AbstractTextEditableAdapter;

public class FractionalStringPartRightOrderWheelAdapter<T> extends ArrayWheelAdapter<T> implements AbstractTextEditableAdapter {
	private ArrayList<T> data;

	public FractionalStringPartRightOrderWheelAdapter(Context context, T[] strings) {
		super(context, strings);
		data = new ArrayList<T>(Arrays.asList(strings));
	}

	public FractionalStringPartRightOrderWheelAdapter(Context context, T[] strings, int itemResource) {
		super(context, strings, itemResource);
		data = new ArrayList<T>(Arrays.asList(strings));
	}
	
	@Override
	public String getItemStartEditText(int itemIndex) {
		// Drops the leading dot, so the editor starts with the bare value.
		return getItemText(itemIndex).toString().substring(1);
	}

	@Override
	public int addItemAfterEdit(String value) {
		int index = data.indexOf(value);
		if (index < 0) {
			data.add((T)value);
			// A String is always Comparable, so the list is re-sorted and the new value's index is
			// looked up again after sorting.
			if(value instanceof Comparable)
			Collections.sort((List)data);
			index = data.indexOf(value);
			notifyDataChangedEvent();
		}
		return index;
	}
	
	@Override
	public CharSequence getItemText(int index) {
		// For an index at or beyond the size the result is null; e.g. a stored 5 shows as ".5".
		return data.size() > index ? "." + data.get(index) : null;
	}
	
	public int getIndexByValue(String value) {
		for (int i = 0; i < getItemsCount(); i++) {
			if (getItemText(i).equals(value))
				return i;
		}
		// Returns 0, not -1, when nothing matches, and the value compared must include the dot,
		// e.g. ".5".
		return 0;
	}

	public T getItem(int pos){
		return data.get(pos);
	}
    /**
     * Matches the raw stored value boxed to Integer, with no dot prefix.
     */
    public int getIndexByValue(int value){
        return data.indexOf(value);
    }

	@Override
	public int getItemsCount() {
		return data.size();
	}
}
