/*
 * A ProgressBar whose indeterminate drawable is replaced, in each of its three constructors, by a
 * new SaleLoadingDrawable that is given this bar, so that drawable renders the indeterminate
 * progress.
 */
package com.ralbemex.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class LoadingProgress extends ProgressBar{

    public LoadingProgress(Context context) {
        super(context);
        init(context);
    }

    public LoadingProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LoadingProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        SaleLoadingDrawable drawable=new SaleLoadingDrawable(this);
        setIndeterminateDrawable(drawable);
    }
}
