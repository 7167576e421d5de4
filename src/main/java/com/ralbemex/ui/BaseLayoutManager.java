package com.ralbemex.ui;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * A LinearLayoutManager that measures every item, so the RecyclerView is as long as all its
 * rows together and can sit inside a scrolling page like an InnerListView. The measured size
 * covers the items only; subclasses add what they need around them with
 * setMeasuredDimensionWithExtraHeight.
 */
public class BaseLayoutManager extends LinearLayoutManager {
	private int contentWidth;
	private int contentHeight;
	private int lastHeightSpec;

	public BaseLayoutManager(Context context, int orientation, boolean reverseLayout) {
		super(context, orientation, reverseLayout);
	}

	/** The measuring is done here in onMeasure, not by the RecyclerView's automatic pass. */
	@Override
	public boolean isAutoMeasureEnabled() {
		return false;
	}

	@Override
	public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
		boolean vertical = getOrientation() == VERTICAL;
		int itemsWidth = 0;
		int itemsHeight = 0;
		for (int i = 0; i < state.getItemCount(); i++) {
			View view = recycler.getViewForPosition(i);
			RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
			// Along the list the item takes the room it wants; across, the list's own spec.
			int childWidthSpec = vertical
					? ViewGroup.getChildMeasureSpec(widthSpec, getPaddingLeft() + getPaddingRight() + lp.leftMargin + lp.rightMargin, lp.width)
					: View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			int childHeightSpec = vertical
					? View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
					: ViewGroup.getChildMeasureSpec(heightSpec, getPaddingTop() + getPaddingBottom() + lp.topMargin + lp.bottomMargin, lp.height);
			view.measure(childWidthSpec, childHeightSpec);
			int w = view.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int h = view.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			recycler.recycleView(view);
			if (vertical) {
				itemsHeight += h;
				itemsWidth = Math.max(itemsWidth, w);
			} else {
				itemsWidth += w;
				itemsHeight = Math.max(itemsHeight, h);
			}
		}
		contentWidth = View.MeasureSpec.getMode(widthSpec) == View.MeasureSpec.EXACTLY
				? View.MeasureSpec.getSize(widthSpec) : itemsWidth;
		contentHeight = itemsHeight;
		lastHeightSpec = heightSpec;
		setMeasuredDimensionWithExtraHeight(contentWidth, 0);
	}

	/** The width found by the last onMeasure. */
	public int getMeasuredContentWidth() {
		return contentWidth;
	}

	/**
	 * Sets the measured size to the given width and the items' height found by the last onMeasure
	 * plus extraHeight. A height the parent fixed (EXACTLY) is kept as it is.
	 */
	public void setMeasuredDimensionWithExtraHeight(int width, int extraHeight) {
		int height = View.MeasureSpec.getMode(lastHeightSpec) == View.MeasureSpec.EXACTLY
				? View.MeasureSpec.getSize(lastHeightSpec) : contentHeight + extraHeight;
		setMeasuredDimension(width, height);
	}
}
