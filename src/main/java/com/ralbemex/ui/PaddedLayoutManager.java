package com.ralbemex.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

public class PaddedLayoutManager extends BaseLayoutManager{

    public PaddedLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context,orientation,reverseLayout);
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        // The base measurement runs first, then the extra call uses the sum of F() and b().
        super.onMeasure(recycler, state, widthSpec, heightSpec);
        int additionalSpace = F()+b();
        b(E(),additionalSpace);
    }
}
