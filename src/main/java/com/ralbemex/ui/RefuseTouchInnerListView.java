package com.ralbemex.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * InnerListView that takes no touches: every touch falls through to the view holding it, so a
 * tap on the rows acts as a tap on the enclosing item (e.g. a grid cell).
 */
public class RefuseTouchInnerListView extends InnerListView {

    public RefuseTouchInnerListView(Context context) {
        super(context);
    }

    public RefuseTouchInnerListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RefuseTouchInnerListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Not handled here, so the parent's own touch handling gets the gesture.
        return false;
    }
}
