package com.ralbemex.ui.refreshview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.widget.ScrollView;

/**
 * ScrollView content for an {@link XRefreshView}: when a scroll reaches the bottom of its child it
 * tells the enclosing XRefreshView, which then loads more by itself if its autoLoadMore attribute
 * is set.
 */
public class XScrollView extends ScrollView {

    public XScrollView(Context context) {
        super(context);
    }

    public XScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (t > oldt && getChildCount() > 0) {
            View child = getChildAt(0);
            if (t + getHeight() >= child.getBottom() + getPaddingBottom()) {
                XRefreshView refreshView = findRefreshView();
                if (refreshView != null) {
                    refreshView.onContentScrolledToBottom();
                }
            }
        }
    }

    private XRefreshView findRefreshView() {
        ViewParent parent = getParent();
        while (parent != null) {
            if (parent instanceof XRefreshView) {
                return (XRefreshView) parent;
            }
            parent = parent.getParent();
        }
        return null;
    }
}
