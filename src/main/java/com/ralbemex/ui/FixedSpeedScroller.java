package com.ralbemex.ui;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * Scroller whose scrolls all take one set duration, whatever duration the caller asks for; used
 * to give a pager's page changes a fixed speed. Until a duration is set, scrolls keep the
 * requested one.
 */
public class FixedSpeedScroller extends Scroller {

    private int scrollDuration = -1;

    public FixedSpeedScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    /**
     * @param duration ms every later scroll takes
     */
    public void setScrollDuration(int duration) {
        scrollDuration = duration;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, scrollDuration >= 0 ? scrollDuration : duration);
    }
}
