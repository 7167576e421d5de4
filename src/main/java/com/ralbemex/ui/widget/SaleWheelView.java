package com.ralbemex.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralbemex.adapter.LoopPagerAdapter;

import java.util.List;

/**
 * Wheel built on a ListView and fed by a LoopPagerAdapter, whose rows are any views. WHEEL_SIZE
 * rows show; the adapter pads both ends with blank rows so the first and last items can reach
 * the middle. Scrolling always ends with a row in the middle, which is the selection: its text
 * takes the style's selected colour and size, and the listener hears it. With setWheelClickable
 * a tap on the middle row is reported too. The Holo skin draws lines above and below the middle.
 */
public class SaleWheelView extends ListView {

    /** Number of rows on show; odd, so one row sits in the middle. */
    private static final int WHEEL_SIZE = 5;

    public enum WheelSkin {
        /** No lines. */
        None,
        /** Two lines around the middle row. */
        Holo
    }

    /** Text looks of the rows; sizes in sp. The first TextView of each row takes them. */
    public static class WheelStyle {
        public int textColor = Color.parseColor("#999999");
        public int selectedTextColor = Color.parseColor("#333333");
        public float textSize = 14;
        public float selectedTextSize = 16;
    }

    public interface OnWheelItemSelectedListener<T> {
        void onWheelItemSelected(int position, T item);
    }

    public interface OnWheelItemClickListener {
        void onWheelItemClick(int position, Object item);
    }

    private LoopPagerAdapter wheelAdapter;
    private WheelStyle style = new WheelStyle();
    private WheelSkin skin = WheelSkin.None;
    private boolean clickable;
    private int itemHeight;
    private int selected = -1;
    private OnWheelItemSelectedListener selectedListener;
    private OnWheelItemClickListener clickListener;
    private final Paint skinPaint = new Paint();

    public SaleWheelView(Context context) {
        this(context, null);
    }

    public SaleWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDivider(null);
        setDividerHeight(0);
        setVerticalScrollBarEnabled(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
        setSelector(new ColorDrawable(Color.TRANSPARENT));
        skinPaint.setColor(Color.parseColor("#33B5E5"));
        skinPaint.setStrokeWidth(Math.max(1, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics())));
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    settle();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                refreshStyles();
            }
        });
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int index = position - WHEEL_SIZE / 2;
                if (clickListener != null && index == selected && index >= 0) {
                    clickListener.onWheelItemClick(index, wheelAdapter.getItem(index));
                }
            }
        });
    }

    public void setWheelAdapter(LoopPagerAdapter adapter) {
        this.wheelAdapter = adapter;
        adapter.setVisibleCount(WHEEL_SIZE);
        adapter.setSelectable(clickable);
        selected = -1;
        itemHeight = 0;
        setAdapter(adapter);
    }

    /** Replaces the items; the first one comes to the middle and is reported selected. */
    @SuppressWarnings("unchecked")
    public void setWheelData(List data) {
        wheelAdapter.setItems(data);
        selected = -1;
        itemHeight = 0;
        requestLayout();
        setSelectionFromTop(0, 0);
        post(new Runnable() {
            @Override
            public void run() {
                settle();
            }
        });
    }

    public void setSkin(WheelSkin skin) {
        this.skin = skin;
        invalidate();
    }

    public void setStyle(WheelStyle style) {
        this.style = style;
        refreshStyles();
    }

    /** Lets a tap on the middle row reach the OnWheelItemClickListener. */
    public void setWheelClickable(boolean clickable) {
        this.clickable = clickable;
        if (wheelAdapter != null) {
            wheelAdapter.setSelectable(clickable);
        }
    }

    public void setOnWheelItemSelectedListener(OnWheelItemSelectedListener listener) {
        this.selectedListener = listener;
    }

    public void setOnWheelItemClickListener(OnWheelItemClickListener listener) {
        this.clickListener = listener;
    }

    private int dataCount() {
        return wheelAdapter == null ? 0 : Math.max(0, wheelAdapter.getCount() - (WHEEL_SIZE - 1));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (itemHeight == 0 && wheelAdapter != null && wheelAdapter.getCount() > WHEEL_SIZE / 2) {
            View row = wheelAdapter.getView(WHEEL_SIZE / 2, null, this);
            row.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            itemHeight = row.getMeasuredHeight();
        }
        if (itemHeight > 0) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(itemHeight * WHEEL_SIZE, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        refreshStyles();
    }

    /** Aligns the rows so one sits exactly in the middle, then selects it. */
    private void settle() {
        if (getChildCount() == 0 || dataCount() == 0) {
            return;
        }
        // the list may keep a row that has just scrolled fully out above the top: skip it
        int skipped = 0;
        while (skipped < getChildCount() - 1 && getChildAt(skipped).getBottom() <= 0) {
            skipped++;
        }
        View first = getChildAt(skipped);
        int height = first.getHeight();
        int top = first.getTop();
        if (height > 0 && top != 0) {
            // less than half gone: back to it, otherwise on to the next row
            int distance = -top < height / 2 ? top : height + top;
            smoothScrollBy(distance, 150);
            return;
        }
        int index = Math.max(0, Math.min(dataCount() - 1, getFirstVisiblePosition() + skipped));
        if (index != selected) {
            selected = index;
            wheelAdapter.setSelectedPosition(index);
            refreshStyles();
            if (selectedListener != null) {
                selectedListener.onWheelItemSelected(index, wheelAdapter.getItem(index));
            }
        }
    }

    /** Gives the row nearest the middle the selected text look and the others the normal one. */
    private void refreshStyles() {
        int center = getHeight() / 2;
        int nearest = -1;
        int best = Integer.MAX_VALUE;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int distance = Math.abs((child.getTop() + child.getBottom()) / 2 - center);
            if (distance < best) {
                best = distance;
                nearest = i;
            }
        }
        for (int i = 0; i < getChildCount(); i++) {
            TextView text = firstTextView(getChildAt(i));
            if (text != null) {
                boolean isSelected = i == nearest;
                text.setTextColor(isSelected ? style.selectedTextColor : style.textColor);
                float size = isSelected ? style.selectedTextSize : style.textSize;
                float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics());
                if (text.getTextSize() != px) {
                    text.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
                }
            }
        }
    }

    private static TextView firstTextView(View view) {
        if (view instanceof TextView) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = firstTextView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (skin == WheelSkin.Holo && itemHeight > 0) {
            float center = getHeight() / 2f;
            canvas.drawLine(0, center - itemHeight / 2f, getWidth(), center - itemHeight / 2f, skinPaint);
            canvas.drawLine(0, center + itemHeight / 2f, getWidth(), center + itemHeight / 2f, skinPaint);
        }
    }
}
