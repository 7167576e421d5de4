package com.ralbemex.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralbemex.chazhengxin.R;

/**
 * ListView with pull-down refresh and load more at its end.
 * <p>
 * The refresh header is the list's first header view. Pulling it down past its full height and
 * releasing starts a refresh: the header stays open and {@link XListViewListener#onRefresh()} is
 * called until {@link #stopRefresh()}. {@link #startRefresh()} does the same from code, on the
 * next loop of the UI thread, so a listener set right after the call still gets onRefresh.
 * <p>
 * The load-more footer is added only by {@link #setPullLoadEnable(boolean)}, so a list that never
 * pages keeps only the footers its owner adds. Pulling the end of the list up, tapping the
 * footer or, with {@link #setFooterLoadMoreEnabled(boolean)}, scrolling to the footer calls
 * {@link XListViewListener#onLoadMore()} until {@link #stopLoadMore()} or
 * {@link #showNoMoreData()}.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    /** Finger travel divided by this gives the header or footer growth. */
    private static final float PULL_RESISTANCE = 1.8f;
    private static final int SCROLL_DURATION = 400;
    /** A footer pulled up by more than this (dp) loads more on release. */
    private static final int PULL_LOAD_MORE_DELTA_DP = 50;

    private static final int HEADER_NORMAL = 0;
    private static final int HEADER_READY = 1;
    private static final int HEADER_REFRESHING = 2;

    private static final int FOOTER_NORMAL = 0;
    private static final int FOOTER_READY = 1;
    private static final int FOOTER_LOADING = 2;
    private static final int FOOTER_NO_MORE = 3;

    private ValueAnimator headerAnimator;
    private ValueAnimator footerAnimator;
    private float lastY = -1;
    /** Set once the header has been pulled in the current gesture; the list then sees no tap. */
    private boolean headerPulled = false;

    private OnScrollListener userScrollListener;
    private XListViewListener listViewListener;

    // Header: the container's height is the visible part, the content keeps its full height and
    // sits at the container's bottom.
    private LinearLayout headerView;
    private LinearLayout headerRow;
    private LinearLayout headerContent;
    private ImageView headerArrow;
    private ProgressBar headerProgress;
    private TextView headerHint;
    private TextView headerTime;
    private int headerContentHeight;
    private int headerState = HEADER_NORMAL;
    private RotateAnimation arrowUpAnimation;
    private RotateAnimation arrowDownAnimation;
    private boolean pullRefreshEnabled = true;
    private boolean refreshing = false;

    // Footer: pulling up grows the content's bottom margin.
    private LinearLayout footerView;
    private LinearLayout footerContent;
    private ProgressBar footerProgress;
    private TextView footerHint;
    private boolean footerAdded = false;
    private boolean pullLoadEnabled = false;
    private boolean footerLoadMoreEnabled = false;
    private boolean loadingMore = false;
    private boolean noMoreData = false;
    private int pullLoadMoreDelta;

    public XListView(Context context) {
        super(context);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        super.setOnScrollListener(this);
        pullLoadMoreDelta = dp(PULL_LOAD_MORE_DELTA_DP);
        initHeader(context);
        initFooter(context);
        addHeaderView(headerRow, null, false);
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    private void initHeader(Context context) {
        headerContent = new LinearLayout(context);
        headerContent.setOrientation(LinearLayout.HORIZONTAL);
        headerContent.setGravity(Gravity.CENTER);
        headerContent.setPadding(0, dp(10), 0, dp(10));

        // Arrow and spinner share one slot left of the texts.
        LinearLayout iconSlot = new LinearLayout(context);
        iconSlot.setGravity(Gravity.CENTER);
        headerArrow = new ImageView(context);
        headerArrow.setImageResource(R.drawable.im_dorp_down);
        iconSlot.addView(headerArrow, new LinearLayout.LayoutParams(dp(24), dp(24)));
        headerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        headerProgress.setVisibility(View.GONE);
        iconSlot.addView(headerProgress, new LinearLayout.LayoutParams(dp(24), dp(24)));
        headerContent.addView(iconSlot, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setGravity(Gravity.CENTER_HORIZONTAL);
        headerHint = new TextView(context);
        headerHint.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        headerHint.setTextColor(Color.GRAY);
        texts.addView(headerHint);
        headerTime = new TextView(context);
        headerTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        headerTime.setTextColor(Color.GRAY);
        headerTime.setVisibility(View.GONE);
        texts.addView(headerTime);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textParams.leftMargin = dp(10);
        headerContent.addView(texts, textParams);

        arrowUpAnimation = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        arrowUpAnimation.setDuration(180);
        arrowUpAnimation.setFillAfter(true);
        arrowDownAnimation = new RotateAnimation(180, 0, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        arrowDownAnimation.setDuration(180);
        arrowDownAnimation.setFillAfter(true);

        setHeaderState(HEADER_NORMAL);
        measureHeaderContent();

        headerView = new LinearLayout(context);
        headerView.setOrientation(LinearLayout.VERTICAL);
        headerView.setGravity(Gravity.BOTTOM);
        headerView.addView(headerContent, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, headerContentHeight));
        // A ListView measures a row whose height is 0 as if it had none, so the visible height is
        // set on headerView inside a wrap_content row.
        headerRow = new LinearLayout(context);
        headerRow.addView(headerView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0));
        headerRow.setLayoutParams(new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * The header content's full height; it changes when the refresh time line is shown or hidden.
     */
    private void measureHeaderContent() {
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        headerContent.measure(unspecified, unspecified);
        headerContentHeight = headerContent.getMeasuredHeight();
        if (headerView != null) {
            headerContent.getLayoutParams().height = headerContentHeight;
            headerContent.requestLayout();
        }
    }

    private void initFooter(Context context) {
        footerContent = new LinearLayout(context);
        footerContent.setOrientation(LinearLayout.HORIZONTAL);
        footerContent.setGravity(Gravity.CENTER);
        footerContent.setPadding(0, dp(12), 0, dp(12));
        footerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        footerProgress.setVisibility(View.GONE);
        footerContent.addView(footerProgress, new LinearLayout.LayoutParams(dp(20), dp(20)));
        footerHint = new TextView(context);
        footerHint.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        footerHint.setTextColor(Color.GRAY);
        LinearLayout.LayoutParams hintParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        hintParams.leftMargin = dp(6);
        footerContent.addView(footerHint, hintParams);

        footerView = new LinearLayout(context);
        footerView.setOrientation(LinearLayout.VERTICAL);
        footerView.addView(footerContent, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        footerContent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (canLoadMore()) {
                    startLoadMore();
                }
            }
        });
        setFooterState(FOOTER_NORMAL);
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        // The list keeps itself as the framework listener and hands every event on.
        userScrollListener = l;
    }

    public void setXListViewListener(XListViewListener listener) {
        listViewListener = listener;
    }

    /**
     * false hides the header for good: no pull, and startRefresh only notifies the listener.
     */
    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnabled = enable;
        if (!enable) {
            cancelHeaderAnimation();
            setHeaderVisibleHeight(0);
        }
    }

    /**
     * true adds the load-more footer the first time and shows it; false hides it.
     */
    public void setPullLoadEnable(boolean enable) {
        pullLoadEnabled = enable;
        if (enable) {
            if (!footerAdded) {
                footerAdded = true;
                addFooterView(footerView, null, false);
            }
            footerContent.setVisibility(View.VISIBLE);
            setFooterState(noMoreData ? FOOTER_NO_MORE : (loadingMore ? FOOTER_LOADING : FOOTER_NORMAL));
        } else {
            footerContent.setVisibility(View.GONE);
        }
    }

    /**
     * true loads more as soon as a scroll comes to rest with the footer on screen, without a pull.
     */
    public void setFooterLoadMoreEnabled(boolean enable) {
        footerLoadMoreEnabled = enable;
    }

    /**
     * Shown under the header hint as "最后更新：time"; an empty or null time hides the line.
     */
    public void setRefreshTime(String time) {
        if (TextUtils.isEmpty(time)) {
            headerTime.setVisibility(View.GONE);
        } else {
            headerTime.setText("最后更新：" + time);
            headerTime.setVisibility(View.VISIBLE);
        }
        measureHeaderContent();
    }

    /**
     * Opens the header and calls onRefresh, as a pull would. Runs on the next loop of the UI
     * thread, after the caller has finished setting the list up; does nothing while a refresh is
     * already running.
     */
    public void startRefresh() {
        post(new Runnable() {
            @Override
            public void run() {
                if (refreshing) {
                    return;
                }
                if (pullRefreshEnabled) {
                    cancelHeaderAnimation();
                    setHeaderVisibleHeight(headerContentHeight);
                    setSelection(0);
                }
                beginRefresh();
            }
        });
    }

    /**
     * Ends a refresh, and a load-more still running, and closes the header.
     */
    public void stopRefresh() {
        if (refreshing) {
            refreshing = false;
            setHeaderState(HEADER_NORMAL);
            resetHeaderHeight();
        }
        if (loadingMore) {
            stopLoadMore();
        }
    }

    /**
     * Ends a load-more; the footer is ready for the next page.
     */
    public void stopLoadMore() {
        loadingMore = false;
        if (!noMoreData) {
            setFooterState(FOOTER_NORMAL);
        }
    }

    /**
     * Ends a load-more and shows that the last page is in; no more loads until the next refresh.
     */
    public void showNoMoreData() {
        loadingMore = false;
        noMoreData = true;
        setFooterState(FOOTER_NO_MORE);
    }

    private void beginRefresh() {
        refreshing = true;
        // A refresh starts again from the first page.
        noMoreData = false;
        if (!loadingMore) {
            setFooterState(FOOTER_NORMAL);
        }
        setHeaderState(HEADER_REFRESHING);
        if (listViewListener != null) {
            listViewListener.onRefresh();
        }
    }

    private boolean canLoadMore() {
        return pullLoadEnabled && footerAdded && !loadingMore && !noMoreData && !refreshing;
    }

    private void startLoadMore() {
        loadingMore = true;
        setFooterState(FOOTER_LOADING);
        if (listViewListener != null) {
            listViewListener.onLoadMore();
        }
    }

    private void setHeaderState(int state) {
        if (state == HEADER_REFRESHING) {
            headerArrow.clearAnimation();
            headerArrow.setVisibility(View.INVISIBLE);
            headerProgress.setVisibility(View.VISIBLE);
            headerHint.setText("正在刷新...");
        } else {
            headerArrow.setVisibility(View.VISIBLE);
            headerProgress.setVisibility(View.GONE);
            if (state == HEADER_READY) {
                if (headerState != HEADER_READY) {
                    headerArrow.startAnimation(arrowUpAnimation);
                }
                headerHint.setText("松开刷新数据");
            } else {
                if (headerState == HEADER_READY) {
                    headerArrow.startAnimation(arrowDownAnimation);
                } else {
                    headerArrow.clearAnimation();
                }
                headerHint.setText("下拉刷新");
            }
        }
        headerState = state;
    }

    private void setFooterState(int state) {
        footerProgress.setVisibility(state == FOOTER_LOADING ? View.VISIBLE : View.GONE);
        switch (state) {
            case FOOTER_READY:
                footerHint.setText("松开载入更多");
                break;
            case FOOTER_LOADING:
                footerHint.setText("正在加载...");
                break;
            case FOOTER_NO_MORE:
                footerHint.setText("没有更多数据了");
                break;
            default:
                footerHint.setText("查看更多");
                break;
        }
    }

    private int getHeaderVisibleHeight() {
        return headerView.getLayoutParams().height;
    }

    private void setHeaderVisibleHeight(int height) {
        if (height < 0) {
            height = 0;
        }
        ViewGroup.LayoutParams params = headerView.getLayoutParams();
        params.height = height;
        headerView.setLayoutParams(params);
    }

    private void updateHeaderHeight(float delta) {
        cancelHeaderAnimation();
        setHeaderVisibleHeight((int) delta + getHeaderVisibleHeight());
        if (!refreshing) {
            setHeaderState(getHeaderVisibleHeight() > headerContentHeight ? HEADER_READY : HEADER_NORMAL);
        }
        // Keeps the header in view while it grows.
        setSelection(0);
    }

    /**
     * Closes the header, or during a refresh shrinks it back to its full content height.
     */
    private void resetHeaderHeight() {
        int height = getHeaderVisibleHeight();
        if (height == 0) {
            return;
        }
        if (refreshing && height <= headerContentHeight) {
            return;
        }
        int finalHeight = refreshing ? headerContentHeight : 0;
        cancelHeaderAnimation();
        headerAnimator = ValueAnimator.ofInt(height, finalHeight);
        headerAnimator.setDuration(SCROLL_DURATION);
        headerAnimator.setInterpolator(new DecelerateInterpolator());
        headerAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setHeaderVisibleHeight((Integer) animation.getAnimatedValue());
            }
        });
        headerAnimator.start();
    }

    private void cancelHeaderAnimation() {
        if (headerAnimator != null) {
            headerAnimator.cancel();
            headerAnimator = null;
        }
    }

    private int getFooterMargin() {
        return ((LinearLayout.LayoutParams) footerContent.getLayoutParams()).bottomMargin;
    }

    private void setFooterMargin(int margin) {
        if (margin < 0) {
            margin = 0;
        }
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) footerContent.getLayoutParams();
        params.bottomMargin = margin;
        footerContent.setLayoutParams(params);
    }

    private void updateFooterMargin(float delta) {
        if (footerAnimator != null) {
            footerAnimator.cancel();
            footerAnimator = null;
        }
        setFooterMargin((int) delta + getFooterMargin());
        setFooterState(getFooterMargin() > pullLoadMoreDelta ? FOOTER_READY : FOOTER_NORMAL);
    }

    private void resetFooterMargin() {
        int margin = getFooterMargin();
        if (margin > 0) {
            if (footerAnimator != null) {
                footerAnimator.cancel();
            }
            footerAnimator = ValueAnimator.ofInt(margin, 0);
            footerAnimator.setDuration(SCROLL_DURATION);
            footerAnimator.setInterpolator(new DecelerateInterpolator());
            footerAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    setFooterMargin((Integer) animation.getAnimatedValue());
                }
            });
            footerAnimator.start();
        }
    }

    private boolean atListEnd() {
        return getLastVisiblePosition() == getCount() - 1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (lastY == -1) {
            lastY = ev.getRawY();
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                headerPulled = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                if (pullRefreshEnabled && !refreshing && getFirstVisiblePosition() == 0
                        && (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
                    updateHeaderHeight(deltaY / PULL_RESISTANCE);
                    headerPulled = true;
                    return true;
                } else if (canLoadMore() && atListEnd() && (getFooterMargin() > 0 || deltaY < 0)) {
                    updateFooterMargin(-deltaY / PULL_RESISTANCE);
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                // The tracked finger may change; the next move starts tracking again.
                lastY = -1;
                break;
            default:
                lastY = -1;
                if (getFirstVisiblePosition() == 0) {
                    if (pullRefreshEnabled && !refreshing
                            && getHeaderVisibleHeight() > headerContentHeight) {
                        beginRefresh();
                    }
                    resetHeaderHeight();
                }
                if (atListEnd() && getFooterMargin() > 0) {
                    if (canLoadMore() && getFooterMargin() > pullLoadMoreDelta) {
                        startLoadMore();
                    }
                    resetFooterMargin();
                }
                if (headerPulled) {
                    headerPulled = false;
                    // The list saw no move, so an up would count as a tap on the row below.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    boolean handled = super.onTouchEvent(cancel);
                    cancel.recycle();
                    return handled;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE && getCount() > 0 && atListEnd()) {
            if (footerLoadMoreEnabled && canLoadMore()) {
                startLoadMore();
            }
            if (userScrollListener instanceof ListScrollListener) {
                ((ListScrollListener) userScrollListener).onScrollEnd(view);
            }
        }
        if (userScrollListener != null) {
            userScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (userScrollListener != null) {
            userScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    /**
     * Pull-to-refresh and load-more callbacks.
     */
    public interface XListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * A scroll listener that is also told when a scroll comes to rest at the end of the list.
     */
    public interface ListScrollListener extends OnScrollListener {
        void onScrollEnd(View view);
    }
}
