package com.ralbemex.adapter;

import android.content.Context;

/**
 * Items of a wheel picker (ui.widget.WheelView) as text: the wheel asks for the number of items
 * and the text of each by index.
 */
public abstract class TextWheelAdapter {
	protected Context context;

	public TextWheelAdapter(Context context) {
		this.context = context;
	}

	/** The text of the item at index, or null outside the items. */
	public abstract CharSequence getItemText(int index);

	public abstract int getItemsCount();
}
