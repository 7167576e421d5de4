/*
 * Data reaches the screen in three steps. An adapter change sets dataChanged, and the next measure
 * or layout pass rebuilds every item view. Items are measured at their own width and placed edge
 * to edge, and the sum of their widths becomes contentWidth, which bounds every scroll. Touches
 * run through onInterceptTouchEvent and onTouchEvent, which share the down point, the lastX and
 * the dragging and decided flags. A drag scrolls with scrollTo, a release may start an
 * OverScroller fling that computeScroll steps frame by frame, and a tap with no direction decided
 * becomes an item click.
 */
package com.ralbemex.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.OverScroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter-backed row of items laid out left to right and scrolled sideways by drag or fling.
 * Meant for short lists (a strip of offers or cards): every item view is built when the data
 * changes, reusing the previous view at the same index when its type matches. A tap on an item
 * calls the OnItemClickListener; {@link OnHorizonScrollListener} hears whether a drag turned out
 * horizontal, so an enclosing list can leave the gesture to this view.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter adapter;
    /**
     * itemViews and itemTypes run in parallel: index i in both lists belongs to adapter position
     * i.
     */
    private final List<View> itemViews = new ArrayList<View>();
    /** The adapter view type each item view was built for. */
    private final List<Integer> itemTypes = new ArrayList<Integer>();
    /**
     * This starts true, so the first measure pass builds the items.
     */
    private boolean dataChanged = true;
    /**
     * The items' total width, without padding.
     */
    private int contentWidth;
    private int selectedPosition = INVALID_POSITION;

    private OnHorizonScrollListener horizonScrollListener;

    private final OverScroller scroller;
    private VelocityTracker velocityTracker;
    private final int touchSlop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    private float downX;
    private float downY;
    private float lastX;
    private boolean dragging;
    /**
     * dragging means this view is moving the content; decided means this gesture's direction has
     * been settled, sideways or vertical.
     */
    private boolean decided;

    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataChanged = true;
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            dataChanged = true;
            requestLayout();
            invalidate();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new OverScroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        setHorizontalScrollBarEnabled(true);
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            // The old adapter is unhooked, so it can no longer trigger rebuilds here.
            this.adapter.unregisterDataSetObserver(dataObserver);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataObserver);
        }
        dataChanged = true;
        // New data always starts scrolled to the first item.
        scrollTo(0, 0);
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        if (selectedPosition >= 0 && selectedPosition < itemViews.size()) {
            return itemViews.get(selectedPosition);
        }
        return null;
    }

    /**
     * Scrolls so that the item at the position starts at the left edge.
     */
    @Override
    public void setSelection(int position) {
        selectedPosition = position;
        if (position >= 0 && position < itemViews.size()) {
            // getLeft includes the left padding, so it is subtracted. The clamp keeps the end of
            // the content from pulling away from the right edge. With contentWidth 1000 and an
            // inner width of 300, the largest scroll is 700, so an item whose left is at 850
            // scrolls to 700.
            scrollTo(clampScroll(itemViews.get(position).getLeft() - getPaddingLeft()), 0);
        }
    }

    public void setOnHorizonScrollListener(OnHorizonScrollListener listener) {
        horizonScrollListener = listener;
    }

    private void rebuildItems() {
        // The old lists are copied before clearing, so their views can still be offered to the
        // adapter for reuse.
        List<View> oldViews = new ArrayList<View>(itemViews);
        List<Integer> oldTypes = new ArrayList<Integer>(itemTypes);
        itemViews.clear();
        itemTypes.clear();
        // The InLayout variants add and remove views without asking for another layout, because
        // this runs inside measure or layout.
        removeAllViewsInLayout();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            int type = adapter.getItemViewType(i);
            View convertView = null;
            // A view is reused only at the same index and only when it was built for the same view
            // type; ITEM_VIEW_TYPE_IGNORE always gets a fresh view.
            if (i < oldViews.size() && type != ITEM_VIEW_TYPE_IGNORE && oldTypes.get(i) == type) {
                convertView = oldViews.get(i);
            }
            View child = adapter.getView(i, convertView, this);
            ViewGroup.LayoutParams params = child.getLayoutParams();
            if (params == null) {
                // Items without params take their content width and the full row height.
                params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
            }
            addViewInLayout(child, -1, params, true);
            itemViews.add(child);
            itemTypes.add(type);
        }
        dataChanged = false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (dataChanged) {
            rebuildItems();
        }
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int verticalPadding = getPaddingTop() + getPaddingBottom();
        int maxChildHeight = 0;
        for (View child : itemViews) {
            ViewGroup.LayoutParams params = child.getLayoutParams();
            // Unless an item has a fixed positive width, it is measured at its own width;
            // MATCH_PARENT width is treated the same way, since the row has no width to share.
            int childWidthSpec = params.width > 0
                    ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            int childHeightSpec = getChildMeasureSpec(heightMeasureSpec, verticalPadding, params.height);
            if (heightMode == MeasureSpec.UNSPECIFIED && params.height == ViewGroup.LayoutParams.MATCH_PARENT) {
                // With no height limit from the parent, a full-height item is asked for an
                // unlimited height instead, so it measures to its content.
                childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            }
            child.measure(childWidthSpec, childHeightSpec);
            maxChildHeight = Math.max(maxChildHeight, child.getMeasuredHeight());
        }
        // Width is always the spec size: the row never grows to fit its content, and the overflow
        // scrolls instead.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height;
        if (heightMode == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        } else {
            // Items 40 and 60 tall with 8 px of vertical padding give 68; under an AT_MOST limit
            // of 50, the height is 50.
            height = maxChildHeight + verticalPadding;
            if (heightMode == MeasureSpec.AT_MOST) {
                height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The data can change between measure and layout. In that case the new children are built
        // and measured here against the final bounds, so they have sizes before being placed.
        if (dataChanged) {
            rebuildItems();
            measure(MeasureSpec.makeMeasureSpec(right - left, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(bottom - top, MeasureSpec.EXACTLY));
        }
        int x = getPaddingLeft();
        int childTop = getPaddingTop();
        for (View child : itemViews) {
            child.layout(x, childTop, x + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
        contentWidth = x - getPaddingLeft();
        // The content may have shrunk, so the scroll is clamped again. If it drops from 1000 to
        // 400 wide with an inner width of 300, a scroll of 600 becomes 100.
        scrollTo(clampScroll(getScrollX()), 0);
    }

    private int getMaxScroll() {
        // This is 0 whenever the content fits, so nothing scrolls then.
        return Math.max(0, contentWidth - (getWidth() - getPaddingLeft() - getPaddingRight()));
    }

    private int clampScroll(int x) {
        return Math.max(0, Math.min(getMaxScroll(), x));
    }

    @Override
    protected int computeHorizontalScrollRange() {
        return contentWidth;
    }

    @Override
    protected int computeHorizontalScrollOffset() {
        return getScrollX();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(clampScroll(scroller.getCurrX()), 0);
            // Drawing calls computeScroll again, so the fling advances one frame per draw until
            // the scroller finishes.
            postInvalidate();
        }
    }

    private void notifyHorizonScroll(boolean horizontal) {
        if (horizonScrollListener != null) {
            horizonScrollListener.onHorizonScroll(horizontal);
        }
    }

    /**
     * Decides once per gesture whether the drag is sideways.
     */
    private void decide(MotionEvent ev) {
        if (decided) {
            return;
        }
        float dx = Math.abs(ev.getX() - downX);
        float dy = Math.abs(ev.getY() - downY);
        // Sideways needs the horizontal travel past the slop and larger than the vertical travel.
        // With a slop of 16, dx 20 and dy 5 decide sideways, while dx 10 and dy 20 decide
        // vertical. Until either test passes, later moves try again.
        if (dx > touchSlop && dx > dy) {
            decided = true;
            dragging = true;
            // Resetting lastX here means the slop distance is not applied as a sudden jump.
            lastX = ev.getX();
            if (getParent() != null) {
                // This stops an enclosing scroller from taking the rest of the gesture.
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            notifyHorizonScroll(true);
        } else if (dy > touchSlop) {
            decided = true;
            notifyHorizonScroll(false);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                lastX = downX;
                dragging = false;
                decided = false;
                if (!scroller.isFinished()) {
                    // A touch during a fling stops it and starts a drag.
                    scroller.abortAnimation();
                    dragging = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                decide(ev);
                break;
            default:
                break;
        }
        // Once this returns true, later events of the gesture go to onTouchEvent; before that,
        // child items get them.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (velocityTracker == null) {
            // The tracker is made lazily for each gesture and recycled in endTouch.
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                lastX = downX;
                decided = false;
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                decide(ev);
                if (dragging) {
                    // Moving the finger left scrolls the content right: lastX 200 and x 180 give
                    // dx 20, so the scroll grows by 20.
                    int dx = (int) (lastX - ev.getX());
                    lastX = ev.getX();
                    scrollTo(clampScroll(getScrollX() + dx), 0);
                    awakenScrollBars();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    int velocity = (int) velocityTracker.getXVelocity();
                    if (Math.abs(velocity) > minFlingVelocity) {
                        // The velocity is in px per second, capped at the system maximum. Its sign
                        // is flipped because the content moves against the finger, and the fling
                        // is bounded to the range from 0 to getMaxScroll.
                        scroller.fling(getScrollX(), 0, -velocity, 0, 0, getMaxScroll(), 0, 0);
                        postInvalidate();
                    }
                } else if (!decided) {
                    // Only a gesture that never settled a direction counts as a tap. Adding the
                    // scroll turns the touch x into a content position that item bounds can be
                    // compared with.
                    performClickAt(ev.getX() + getScrollX(), ev.getY());
                }
                endTouch();
                return true;
            case MotionEvent.ACTION_CANCEL:
                endTouch();
                return true;
            default:
                return true;
        }
    }

    private void endTouch() {
        // A listener that heard true for this gesture always hears false when it ends.
        if (dragging || decided) {
            notifyHorizonScroll(false);
        }
        dragging = false;
        decided = false;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    private void performClickAt(float contentX, float y) {
        for (int i = 0; i < itemViews.size(); i++) {
            View child = itemViews.get(i);
            // The first item whose bounds hold the point wins; a tap in the padding or past the
            // last item does nothing.
            if (contentX >= child.getLeft() && contentX < child.getRight()
                    && y >= child.getTop() && y < child.getBottom()) {
                selectedPosition = i;
                performItemClick(child, i, adapter.getItemId(i));
                return;
            }
        }
    }

    /**
     * Told true when a drag turns out sideways, false when it turns out vertical or ends.
     */
    public interface OnHorizonScrollListener {
        void onHorizonScroll(boolean horizontal);
    }
}
