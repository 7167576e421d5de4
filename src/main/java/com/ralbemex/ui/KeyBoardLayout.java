package com.ralbemex.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * RelativeLayout that reports each change of its size. In a window that resizes for the soft
 * keyboard, a shrinking height means the keyboard came up and a growing one that it went down.
 */
public class KeyBoardLayout extends RelativeLayout {

    private OnResizeListener onResizeListener;

    public KeyBoardLayout(Context context) {
        super(context);
    }

    public KeyBoardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeyBoardLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnResizeRelativeListener(OnResizeListener listener) {
        onResizeListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (onResizeListener != null) {
            onResizeListener.onResize(w, h, oldw, oldh);
        }
    }

    public interface OnResizeListener {
        /**
         * New width and height, then the old ones (0 on the first layout).
         */
        void onResize(int w, int h, int oldw, int oldh);
    }
}
