package com.ralbemex.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.services.route.BusPath;

import java.util.List;
import java.util.Locale;

/**
 * Pages through bus route plans sideways, one plan a page as wide as the view, each showing its
 * number, time and length. A drag or fling settles on a whole page; when that page differs from
 * the one shown before, {@link OnScrollCompleteListener#onScrollComplete(int)} gets its index in
 * the list given to {@link #setPaths(List)}.
 */
public class MyHorizontalScrollView extends HorizontalScrollView {

    private final LinearLayout pageRow;
    private OnScrollCompleteListener scrollCompleteListener;
    private int currentPage = 0;
    private boolean flung = false;

    public MyHorizontalScrollView(Context context) {
        this(context, null);
    }

    public MyHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        pageRow = new LinearLayout(context);
        pageRow.setOrientation(LinearLayout.HORIZONTAL);
        addView(pageRow, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setOnScrollCompleteListener(OnScrollCompleteListener listener) {
        scrollCompleteListener = listener;
    }

    /**
     * One page per plan; shows the first.
     */
    public void setPaths(List<BusPath> paths) {
        pageRow.removeAllViews();
        if (paths != null) {
            for (int i = 0; i < paths.size(); i++) {
                pageRow.addView(createPage(i, paths.get(i)), new LinearLayout.LayoutParams(
                        getPageWidth(), ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }
        currentPage = 0;
        scrollTo(0, 0);
    }

    /**
     * Removes every page, e.g. when a route other than a bus route is shown.
     */
    public void resetPaths() {
        setPaths(null);
    }

    private View createPage(int index, BusPath path) {
        TextView page = new TextView(getContext());
        page.setGravity(Gravity.CENTER);
        page.setTextColor(Color.DKGRAY);
        page.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                getResources().getDisplayMetrics());
        page.setPadding(padding, padding, padding, padding);
        long minutes = (path.getDuration() + 59) / 60;
        float meters = path.getDistance();
        String distance = meters < 1000 ? Math.round(meters) + "米"
                : String.format(Locale.CHINA, "%.1f公里", meters / 1000f);
        page.setText("方案" + (index + 1) + "  约" + minutes + "分钟 · " + distance);
        return page;
    }

    private int getPageWidth() {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        return width > 0 ? width : getResources().getDisplayMetrics().widthPixels;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Pages follow the view's width.
        final int pageWidth = getPageWidth();
        post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < pageRow.getChildCount(); i++) {
                    pageRow.getChildAt(i).getLayoutParams().width = pageWidth;
                }
                pageRow.requestLayout();
                scrollTo(currentPage * pageWidth, 0);
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            flung = false;
        }
        boolean handled = super.onTouchEvent(ev);
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && !flung) {
            int pageWidth = getPageWidth();
            settleOn((getScrollX() + pageWidth / 2) / pageWidth);
        }
        return handled;
    }

    /**
     * A fling moves one page in its direction instead of scrolling freely.
     */
    @Override
    public void fling(int velocityX) {
        flung = true;
        settleOn(currentPage + (velocityX > 0 ? 1 : -1));
    }

    private void settleOn(int page) {
        int last = pageRow.getChildCount() - 1;
        if (last < 0) {
            return;
        }
        page = Math.max(0, Math.min(last, page));
        smoothScrollTo(page * getPageWidth(), 0);
        if (page != currentPage) {
            currentPage = page;
            if (scrollCompleteListener != null) {
                scrollCompleteListener.onScrollComplete(page);
            }
        }
    }

    public interface OnScrollCompleteListener {
        /**
         * @param position index of the plan now shown
         */
        void onScrollComplete(int position);
    }
}
