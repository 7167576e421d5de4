package com.ralbemex.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

public class PaddedLayoutManager extends BaseLayoutManager{

    public PaddedLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context,orientation,reverseLayout);
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        // The base measurement runs first, then the top and bottom padding are added to its height.
        super.onMeasure(recycler, state, widthSpec, heightSpec);
        int additionalSpace = getPaddingTop()+getPaddingBottom();
        setMeasuredDimensionWithExtraHeight(getMeasuredContentWidth(),additionalSpace);
    }
}
