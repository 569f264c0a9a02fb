/*
 * Each item is computed on demand as minValue plus its index, so no list is stored.
 */
package com.tellanex.adapter;

/**
 * Wheel adapter over the whole numbers from minValue to maxValue, each shown in an optional
 * String.format pattern ("%02d" gives 05).
 */
public class NumericWheelAdapter implements WheelAdapter {
	private int minValue;
	private int maxValue;
	private String format;

	public NumericWheelAdapter(int minValue, int maxValue) {
		this(minValue, maxValue, null);
	}

	public NumericWheelAdapter(int minValue, int maxValue, String format) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	@Override
	public int getItemsCount() {
		// Both ends count: 0 to 59 gives 60 items.
		return maxValue - minValue + 1;
	}

	@Override
	public String getItem(int index) {
		int value = minValue + index;
		return format != null ? String.format(format, value) : Integer.toString(value);
	}

	@Override
	public int getMaximumLength() {
		// The longest text is assumed to be at one end; for 1 to 12 that is "12", giving 2.
		return Math.max(getItem(0).length(), getItem(getItemsCount() - 1).length());
	}
}
