package com.ralbemex.ui;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
	private int spanCount;
	private int spacing;

	public GridSpacingItemDecoration(int spanCount, int spacing) {
		this.spanCount = spanCount;
		this.spacing = spacing;
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		int position = parent.getChildAdapterPosition(view);
		// The column is counted from 1, with 0 meaning the last column. With spanCount 3 and
		// spacing 30, position 0 gets right 20, position 1 gets 10 on both sides and position 2
		// gets left 20, so every gap between neighbours adds up to 30. Top and bottom are left
		// unset.
		int column = (position + 1) % spanCount;
		if (column == 1) {
			outRect.right = spacing * 2 / 3;
		} else if (column == 0) {
			outRect.left = spacing * 2 / 3;
		} else {
			outRect.left = spacing / 3;
			outRect.right = spacing / 3;
		}
	}
}
