package com.ralbemex.ui.refreshview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralbemex.credit.AttrIds;
import com.ralbemex.ui.XRefreshHeader;

/**
 * Vertical container that puts an {@link XRefreshHeader} above its content child (the first child
 * given in XML). Pulling down while the content is at its top opens the header; a release past
 * the refresh height calls {@link RefreshListener#onRefresh()} and keeps the header open until
 * {@link #stopRefresh()}, after which the finished state stays pinned for
 * {@link #setPinnedTime(int)} ms.
 * <p>
 * With pull-load enabled, pulling up while the content is at its bottom and releasing past the
 * load height calls {@link RefreshListener#onLoadMore(boolean)} with false; with the autoLoadMore
 * attribute, an {@link XScrollView} content scrolled to its bottom does it with true. A footer
 * line shows the load until {@link #stopLoadMore()}. The autoRefresh attribute starts a refresh
 * once the view is attached.
 */
public class XRefreshView extends LinearLayout {

    private static final float PULL_RESISTANCE = 1.8f;
    private static final int RESET_DURATION = 300;

    // The states XRefreshHeader.setState takes.
    private static final int HEADER_NORMAL = 0;
    private static final int HEADER_READY = 1;
    private static final int HEADER_REFRESHING = 2;
    private static final int HEADER_FINISHED = 3;

    private XRefreshHeader header;
    private int refreshHeight;
    private int headerHeight = 0;
    private int headerState = HEADER_NORMAL;

    private TextView footer;
    private int loadHeight;

    private RefreshListener listener;
    private boolean pullRefreshEnabled = true;
    private boolean pullLoadEnabled = true;
    private boolean autoRefresh;
    private boolean autoLoadMore;
    private boolean refreshing = false;
    private boolean loadingMore = false;
    private int pinnedTime = 0;

    private int touchSlop;
    private float downY;
    private float lastY;
    /** 1 while the header is pulled, -1 while the content is pulled up, 0 otherwise. */
    private int pullDirection = 0;
    private float pullUpDistance = 0;

    private ValueAnimator headerAnimator;

    private final Runnable closeHeader = new Runnable() {
        @Override
        public void run() {
            animateHeaderTo(0);
        }
    };

    public XRefreshView(Context context) {
        this(context, null);
    }

    public XRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        refreshHeight = dp(80);
        loadHeight = dp(50);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, AttrIds.StyleableAttrs.XRefreshView);
            autoRefresh = a.getBoolean(AttrIds.StyleableAttrs.XRefreshView_autoRefresh, false);
            autoLoadMore = a.getBoolean(AttrIds.StyleableAttrs.XRefreshView_autoLoadMore, false);
            a.recycle();
        }

        header = new XRefreshHeader(context);
        header.setOrientation(VERTICAL);
        header.setFirstShowHeader(false);
        header.init();
        addView(header, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        footer = new TextView(context);
        footer.setGravity(Gravity.CENTER);
        footer.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        footer.setTextColor(Color.GRAY);
        footer.setPadding(0, dp(12), 0, dp(12));
        footer.setVisibility(GONE);
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // After the XML children: header, content..., footer.
        addView(footer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoRefresh) {
            autoRefresh = false;
            startRefresh();
        }
    }

    public void setXRefreshViewListener(RefreshListener listener) {
        this.listener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnabled = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnabled = enable;
        if (!enable && !loadingMore) {
            footer.setVisibility(GONE);
        }
    }

    /**
     * How long, in ms, the finished header stays open after stopRefresh before it closes.
     */
    public void setPinnedTime(int pinnedTime) {
        this.pinnedTime = pinnedTime;
    }

    /**
     * Opens the header and calls onRefresh, as a pull would. Runs on the next loop of the UI
     * thread; does nothing while a refresh is running.
     */
    public void startRefresh() {
        post(new Runnable() {
            @Override
            public void run() {
                if (refreshing) {
                    return;
                }
                removeCallbacks(closeHeader);
                cancelHeaderAnimation();
                setHeaderHeight(refreshHeight);
                beginRefresh();
            }
        });
    }

    /**
     * Shows the finished state, then closes the header after the pinned time.
     */
    public void stopRefresh() {
        if (!refreshing) {
            return;
        }
        refreshing = false;
        setHeaderState(HEADER_FINISHED);
        removeCallbacks(closeHeader);
        postDelayed(closeHeader, pinnedTime);
    }

    public void stopLoadMore() {
        loadingMore = false;
        footer.setVisibility(GONE);
    }

    private void beginRefresh() {
        refreshing = true;
        setHeaderState(HEADER_REFRESHING);
        if (listener != null) {
            listener.onRefresh();
        }
    }

    private void beginLoadMore(boolean silence) {
        loadingMore = true;
        footer.setText("正在加载...");
        footer.setVisibility(VISIBLE);
        if (listener != null) {
            listener.onLoadMore(silence);
        }
    }

    /**
     * Called by an XScrollView content when it has been scrolled to its bottom.
     */
    void onContentScrolledToBottom() {
        if (autoLoadMore && pullLoadEnabled && !loadingMore && !refreshing) {
            beginLoadMore(true);
        }
    }

    private void setHeaderState(int state) {
        if (state != headerState) {
            headerState = state;
            header.setState(state);
        }
    }

    private void setHeaderHeight(int height) {
        headerHeight = Math.max(0, height);
        header.setVisiableHeight(headerHeight);
        if (headerHeight == 0) {
            // XRefreshHeader goes back to its normal state when closed.
            headerState = HEADER_NORMAL;
        }
    }

    private void cancelHeaderAnimation() {
        if (headerAnimator != null) {
            headerAnimator.cancel();
            headerAnimator = null;
        }
    }

    private void animateHeaderTo(int target) {
        cancelHeaderAnimation();
        if (headerHeight == target) {
            setHeaderHeight(target);
            return;
        }
        headerAnimator = ValueAnimator.ofInt(headerHeight, target);
        headerAnimator.setDuration(RESET_DURATION);
        headerAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setHeaderHeight((Integer) animation.getAnimatedValue());
            }
        });
        headerAnimator.start();
    }

    private View getContentView() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != header && child != footer) {
                return child;
            }
        }
        return null;
    }

    private boolean canContentScrollUp() {
        View content = getContentView();
        return content != null && ViewCompat.canScrollVertically(content, -1);
    }

    private boolean canContentScrollDown() {
        View content = getContentView();
        return content != null && ViewCompat.canScrollVertically(content, 1);
    }

    /** A downward move past the slop starts a pull to refresh when the content is at its top. */
    private boolean canStartPullDown(float dy) {
        return dy > touchSlop && pullRefreshEnabled && !refreshing && !canContentScrollUp();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                lastY = downY;
                pullDirection = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (canStartPullDown(dy)) {
                    pullDirection = 1;
                    lastY = ev.getY();
                    return true;
                }
                if (dy < -touchSlop && pullLoadEnabled && !loadingMore && !refreshing
                        && getContentView() != null && !canContentScrollDown()) {
                    pullDirection = -1;
                    lastY = ev.getY();
                    pullUpDistance = 0;
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Reached only when no child took the touch, e.g. an empty view.
                downY = ev.getY();
                lastY = downY;
                return pullRefreshEnabled || pullLoadEnabled;
            case MotionEvent.ACTION_MOVE:
                float delta = (ev.getY() - lastY) / PULL_RESISTANCE;
                lastY = ev.getY();
                if (pullDirection == 0) {
                    float dy = ev.getY() - downY;
                    if (canStartPullDown(dy)) {
                        pullDirection = 1;
                    } else {
                        return true;
                    }
                }
                if (pullDirection == 1) {
                    cancelHeaderAnimation();
                    setHeaderHeight(headerHeight + (int) delta);
                    setHeaderState(headerHeight > refreshHeight ? HEADER_READY : HEADER_NORMAL);
                } else {
                    pullUpDistance = Math.max(0, pullUpDistance - delta);
                    View content = getContentView();
                    if (content != null) {
                        content.setTranslationY(-pullUpDistance);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pullDirection == 1) {
                    if (headerHeight > refreshHeight) {
                        animateHeaderTo(refreshHeight);
                        beginRefresh();
                    } else {
                        animateHeaderTo(0);
                    }
                } else if (pullDirection == -1) {
                    View content = getContentView();
                    if (content != null) {
                        content.animate().translationY(0).setDuration(RESET_DURATION).start();
                    }
                    if (pullUpDistance > loadHeight) {
                        beginLoadMore(false);
                    }
                }
                pullDirection = 0;
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(closeHeader);
        cancelHeaderAnimation();
        super.onDetachedFromWindow();
    }

    /**
     * Refresh and load-more callbacks. Both do nothing here; override the ones needed.
     */
    public static class RefreshListener {
        public void onRefresh() {
        }

        /**
         * @param isSilence true when the load started by itself at the content's bottom rather
         *                  than from a pull
         */
        public void onLoadMore(boolean isSilence) {
        }
    }
}
