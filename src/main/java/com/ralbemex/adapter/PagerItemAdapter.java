/*
 * ViewPager adapter that inflates a fresh page from layoutId for each position, adds it to the
 * container and fills it through the subclass's bindView. The page view doubles as the key object,
 * so isViewFromObject is an identity check and destroyItem simply removes the view. setItems
 * copies new contents into the held list, and with POSITION_NONE every page is rebuilt on refresh.
 */
package com.ralbemex.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class PagerItemAdapter<T> extends PagerAdapter {

	private List<T> items;
	private Context context;
	private LayoutInflater inflater;
	private int layoutId;
	
	public PagerItemAdapter(Context context, int layoutId, List<T> items) {
		if (items == null) {
			this.items = new ArrayList<T>();
		} else {
			// The caller's list is kept as given, so setItems later clears and refills that same
			// list object.
			this.items = items;
		}
		this.layoutId = layoutId;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}
	
	public PagerItemAdapter(Context context, int layoutId) {
		this.context = context;
		this.layoutId = layoutId;
		this.items = new ArrayList<T>();
		this.inflater = LayoutInflater.from(context);
	}
	
	/**
	 * 绑定布局中的view显示数据
	 * @param root 布局view
	 * @param obj item对应的bean
	 */
	protected abstract void bindView(View root, T obj);
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object obj) {
		return view == obj;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View)object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View contentView = inflater.inflate(layoutId, container, false);
		container.addView(contentView);
		if (items.size() >= 1) {
			bindView(contentView, items.get(position));
		}
		return contentView;
	}
    
    /**
     * Returning POSITION_NONE makes the pager recreate its pages on notifyDataSetChanged().
     */
    @Override
    public int getItemPosition(Object object) {

        // Always returns POSITION_NONE, so existing pages are recreated even with no items.
        return POSITION_NONE;
    }

	/**
	 * 重新设置数据，并刷新view
	 * @param items
	 */
	public void setItems(List<T> items) {
		// Skipping the copy when the same list is passed avoids clearing it before addAll reads
		// it; the refresh still runs.
		if (this.items != items) {
			this.items.clear();
			this.items.addAll(items);
		}
		notifyDataSetChanged();
	}
}
