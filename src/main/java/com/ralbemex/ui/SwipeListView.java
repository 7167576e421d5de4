package com.ralbemex.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.ralbemex.credit.AttrIds;

/**
 * ListView whose rows slide left to reveal what lies past their right edge, such as a delete
 * button laid out after a full-width content view. A horizontal drag scrolls the touched row; on
 * release it opens fully if dragged past half the hidden width, otherwise it closes. One row is
 * open at a time: touching another row or scrolling the list closes it.
 * <p>
 * The hidden width is the right_width attribute, or, without it, how far the row's children
 * reach past the row's right edge.
 */
public class SwipeListView extends ListView {

    private static final int SNAP_DURATION = 200;

    private int rightWidth;
    private int touchSlop;

    private float downX;
    private float downY;
    private View touchItem;
    private int touchStartScroll;
    private boolean decided;
    private boolean swiping;

    private View openItem;
    /** Moves the touched row. */
    private ValueAnimator snapAnimator;
    /** Closes a row left open when another is touched. */
    private ValueAnimator closeAnimator;

    public SwipeListView(Context context) {
        super(context);
        init(context, null);
    }

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SwipeListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, AttrIds.StyleableAttrs.SwipeListView);
            rightWidth = a.getDimensionPixelSize(AttrIds.StyleableAttrs.SwipeListView_right_width, 0);
            a.recycle();
        }
    }

    /**
     * Closes the row at once, e.g. as its delete animation starts, so the recycled view comes
     * back closed.
     */
    public void closeItem(View item) {
        if (item == null) {
            return;
        }
        cancelSnap();
        if (closeAnimator != null) {
            closeAnimator.cancel();
            closeAnimator = null;
        }
        item.scrollTo(0, 0);
        if (item == openItem) {
            openItem = null;
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (openItem != null) {
            closeItem(openItem);
        }
        super.setAdapter(adapter);
    }

    private int getHiddenWidth(View item) {
        if (rightWidth > 0) {
            return rightWidth;
        }
        int reach = 0;
        if (item instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) item;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (child.getVisibility() != GONE) {
                    reach = Math.max(reach, child.getRight());
                }
            }
        }
        return Math.max(0, reach - item.getWidth());
    }

    private View findItemAt(float x, float y) {
        int position = pointToPosition((int) x, (int) y);
        if (position == INVALID_POSITION) {
            return null;
        }
        return getChildAt(position - getFirstVisiblePosition());
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            decided = false;
            swiping = false;
            touchItem = findItemAt(downX, downY);
            if (openItem != null && openItem != touchItem) {
                if (closeAnimator != null) {
                    closeAnimator.cancel();
                }
                closeAnimator = animateScroll(openItem, 0);
                openItem = null;
            }
            if (touchItem != null) {
                touchStartScroll = touchItem.getScrollX();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Decides once per gesture whether it is a horizontal swipe of a row.
     */
    private boolean checkSwipe(MotionEvent ev) {
        if (decided) {
            return swiping;
        }
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
            decided = true;
            swiping = touchItem != null && getHiddenWidth(touchItem) > 0;
            if (swiping) {
                cancelSnap();
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
            }
        } else if (Math.abs(dy) > touchSlop) {
            decided = true;
            // A vertical scroll closes the open row, which would otherwise be recycled open.
            if (openItem != null) {
                snapTo(openItem, 0);
                openItem = null;
            } else if (touchItem != null && touchItem.getScrollX() != 0) {
                snapTo(touchItem, 0);
            }
        }
        return swiping;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_MOVE && checkSwipe(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        if (action == MotionEvent.ACTION_MOVE && !swiping && checkSwipe(ev)) {
            // Ends the list's own press and long-press handling for this gesture.
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
        }
        if (!swiping) {
            return super.onTouchEvent(ev);
        }
        int hiddenWidth = getHiddenWidth(touchItem);
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                int scroll = (int) (touchStartScroll + downX - ev.getX());
                touchItem.scrollTo(Math.max(0, Math.min(hiddenWidth, scroll)), 0);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (touchItem.getScrollX() > hiddenWidth / 2) {
                    snapTo(touchItem, hiddenWidth);
                    openItem = touchItem;
                } else {
                    snapTo(touchItem, 0);
                    if (openItem == touchItem) {
                        openItem = null;
                    }
                }
                swiping = false;
                break;
            default:
                break;
        }
        return true;
    }

    private void cancelSnap() {
        if (snapAnimator != null) {
            snapAnimator.cancel();
            snapAnimator = null;
        }
    }

    private void snapTo(View item, int targetScroll) {
        cancelSnap();
        snapAnimator = animateScroll(item, targetScroll);
    }

    private ValueAnimator animateScroll(final View item, int targetScroll) {
        if (item.getScrollX() == targetScroll) {
            return null;
        }
        ValueAnimator animator = ValueAnimator.ofInt(item.getScrollX(), targetScroll);
        animator.setDuration(SNAP_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                item.scrollTo((Integer) animation.getAnimatedValue(), 0);
            }
        });
        animator.start();
        return animator;
    }
}
