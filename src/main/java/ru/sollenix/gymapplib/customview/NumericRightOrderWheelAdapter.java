package ru.sollenix.gymapplib.customview;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

import ru.sollenix.gymapplib.customview.wheel.AbstractTextEditableAdapter;

/**
 * Numeric wheel adapter that accepts edited values
 * 
 */
public class NumericRightOrderWheelAdapter extends AbstractWheelTextAdapter implements AbstractTextEditableAdapter {
	/** The default max value */
	public static final int DEFAULT_MAX_VALUE = 9;

	/** The default min value */
	private static final int DEFAULT_MIN_VALUE = 0;

	private int maxValue;
	private int minValue;
	private int step;
	private String format;

	private ArrayList<Integer> data;

	/**
	 * Constructor
	 * 
	 * @param context the current context
	 * @param minValue the wheel min value
	 * @param maxValue the wheel max value
	 */
	public NumericRightOrderWheelAdapter(Context context, int minValue, int maxValue) {
		this(context, minValue, maxValue, 1, null);
	}

	/**
	 * Constructor
	 * 
	 * @param context the current context
	 * @param minValue the wheel min value
	 * @param maxValue the wheel max value
	 * @param step the wheel step
	 * @param format the wheel format
	 */
	public NumericRightOrderWheelAdapter(Context context, int minValue, int maxValue, int step, String format) {
		super(context);
		this.data = new ArrayList<Integer>();
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
		this.step = step;
		if (this.step == 0)
			this.step = 1;
		int count = ((this.maxValue - this.minValue) / this.step) + 1;
		for (int i = 0; i < count; i++) {
			if (step > 1) {
				this.data.add(this.minValue + i * step);
			} else {
				this.data.add(this.minValue + i);
			}
		}

	}

	/**
	 * Default constructor
	 */
	public NumericRightOrderWheelAdapter(Context context) {
		this(context, DEFAULT_MIN_VALUE, DEFAULT_MAX_VALUE);
	}

	@Override
	public String getItemStartEditText(int itemIndex) {
		CharSequence tmp = getItemText(itemIndex);
		return tmp != null ? tmp.toString().trim() : null;
	}

	@Override
	public int addItemAfterEdit(String value) {
		Integer tmp = Integer.parseInt(value);
		int index = data.indexOf(tmp);
		if (index < 0) {
			data.add(tmp);
			Collections.sort(data);
			index = data.indexOf(tmp);
			notifyDataChangedEvent();
		}
		return index;
	}

	@Override
	public CharSequence getItemText(int index) {
		return data.size() > index && index >= 0 ? String.valueOf(data.get(index)) : null;
	}

	public int getItem(int pos) {
		return data.get(pos);
	}

	public int getIndexByValue(int value) {
		return data.indexOf(value);
	}

	@Override
	public int getItemsCount() {
		return data.size();
	}
}
