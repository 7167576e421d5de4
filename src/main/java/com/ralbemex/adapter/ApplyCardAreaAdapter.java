/*
 * Lists area entries by name in plain text rows and reports the tapped entry to the listener given
 * at construction. The list is kept by reference, so rows follow that list's size and order
 * whenever the view is rebuilt.
 */
package com.ralbemex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.ApplyCardAreaIdData;

import java.util.List;

public class ApplyCardAreaAdapter extends BaseAdapter {
	private final Context context;
	private final List<ApplyCardAreaIdData.DataEntity> areas;
	private final OnAreaSelectListener listener;

	public interface OnAreaSelectListener {
		void onAreaSelected(ApplyCardAreaIdData.DataEntity area);
	}

	public ApplyCardAreaAdapter(Context context, List<ApplyCardAreaIdData.DataEntity> areas, OnAreaSelectListener listener) {
		this.context = context;
		this.areas = areas;
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return areas.size();
	}

	@Override
	public Object getItem(int i) {
		return null;
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup viewGroup) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.text_list_item, null);
		}
		// The background selector is set on every bind, so new rows and reused rows get the same
		// pressed look.
		convertView.setBackgroundResource(R.drawable.common_btn_selector);
		TextView tv = ViewHolderUtil.findView(convertView, R.id.item_name);
		tv.setText(areas.get(position).getCname());
		// A new click listener is attached on each bind so a recycled row reports its current
		// position, not the one it was first made for; with a null listener taps do nothing.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onAreaSelected(areas.get(position));
				}
			}
		});
		return convertView;
	}
}
