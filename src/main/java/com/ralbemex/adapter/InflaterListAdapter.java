package com.ralbemex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 初始化BaseAdapter工作的协助类
 */
public abstract class InflaterListAdapter<T> extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<T> items = new ArrayList<T>();

	public InflaterListAdapter(LayoutInflater inflater) {
		this.inflater = inflater;
	}

	/**
	 * With refresh true, src is appended to the current items; with false, it replaces them. A
	 * null src leaves the items unchanged and sends no notification.
	 */
	public void addItems(List<T> src, boolean refresh) {
		if (src != null) {
			if(!refresh) {
				items.clear();
			}
			items.addAll(src);
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public LayoutInflater getInflater() {
		return inflater;
	}

	/**
	 * Null when no inflater was given.
	 */
	public Context getContext() {
		return inflater == null ? null : inflater.getContext();
	}

	/**
	 * Returns the live list, so changes made through it need a notifyDataSetChanged.
	 */
	public ArrayList<T> getItems() {
		return items;
	}
}
