package com.ralbemex.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * ExpandableListView whose groups can open and close with their children growing or shrinking in
 * height. Needs an {@link AnimatedExpandableListAdapter}: while a group animates, the adapter
 * shows one stand-in row holding all the group's real child views, whose height runs between 0
 * and their full height; when it ends the real rows take over.
 * <p>
 * With an {@link OnRefreshListener} set, pulling the list down from its top and releasing past
 * about 80dp calls {@link OnRefreshListener#onRefresh()}.
 */
public class AnimatedExpandableListView extends ExpandableListView {

    private static final int ANIMATION_DURATION = 300;
    private static final int PULL_TRIGGER_DP = 80;

    private AnimatedExpandableListAdapter animatedAdapter;
    private OnRefreshListener refreshListener;

    private int touchSlop;
    private int pullTrigger;
    private float downY;
    private float pullStartY;
    private boolean pulling;
    private float pullDistance;

    public AnimatedExpandableListView(Context context) {
        super(context);
        init(context);
    }

    public AnimatedExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AnimatedExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        pullTrigger = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, PULL_TRIGGER_DP,
                context.getResources().getDisplayMetrics());
    }

    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        super.setAdapter(adapter);
        if (adapter instanceof AnimatedExpandableListAdapter) {
            animatedAdapter = (AnimatedExpandableListAdapter) adapter;
            animatedAdapter.listView = this;
        } else {
            animatedAdapter = null;
        }
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    /**
     * Whether the group's row is laid out on screen; only then is there something to animate.
     */
    private boolean isGroupOnScreen(int groupPosition) {
        int flatPosition = getFlatListPosition(getPackedPositionForGroup(groupPosition));
        return flatPosition >= getFirstVisiblePosition() && flatPosition <= getLastVisiblePosition();
    }

    /**
     * Expands the group with its children growing from 0 to their full height. Off screen, or
     * without an AnimatedExpandableListAdapter, it expands at once.
     *
     * @return the result of {@link #expandGroup(int)}
     */
    public boolean expandGroupWithAnimation(int groupPosition) {
        GroupAnimation running = animatedAdapter != null ? animatedAdapter.animations.get(groupPosition) : null;
        if (running != null && !running.expanding) {
            // A running collapse is turned into an expand; the group is still open.
            animatedAdapter.startAnimation(groupPosition, true);
            animatedAdapter.notifyDataSetChanged();
        } else if (animatedAdapter != null && !isGroupExpanded(groupPosition) && isGroupOnScreen(groupPosition)
                && animatedAdapter.getRealChildrenCount(groupPosition) > 0) {
            animatedAdapter.startAnimation(groupPosition, true);
        }
        return expandGroup(groupPosition);
    }

    /**
     * Collapses the group with its children shrinking to 0; the group closes when that ends. Off
     * screen, or without an AnimatedExpandableListAdapter, it collapses at once.
     *
     * @return whether the group is collapsed on return (false while the animation runs)
     */
    public boolean collapseGroupWithAnimation(int groupPosition) {
        if (animatedAdapter == null || !isGroupExpanded(groupPosition) || !isGroupOnScreen(groupPosition)
                || animatedAdapter.getRealChildrenCount(groupPosition) == 0) {
            return collapseGroup(groupPosition);
        }
        animatedAdapter.startAnimation(groupPosition, false);
        animatedAdapter.notifyDataSetChanged();
        return false;
    }

    private boolean isAtTop() {
        return getChildCount() == 0
                || (getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= getPaddingTop());
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (refreshListener != null) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downY = ev.getRawY();
                    pulling = false;
                    pullDistance = 0;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (!pulling && ev.getRawY() - downY > touchSlop && isAtTop()) {
                        pulling = true;
                        pullStartY = ev.getRawY();
                    }
                    if (pulling) {
                        // The list follows the finger at half speed.
                        pullDistance = Math.max(0, ev.getRawY() - pullStartY) / 2;
                        setTranslationY(pullDistance);
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (pulling) {
                        pulling = false;
                        animate().translationY(0).setDuration(ANIMATION_DURATION).start();
                        // Ends the list's own handling of this gesture.
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.onTouchEvent(cancel);
                        cancel.recycle();
                        if (ev.getActionMasked() == MotionEvent.ACTION_UP && pullDistance >= pullTrigger) {
                            refreshListener.onRefresh();
                        }
                        return true;
                    }
                    break;
                default:
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Called when the list is pulled down from its top and released.
     */
    public interface OnRefreshListener {
        void onRefresh();
    }

    /**
     * Adapter for {@link AnimatedExpandableListView}. Subclasses give their child count and child
     * views through {@link #getRealChildrenCount(int)} and {@link #getRealChildView}; the list's
     * own getChildrenCount and getChildView add the animating stand-in row.
     */
    public static abstract class AnimatedExpandableListAdapter extends BaseExpandableListAdapter {

        private final SparseArray<GroupAnimation> animations = new SparseArray<GroupAnimation>();
        private AnimatedExpandableListView listView;

        public abstract int getRealChildrenCount(int groupPosition);

        public abstract View getRealChildView(int groupPosition, int childPosition, boolean isLastChild,
                                              View convertView, ViewGroup parent);

        @Override
        public final int getChildrenCount(int groupPosition) {
            return animations.get(groupPosition) != null ? 1 : getRealChildrenCount(groupPosition);
        }

        @Override
        public final View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                                       View convertView, ViewGroup parent) {
            GroupAnimation animation = animations.get(groupPosition);
            if (animation != null) {
                if (animation.view == null) {
                    animation.view = buildAnimationView(groupPosition, parent);
                    animation.start(this, groupPosition);
                }
                return animation.view;
            }
            // A stand-in row left in the list's recycler is never handed to the subclass.
            if (convertView instanceof ChildrenAnimationView) {
                convertView = null;
            }
            return getRealChildView(groupPosition, childPosition, isLastChild, convertView, parent);
        }

        private void startAnimation(int groupPosition, boolean expanding) {
            GroupAnimation old = animations.get(groupPosition);
            if (old != null && old.animator != null) {
                old.animator.removeAllListeners();
                old.animator.cancel();
            }
            animations.put(groupPosition, new GroupAnimation(expanding));
        }

        private void finishAnimation(int groupPosition, boolean expanding) {
            animations.remove(groupPosition);
            if (!expanding && listView != null) {
                listView.collapseGroup(groupPosition);
            }
            notifyDataSetChanged();
        }

        private ChildrenAnimationView buildAnimationView(int groupPosition, ViewGroup parent) {
            ChildrenAnimationView view = new ChildrenAnimationView(parent.getContext());
            int count = getRealChildrenCount(groupPosition);
            for (int i = 0; i < count; i++) {
                view.addView(getRealChildView(groupPosition, i, i == count - 1, null, view));
            }
            view.measureFullHeight(parent.getWidth());
            return view;
        }
    }

    private static class GroupAnimation {
        final boolean expanding;
        ChildrenAnimationView view;
        ValueAnimator animator;

        GroupAnimation(boolean expanding) {
            this.expanding = expanding;
        }

        void start(final AnimatedExpandableListAdapter adapter, final int groupPosition) {
            int full = view.fullHeight;
            view.setVisibleHeight(expanding ? 0 : full);
            animator = ValueAnimator.ofInt(expanding ? 0 : full, expanding ? full : 0);
            animator.setDuration(ANIMATION_DURATION);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    view.setVisibleHeight((Integer) animation.getAnimatedValue());
                }
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    adapter.finishAnimation(groupPosition, expanding);
                }
            });
            animator.start();
        }
    }

    /**
     * Stand-in row: stacks a group's real child views at their full height and shows as much of
     * them as the current visible height.
     */
    private static class ChildrenAnimationView extends ViewGroup {
        int fullHeight;
        private int visibleHeight;

        ChildrenAnimationView(Context context) {
            super(context);
        }

        void measureFullHeight(int width) {
            measureChildrenAt(width);
            int height = 0;
            for (int i = 0; i < getChildCount(); i++) {
                height += getChildAt(i).getMeasuredHeight();
            }
            fullHeight = height;
        }

        void setVisibleHeight(int height) {
            visibleHeight = height;
            requestLayout();
        }

        private void measureChildrenAt(int width) {
            int widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).measure(widthSpec, heightSpec);
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            measureChildrenAt(width);
            setMeasuredDimension(width, visibleHeight);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int top = 0;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                child.layout(0, top, child.getMeasuredWidth(), top + child.getMeasuredHeight());
                top += child.getMeasuredHeight();
            }
        }
    }
}
