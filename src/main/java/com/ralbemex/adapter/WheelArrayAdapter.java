/*
 * Supplies wheel item text from a fixed array, using CharSequence items as they are and any other
 * item through toString.
 */
package com.ralbemex.adapter;

import android.content.Context;

public class WheelArrayAdapter<T> extends TextWheelAdapter {

	private T[] items;
	
	public WheelArrayAdapter(Context context, T[] items) {
		super(context);
		this.items = items;
	}
	
	@Override
    public CharSequence getItemText(int index){
    	// Indexes outside the array return null instead of throwing.
    	if(index >= 0 && index < items.length){
    		T item = items[index];
    		if(item instanceof CharSequence)
    			return (CharSequence) item;
    		return item.toString();
    	}
    	return null;
    }
	
    @Override
	public int getItemsCount() {
		return items.length;
	}
}
