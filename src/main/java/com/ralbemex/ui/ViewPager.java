package com.ralbemex.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * The app's ViewPager: the support ViewPager with swiping that can be switched off and a page
 * Scroller that can be swapped.
 * <p>
 * The Scroller that runs page changes is the field {@code m}. CreditSaleActivity replaces it by
 * reflection with a FixedSpeedScroller, so the name stays; the pager hands the current {@code m}
 * to the support ViewPager before each page change.
 */
public class ViewPager extends android.support.v4.view.ViewPager {

    /** Scroller for page changes; swapped by reflection under this name. */
    private Scroller m;
    /** The Scroller last handed to the support ViewPager. */
    private Scroller installedScroller;
    private boolean slideDisabled = false;

    public ViewPager(Context context) {
        super(context);
        m = readSupportScroller();
        installedScroller = m;
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        m = readSupportScroller();
        installedScroller = m;
    }

    private static Field supportScrollerField() throws NoSuchFieldException {
        Field field = android.support.v4.view.ViewPager.class.getDeclaredField("mScroller");
        field.setAccessible(true);
        return field;
    }

    private Scroller readSupportScroller() {
        try {
            return (Scroller) supportScrollerField().get(this);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Makes the support ViewPager scroll with {@code m} if it was swapped.
     */
    private void installScroller() {
        if (m != null && m != installedScroller) {
            try {
                supportScrollerField().set(this, m);
                installedScroller = m;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * true stops the user from changing pages by swiping; setCurrentItem still works.
     */
    public void setSlideDisable(boolean disable) {
        slideDisabled = disable;
    }

    @Override
    public void setCurrentItem(int item) {
        installScroller();
        super.setCurrentItem(item);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        installScroller();
        super.setCurrentItem(item, smoothScroll);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (slideDisabled) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (slideDisabled) {
            return false;
        }
        installScroller();
        return super.onTouchEvent(ev);
    }
}
