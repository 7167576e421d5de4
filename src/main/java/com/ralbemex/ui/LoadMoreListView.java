/*
 * Extends ListView with a spinning footer and a load-more callback. The list is its own scroll
 * listener: when scrolling comes to rest with the last row visible, it calls
 * LoadMoreListener.onLoadMore once, and onLoadComplete later resets that flag and hides the
 * footer. When header views are present, it also reports the first child's top offset to an
 * optional ScrollListener. footerState records whether the footer was last removed or added.
 */
package com.ralbemex.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.ralbemex.chazhengxin.R;

/**
 * 自动加载更多
 */
public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {

    private LoadMoreListener loadMoreListener = null;
    private LayoutInflater inflater = null;
    private View footerView = null;
    private AnimationDrawable drawable = null;
    private boolean isLoading = false;
    private int lastVisibleItem = 0;
    private int totalItemCount = 0;
    private View firstChild;
    private ScrollListener scrollListener;

    /**
     * 0 at construction and after addFooter, 1 after removeFooter.
     */
    public int footerState = 0;

    public LoadMoreListView(Context context) {
        super(context);
        init(context);
    }

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    @SuppressLint("InflateParams")
    private void init(Context context) {
        inflater = LayoutInflater.from(context);
        footerView = inflater.inflate(R.layout.loadmore_list_footer, null, false);
        ImageView imgLoading = (ImageView) footerView.findViewById(R.id.img_loading);
        drawable = (AnimationDrawable) imgLoading.getDrawable();
        drawable.start();
        footerView.setVisibility(View.VISIBLE);
        addFooterView(footerView);
        // Any later setOnScrollListener call replaces this listener, which stops both load-more
        // and the offset reports.
        this.setOnScrollListener(this);
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisible, int visibleItemCount, int total) {
        // One past the last visible position; it equals total when the last row, counting the
        // footer, is on screen.
        lastVisibleItem = firstVisible + visibleItemCount;
        totalItemCount = total;
        // The first child is captured once, on the first scroll where headers exist, and its
        // absolute top is reported from then on.
        if (getHeaderViewsCount() > 0 && firstChild == null && getChildCount() > 0) {
            firstChild = getChildAt(0);
        }
        if (scrollListener != null && firstChild != null) {
            scrollListener.onScrolled(Math.abs(firstChild.getTop()));
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int status) {
        // Fires only when scrolling becomes idle at the very bottom of a non-empty list, and
        // isLoading blocks repeat calls.
        if (totalItemCount != 0 && totalItemCount == lastVisibleItem && status == OnScrollListener.SCROLL_STATE_IDLE) {
            if (!isLoading && loadMoreListener != null) {
                isLoading = true;
                loadMoreListener.onLoadMore();
            }
        }
    }

    public void showFooter() {
        footerView.setVisibility(View.VISIBLE);
    }

    public void setLoadMoreListen(LoadMoreListener l) {
        loadMoreListener = l;
    }

    /**
     * Must be called after each load, or no further onLoadMore call can happen. The footer stays
     * hidden until showFooter is called.
     */
    public void onLoadComplete() {
        isLoading = false;
        footerView.setVisibility(View.GONE);
    }

    public void removeFooter() {
        removeFooterView(footerView);
        footerState = 1;
    }

    public void addFooter() {
        addFooterView(footerView);
        footerState = 0;
    }

    public interface LoadMoreListener {
        public void onLoadMore();
    }

    public void setScrollListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    public interface ScrollListener {
        public void onScrolled(int offset);
    }

}
