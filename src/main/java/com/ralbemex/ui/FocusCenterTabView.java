/*
 * A horizontal tab strip that scrolls its selected tab to the middle of the view. setup fills an
 * inner TabContainer with one TextView per title and can link a ViewPager both ways: page changes
 * select tabs, and tab changes move the pager. In onDraw, TabContainer pads each end by half the
 * free width, so the first and last tabs can reach the middle, and then reapplies the current
 * selection. When all tabs together are narrower than the view, the outer onMeasure measures the
 * container again at full width, and the container spreads the spare width over its tabs.
 */
package com.ralbemex.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralbemex.chazhengxin.R;
import com.ralbemex.credit.AttrIds;
import com.ralbemex.util.Utility;

import java.util.List;

public class FocusCenterTabView extends HorizontalScrollView
{
    private final String TAG = "FocusCenterTabView";

    private int textSizeDp = 18;
    private int paddingDp = 30;
    private int tabTextSize;
    private int normalColor;
    private int selectedColor;
    private int tabPadding;
    private boolean centered = false;
    /**
     * Index of the highlighted tab; selectTab compares against it to decide whether to notify the
     * listener.
     */
    private int selectedIndex = 0;
    private TabContainer tabContainer;
    private TabSelectListener listener;
    private ViewPager viewPager;

    public FocusCenterTabView(Context context)
    {
        this(context, null);
    }

    public FocusCenterTabView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public FocusCenterTabView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        readAttributes(context, attrs, defStyle);
    }

    private void readAttributes(final Context context, final AttributeSet attrs,
                                int defStyleAttr)
    {
        // The container is the only child of the scroll view and must exist before any tabs are
        // added.
        tabContainer = new TabContainer(context);
        addView(tabContainer);
        setDrawingCacheBackgroundColor(Color.TRANSPARENT);
        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs,
                AttrIds.StyleableAttrs.focusCenterTabView, defStyleAttr, 0);
        // The styleable indices are fixed: 0 is text size, 1 normal color, 2 selected color, 3
        // centered and 4 padding. Each falls back to the given default when unset.
        tabTextSize = ta.getDimensionPixelSize(0, Utility.dpToPx(context, textSizeDp));
        normalColor = ta.getColor(1, getResources().getColor(R.color.common_gray));
        selectedColor = ta.getColor(2, getResources().getColor(R.color.common_blue));
        tabPadding = ta.getDimensionPixelSize(4, Utility.dpToPx(context, paddingDp));
        centered = ta.getBoolean(3, false);
        ta.recycle();
    }

    public void setup(List<String> titles, int defaultSelected, TabSelectListener listener,
                      ViewPager viewPager)
    {
        // A null title list leaves the view unchanged.
        if (titles != null)
        {
            this.selectedIndex = defaultSelected;
            this.listener = listener;
            if (viewPager != null)
            {
                this.viewPager = viewPager;
                this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
                {

                    @Override
                    public void onPageScrolled(int i, float v, int i1)
                    {

                    }

                    @Override
                    public void onPageSelected(int i)
                    {
                        // Selecting a page highlights and centers its tab; the setCurrentItem that
                        // follows targets the page already shown.
                        selectTab(i);
                    }

                    @Override
                    public void onPageScrollStateChanged(int i)
                    {

                    }
                });
            }
            tabContainer.removeAllViews();
            for (int i = 0; i < titles.size(); i++)
            {
                addTab(titles.get(i), i);
            }
            // The listener hears the default index here, before that tab is highlighted. The
            // redraw runs TabContainer.onDraw, which pads the strip and then selects the tab.
            postInvalidate();
            if(this.listener!=null) this.listener.onTabSelected(selectedIndex);
        }
    }

    private void addTab(String title, final int index)
    {
        TextView textView = new TextView(getContext());
        textView.setText(title);
        // tabTextSize is in pixels, so the unit is given explicitly.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTextSize);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(normalColor);
        // Half the padding goes on each side, so neighbouring tab texts end up tabPadding apart.
        textView.setPadding(tabPadding / 2, 0, tabPadding / 2, 0);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        tabContainer.addView(textView, lp);
        textView.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                selectTab(index);
            }
        });
    }

    private void selectTab(int index)
    {
        // Indices at or past the tab count are ignored.
        if (index < tabContainer.getChildCount())
        {
            TextView last = (TextView) tabContainer.getChildAt(selectedIndex);
            TextView tab = (TextView) tabContainer.getChildAt(index);
            int left = tab.getLeft();
            int child = tab.getMeasuredWidth();
            // This offset puts the tab's center in the middle of the view. A tab at 500 that is
            // 100 wide, in a view 400 wide, gives 350, so the tab shows from 150 to 250.
            int scrollStep = left - (getMeasuredWidth() - child) / 2;
            smoothScrollTo(scrollStep, 0);
            last.setTextColor(normalColor);
            tab.setTextColor(selectedColor);
            // Colors are reset on every call. The listener is told only when the index changes,
            // and the pager only in that case and only when a listener is set.
            if (selectedIndex != index)
            {
                if(listener!=null)
                {
                    listener.onTabSelected(index);
                    if (viewPager != null)
                    {
                        viewPager.setCurrentItem(index);
                    }
                }
            }
            selectedIndex = index;
        }
    }

    private class TabContainer extends LinearLayout
    {
        public TabContainer(Context context)
        {
            super(context);
            setOrientation(LinearLayout.HORIZONTAL);
            // TabContainer is a LinearLayout, so this call reaches the enclosing scroll view and
            // makes the container fill its viewport.
            setFillViewport(true);
            // Lets a LinearLayout without a background run onDraw, where the padding is set.
            setWillNotDraw(false);
        }

        @Override
        protected void onDraw(Canvas canvas)
        {
            super.onDraw(canvas);
            if (getChildAt(0) != null)
            {
                // pad so that the first and last tab can be scrolled to the center
                int paddingLeft = (FocusCenterTabView.this.getMeasuredWidth() - getChildAt(0).getMeasuredWidth()) / 2;
                int paddingRight = (FocusCenterTabView.this.getMeasuredWidth() -
                        getChildAt(getChildCount() - 1).getMeasuredWidth()) / 2;
                tabContainer.setPadding(paddingLeft, 0, paddingRight, 0);
                // Once the widths are known, reapplying the selection centers the selected tab and
                // sets its color.
                selectTab(selectedIndex);
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
        {
            int mode = MeasureSpec.getMode(widthMeasureSpec);
            if (mode == MeasureSpec.UNSPECIFIED || mode == MeasureSpec.AT_MOST)
            {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            } else if (mode == MeasureSpec.EXACTLY)
            {
                // spread the remaining width evenly over the tabs
                if (getChildCount() > 0)
                {
                    int totalWidth = MeasureSpec.getSize(widthMeasureSpec);
                    int childNum = getChildCount();
                    // getMeasuredWidth still holds the width from the earlier, unconstrained pass,
                    // so each tab gets an equal share of the spare space. A strip 400 wide holding
                    // three tabs that took 250 gives each tab 50 more.
                    int childAvailableWidth = (totalWidth - getMeasuredWidth()) / childNum;
                    for (int i = 0; i < childNum; i++)
                    {
                        View child = getChildAt(i);
                        int childHeightSpec = getChildMeasureSpec(heightMeasureSpec, getPaddingTop() +
                                getPaddingBottom(), child.getLayoutParams().height);
                        int childWidthSpec = MeasureSpec.makeMeasureSpec(
                                (child.getMeasuredWidth() + childAvailableWidth), MeasureSpec.EXACTLY);
                        child.measure(childWidthSpec, childHeightSpec);
                    }
                    int width = MeasureSpec.getSize(widthMeasureSpec);
                    int height = MeasureSpec.getSize(heightMeasureSpec);
                    setMeasuredDimension(width, height);
                }
            }
        }


    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // With no tabs, the view simply takes the sizes of its measure specs.
        if (getChildCount() <= 0 || tabContainer.getChildCount() <= 0)
        {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            setMeasuredDimension(width, height);
        } else
        {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            int parentWidth = getMeasuredWidth();
            // The scroll view measures the container without a width limit. If the container came
            // out narrower than the view, it is measured again at an exact width so its own
            // onMeasure spreads the tabs.
            if (tabContainer.getMeasuredWidth() < parentWidth)
            {
                int childHeightSpec = getChildMeasureSpec(heightMeasureSpec, getPaddingTop() +
                        getPaddingBottom(), tabContainer.getLayoutParams().height);
                int childWidthSpec = MeasureSpec.makeMeasureSpec(parentWidth - getPaddingLeft()
                        - getPaddingRight(), MeasureSpec.EXACTLY);
                tabContainer.measure(childWidthSpec, childHeightSpec);
            }
        }
    }

    public interface TabSelectListener
    {
        void onTabSelected(int pos);
    }
}
