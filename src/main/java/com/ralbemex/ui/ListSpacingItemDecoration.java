package com.ralbemex.ui;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ListSpacingItemDecoration extends RecyclerView.ItemDecoration {
	private int endSpacing;
	private int startSpacing;
	private int verticalSpacing;

	public ListSpacingItemDecoration(int endSpacing, int startSpacing, int verticalSpacing) {
		this.endSpacing = endSpacing;
		this.startSpacing = startSpacing;
		this.verticalSpacing = verticalSpacing;
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		int pos = parent.getChildAdapterPosition(view);
		// Each item gets verticalSpacing above and below, so neighbours end up twice that apart.
		// endSpacing always goes on the right. Only position 0 also gets startSpacing on the left;
		// a view with no adapter position, reported as -1, is treated like any other.
		outRect.set(0, verticalSpacing, endSpacing, verticalSpacing);
		if (pos == 0) {
			outRect.set(startSpacing, verticalSpacing, endSpacing, verticalSpacing);
		}
	}
}
