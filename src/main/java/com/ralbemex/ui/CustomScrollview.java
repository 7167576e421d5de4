package com.ralbemex.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * ScrollView that tells its {@link ScrollListener} whenever the user's finger moves the content.
 * Scrolls made from code (fullScroll, smoothScrollTo) and a fling after the finger has lifted
 * are not reported, so a scroll the screen starts itself does not undo what it opened.
 */
public class CustomScrollview extends ScrollView {

    private ScrollListener scrollListener;
    private boolean touching = false;

    public CustomScrollview(Context context) {
        super(context);
    }

    public CustomScrollview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomScrollview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnScrollLisener(ScrollListener listener) {
        scrollListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (touching && t != oldt && scrollListener != null) {
            scrollListener.onScroll();
        }
    }

    public interface ScrollListener {
        void onScroll();
    }
}
