/*
 * A RelativeLayout whose children can carry a fraction read from XML attributes. Before each
 * measure pass, the parent turns that fraction into a pixel top margin for the child, then lets
 * RelativeLayout measure and place the children as usual.
 */
package com.ralbemex.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class PercentLayoutRelativeLayout extends RelativeLayout {

	public PercentLayoutRelativeLayout(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	public PercentLayoutRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public PercentLayoutRelativeLayout(Context context) {
		super(context);
	}
	/**
	 * Children inflated from XML come through here, so their attributes are parsed into the local
	 * LayoutParams type that holds the fraction fields.
	 */
	@Override
	public PercentLayoutRelativeLayout.LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new LayoutParams(getContext(), attrs);
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The size part of the spec is the height the parent is offered, whatever the mode, and it
		// is the base for every margin below.
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int n = getChildCount();
		float heightPercent = 0;
		for (int i = 0; i < n; i++) {
			View child = getChildAt(i);
			final ViewGroup.LayoutParams lp = child.getLayoutParams();
			// Reset for each child so that a fraction from an earlier child never carries over to
			// a child with plain RelativeLayout params.
			heightPercent = 0;
			if ((lp instanceof LayoutParams)) {
				heightPercent = ((LayoutParams) lp).getHeightPercent();
			}
			if (heightPercent != 0) {
				LayoutParams params = (LayoutParams) child.getLayoutParams();
				Log.i("PercentRelativeLayout", "heightPercent="+heightPercent);
				int childHeight = child.getMeasuredHeight();
				// The margin is the offered height times the fraction, truncated: a height of 1000
				// px and a fraction of 0.25 give a topMargin of 250. It is written before
				// super.onMeasure so that RelativeLayout's pass sees it.
				params.topMargin  = (int) (height * heightPercent);
			}
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}
	
	/**
	 * Both fractions default to 0 when the attribute is absent, and a fraction of 0 leaves the
	 * child's margin untouched.
	 */
	public static class LayoutParams extends RelativeLayout.LayoutParams{

		private float widthPercent;
		private float heightPercent;
		public float getHeightPercent() {
			return heightPercent;
		}

		public LayoutParams(Context c, AttributeSet attrs) {
			super(c, attrs);
			// Indices 0 and 1 follow the order of the styleable array, and the TypedArray is
			// recycled once both are read.
			TypedArray a = c.obtainStyledAttributes(attrs, com.ralbemex.credit.AttrIds.StyleableAttrs.percentRelativeLayout);
			widthPercent = a.getFloat(0, widthPercent);
			heightPercent = a.getFloat(1, heightPercent);
			a.recycle();
		}
		
	}
}
