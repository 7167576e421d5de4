/*
 * Declares what a consumer of row data needs: the item count, views per position and for the
 * drop-down, and registration of data set observers.
 */
package com.ralbemex.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public interface DataAdapter {
	int getCount();
	View getView(int position, View convertView, ViewGroup parent);
	View getDropDownView(View convertView, ViewGroup parent);
	void registerObserver(DataSetObserver observer);
	void unregisterObserver(DataSetObserver observer);
}
