package com.ralbemex.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * Content column of the tally record screen. Inside a ScrollView it is never shorter than the
 * ScrollView's visible area, so short content still fills the screen down to the keypad and the
 * whole area scrolls as one.
 */
public class DecorationLinearLayout extends LinearLayout {

    public DecorationLinearLayout(Context context) {
        super(context);
    }

    public DecorationLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DecorationLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private ScrollView findScrollView() {
        ViewParent parent = getParent();
        while (parent != null) {
            if (parent instanceof ScrollView) {
                return (ScrollView) parent;
            }
            parent = parent.getParent();
        }
        return null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        ScrollView scrollView = findScrollView();
        if (scrollView != null) {
            // Before the ScrollView's first layout its height is 0, but it measures its child with
            // the room it has as the size of an UNSPECIFIED spec.
            int viewport = Math.max(scrollView.getHeight() - scrollView.getPaddingTop() - scrollView.getPaddingBottom(),
                    MeasureSpec.getSize(heightMeasureSpec));
            if (getMeasuredHeight() < viewport) {
                super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(viewport, MeasureSpec.EXACTLY));
            }
        }
    }
}
