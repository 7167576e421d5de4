/*
 * Shows each string of the inherited items list as a new 14 sp TextView in the read_color colour,
 * built fresh on every call without reusing contentView.
 */
package com.ralbemex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralbemex.chazhengxin.R;

public class TextItemAdapter extends BaseListAdapter<String> {

	public TextItemAdapter(Context context) {
		super(context);
	}

	@Override
	public View getItemView(int position, View contentView, ViewGroup viewGroup) {
		TextView textItem = new TextView(context);
		textItem.setTextColor(context.getResources().getColor(R.color.read_color));
		textItem.setTextSize(14);
		textItem.setText(items.get(position));
		return textItem;
	}
}
