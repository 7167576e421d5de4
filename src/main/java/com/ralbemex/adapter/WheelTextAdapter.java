/*
 * Builds the item views for a looping wheel, making a WheelItem when no view is given for reuse
 * and setting its text from the item at that position.
 */
package com.ralbemex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ralbemex.ui.widget.WheelItem;

public class WheelTextAdapter<T> extends LoopPagerAdapter<T>{
	
	private Context context;
	
	@Override
	public View createItemView(int position, View convertView, ViewGroup parent) {
		WheelItem itemView = (WheelItem) convertView;
		if(itemView == null) {
			itemView = new WheelItem(parent.getContext());
		}
		T value = getItem(position);
		// Text values are set as they are; any other value is shown through its toString.
		if(value instanceof CharSequence) {
			itemView.setText((CharSequence)value);
		} else {
			itemView.setText(value.toString());
		}
		return itemView;
	}
}
