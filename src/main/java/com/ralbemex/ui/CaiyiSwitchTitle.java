/*
 * Horizontally scrolling tab bar: a TabStrip holds one TabItemView per title, colours the tab at
 * currentIndex as active and draws an underline between indicatorLeft and indicatorRight.
 * bindViewPager sets pager mode, where clicks only move the ViewPager and
 * PageChangeListener.onPageSelected updates the highlight. bindTitles sets list mode, where clicks
 * go through selectTab and the OnTabSelectListener. Both paths end in updateSelection, which
 * recolours the tabs, scrolls the new one towards the centre and animates the underline. setIcons
 * must precede a bind for icons to appear when the tabs are built.
 */
package com.ralbemex.ui;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.ValueAnimator;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.credit.AttrIds;
import com.ralbemex.util.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * Tab标题栏，可与ViewPager绑定，支持图标
 * 绑定ViewPager时点击事件传递至ViewPager
 */
public class CaiyiSwitchTitle extends HorizontalScrollView implements View.OnClickListener{
    /**
     * Only onPageSelected acts: it calls the page callback while currentIndex still holds the old
     * page, then swaps icons and lets updateSelection move currentIndex to i.
     */
    private class PageChangeListener implements ViewPager.OnPageChangeListener{

        @Override
        public void onPageScrolled(int i, float v, int i1) {
            //滑动过程中不用处理
        }

        @Override
        public void onPageSelected(int i) {
            if(pageChangeCallback!=null) {
                pageChangeCallback.onPageChanged(i);
            }

            //滑动切换内容页同时矫正位置
            TabItemView old = (TabItemView) tabStrip.getChildAt(currentIndex);
            TabItemView now = (TabItemView) tabStrip.getChildAt(i);
            // Icons change only when both arrays cover their index; e.g. with 3 inactive icons and
            // currentIndex 3, neither tab's icon changes, though the colours still switch.
            if (inactiveIcons != null && inactiveIcons.length - 1 >= currentIndex
                    && activeIcons != null && activeIcons.length - 1 >= i) {
                old.setIcon(inactiveIcons[currentIndex]);
                now.setIcon(activeIcons[i]);
            }
            updateSelection(old, now);
        }

        @Override
        public void onPageScrollStateChanged(int i) {
        }

    }

    public interface OnPageChangeCallback{
        void onPageChanged(int index);
    }

    public interface OnTabSelectListener{
        void onTabSelected(int index);
    }

    private TabStrip tabStrip;
    /**
     * Non-null only after bindViewPager; bindTitles clears it, and onClick and selectTab branch on
     * it.
     */
    private ViewPager viewPager;

    //用于记录滚动指示线的位置
    private int indicatorLeft = 0, indicatorRight = 0;
    private int lineHeight, activeColor, inactiveColor, lineColor, textSize, tabPadding;
    /**
     * selectTab may set it before any titles exist; each bind clamps it into 0..size-1, e.g. 9
     * becomes 2 for three titles.
     */
    private int currentIndex = 0;
    //左右边距的一半
    private int indicatorInset = 0;
    private List<String> titles = new ArrayList<>();
    private OnPageChangeCallback pageChangeCallback;
    private OnTabSelectListener tabSelectListener;
    //是否显示分隔线
    private boolean showDivider;
    //分隔线颜色
    private int dividerColor;

    /**
     * Indexed by tab position; a null or shorter array leaves the remaining tabs without icons.
     */
    private Drawable[] activeIcons, inactiveIcons;

    //指示线绘制画笔
    Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    //左右指示线动画器
    private ValueAnimator leftAnimator, rightAnimator;

    public CaiyiSwitchTitle(Context context) {
        this(context, null);
    }

    public CaiyiSwitchTitle(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CaiyiSwitchTitle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        tabStrip = new TabStrip(context);
        addView(tabStrip, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setDrawingCacheBackgroundColor(Color.TRANSPARENT);
        Resources res = context.getResources();
        // Attributes are read by position in AttrIds.StyleableAttrs.switchTitle, so each index
        // below must match that array's order; a missing attribute falls back to a resource value,
        // false or a fixed colour.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, AttrIds.StyleableAttrs.switchTitle,
                defStyleAttr, 0);

        activeColor = a.getColor(0, res.getColor(R.color.switchTitleTxtActive));
        inactiveColor = a.getColor(1, res.getColor(R.color.switchTitleTxtDisable));
        lineHeight = a.getDimensionPixelSize(4, res.getDimensionPixelSize(R.dimen.switchTitleLineHeight));
        lineColor = a.getColor(2, res.getColor(R.color.switchTitleline));
        textSize = a.getDimensionPixelSize(3, res.getDimensionPixelSize(R.dimen.switchTitleTxtSize));
        tabPadding = a.getDimensionPixelSize(5, res.getDimensionPixelSize(R.dimen.switchTitleTabPadding));
        indicatorInset = tabPadding / 2;

        showDivider = a.getBoolean(6, false);
        dividerColor = a.getColor(7, Color.parseColor("#cfcfcf"));

        a.recycle();
        indicatorPaint.setColor(lineColor);
        indicatorPaint.setStyle(Paint.Style.FILL);
        // Must run before any selection change or TabStrip measure pass, because animateIndicator
        // and TabStrip.onMeasure use both animators directly.
        initAnimators();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With no tabs the view takes the sizes offered by the specs and skips the scroll view's
        // own measuring.
        if (getChildCount() <= 0 || tabStrip.getChildCount() <= 0) {
            setMeasuredDimension(
                    View.MeasureSpec.getSize(widthMeasureSpec),
                    View.MeasureSpec.getSize(heightMeasureSpec));
            return;
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

        int containerWidth = this.getMeasuredWidth();
        //TabStrip宽度小于容器宽度时
        if(tabStrip.getMeasuredWidth() < containerWidth) {
            //如果所有child的宽度加起来之和小于容器的宽度，把child的宽度绽放到和容器宽度一样
            int measureSpecH = getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom(), tabStrip.getLayoutParams().height);
            int measureSpecW = View.MeasureSpec.makeMeasureSpec(containerWidth-getPaddingLeft()-getPaddingRight(), View.MeasureSpec.EXACTLY);
            tabStrip.measure(measureSpecW, measureSpecH);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // The indicator is placed again on the next draw, after the tabs have been laid out.
        if (this.tabStrip != null && tabStrip.getChildCount() > 0) {
            indicatorLeft = 0;
            indicatorRight = 0;
            tabStrip.invalidate();
        }

    }

    /**
     * 根据标题列表给出标题tab
     */
    private void buildTabs(List<String> titles) {
        // Resets the inset and zeroes both indicator edges, so the next onDraw places the
        // underline under currentIndex. Each tab receives its position and the title count, which
        // decides whether it gets a divider.
        indicatorInset = tabPadding / 2;
        indicatorLeft = 0;
        indicatorRight = 0;
        tabStrip.removeAllViews();
        for (int i = 0; i < titles.size(); i++) {
            TabItemView tv = new TabItemView(getContext(), i, titles.size());
            //添加标题
            tv.setText(titles.get(i));
            //第currentIndex个tab为currentIndex页面，设置标题高亮
            if (currentIndex == i) {
                tv.setTextColor(activeColor);
                if (activeIcons != null && activeIcons.length - 1 >= i) {
                    tv.setIcon(activeIcons[i]);
                }
            } else {
                tv.setTextColor(inactiveColor);
                if (inactiveIcons != null && inactiveIcons.length - 1 >= i) {
                    tv.setIcon(inactiveIcons[i]);
                }
            }
            tv.setOnClickListener(this);
            tabStrip.addView(tv, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    /**
     * Only stores the arrays; tabs already built keep their icons until the next selection change
     * or bind.
     */
    public void setIcons(Drawable[] activeIcons, Drawable[] inactiveIcons) {
        this.activeIcons = activeIcons;
        this.inactiveIcons = inactiveIcons;
    }

    /**
     * 当前页面index
     */
    public int getNowPageId() {
        return currentIndex;
    }

    /**
     * 当前页面title
     */
    public CharSequence getNowPageTitle() {
        // With no bound titles the list is empty and ArrayList.get throws
        // IndexOutOfBoundsException.
        return titles.get(currentIndex);
    }

    /**
     * 外部引导至某一个Tab
     */
    public void selectTab(final int index) {
        // With no titles yet the raw index is kept unclamped; a later bind clamps it.
        if (titles.size() == 0) {
            this.currentIndex = index;
            return;
        }
        // E.g. with five titles, -1 becomes 0 and 7 becomes 4.
        int tmpIndex = Math.max(0, Math.min(index, titles.size() - 1));
        if (this.currentIndex == tmpIndex) {
            //点击时，如果高亮和当前页相同，不作操作
            return;
        }
        if (viewPager != null) {
            //外部点击居于ViewPager和内容页绑定状态
            viewPager.setCurrentItem(tmpIndex);
            if(tabSelectListener!=null) {
                tabSelectListener.onTabSelected(currentIndex);
            }
        } else {
            // old is read before updateSelection moves currentIndex to tmpIndex, so the listener
            // below receives the new index.
            TabItemView old = (TabItemView) tabStrip.getChildAt(this.currentIndex);
            TabItemView now = (TabItemView) tabStrip.getChildAt(tmpIndex);
            if (inactiveIcons != null && inactiveIcons.length - 1 >= currentIndex && activeIcons != null && activeIcons.length - 1 >= tmpIndex) {
                old.setIcon(inactiveIcons[currentIndex]);
                now.setIcon(activeIcons[tmpIndex]);
            }
            updateSelection(old, now);
            if(tabSelectListener!=null) {
                tabSelectListener.onTabSelected(currentIndex);
            }
        }
    }

    /**
     * 绑定ViewPager和内容页
     */
    @SuppressWarnings("deprecation")
    public void bindViewPager(ViewPager viewPager, List<String> titles, OnPageChangeCallback changeCallback) {
        // Titles are replaced first, with six built-in defaults when titles is null. Only then
        // does a null pager or an empty list throw IllegalArgumentException, leaving the new
        // titles stored. The pager is moved to currentIndex before this class's listener is
        // installed, and setOnPageChangeListener replaces any listener already on the pager.
        this.titles.clear();
        if (titles == null) {
            this.titles.add("投注");
            this.titles.add("合买");
            this.titles.add("开奖");
            this.titles.add("排行");
            this.titles.add("预测");
            this.titles.add("玩法");
        } else {
            this.titles.addAll(titles);
        }
        if (viewPager == null || this.titles.size() == 0) {
            throw new IllegalArgumentException();
        }
        this.viewPager = viewPager;

        currentIndex = Math.max(0, Math.min(currentIndex, this.titles.size() - 1));

        buildTabs(this.titles);

        this.pageChangeCallback = changeCallback;
        this.tabSelectListener = null;

        this.viewPager.setCurrentItem(currentIndex);//ViewPager切换到当前选中页
        this.viewPager.setOnPageChangeListener(new PageChangeListener());
    }

    /**
     * 绑定标题列表
     */
    public void bindTitles(List<String> titles, OnTabSelectListener listener) {
        // A null or empty list leaves titles, tabs and mode unchanged. Otherwise the pager is
        // dropped, but its PageChangeListener stays installed and still updates these tabs if that
        // pager changes page.
        if (titles == null || titles.size() == 0) {
            //不用抛出异常
            return;
        }
        this.titles.clear();
        this.titles.addAll(titles);

        currentIndex = Math.max(0, Math.min(currentIndex, this.titles.size() - 1));

        buildTabs(this.titles);

        this.viewPager = null;
        this.pageChangeCallback = null;

        this.tabSelectListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Clicking the active tab does nothing. In pager mode only the pager is moved and the
        // highlight follows via onPageSelected; otherwise both branches call selectTab alike.
        if(v instanceof TabItemView) {
            final int index = ((TabItemView) v).getPosition();
            if (index == currentIndex) {
                //点击时，如果高亮和当前页相同，不作操作
                return;
            }
            if (viewPager != null) {
                //外部点击居于ViewPager和内容页绑定状态
                viewPager.setCurrentItem(index);
            } else if (tabSelectListener != null) {
                selectTab(index);
            } else {
                selectTab(index);
            }
        }
    }

    /**
     * With width 0 (not laid out) only the colours and currentIndex change. The scroll target
     * centres the new tab: in a 720 px view, a tab at left 900 and width 180 gives 900 - 270 =
     * 630.
     */
    private void updateSelection(TabItemView oldView, TabItemView newView) {
        //点击某个页签时，该页签标题高亮，之前的页签变成禁用
        if(oldView!=newView) {
            if(getWidth()!=0) {
                int targetScrollX = newView.getLeft() - (getWidth() - newView.getWidth()) / 2;
                smoothScrollTo(targetScrollX, 0);
                animateIndicator(oldView.getLeft() + indicatorInset,
                        oldView.getRight() - indicatorInset,
                        newView.getLeft() + indicatorInset,
                        newView.getRight() - indicatorInset);
            }
        }
        currentIndex = newView.getPosition();
        oldView.setTextColor(inactiveColor);
        newView.setTextColor(activeColor);
    }

    /**
     * Tab容器，负责绘制选中指示线
     */
    @SuppressWarnings("deprecation")
    private class TabStrip extends LinearLayout {

        public TabStrip(Context context) {
            super(context);
            setOrientation(LinearLayout.HORIZONTAL);
            // LinearLayout has no setFillViewport, so this call resolves to the enclosing
            // CaiyiSwitchTitle and lets that scroll view stretch the strip to its viewport.
            setFillViewport(true);
            setWillNotDraw(false);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // Draws nothing when currentIndex has no tab or the edges have crossed.
            if (getChildCount() <= currentIndex || indicatorLeft > indicatorRight) {
                return;
            }
            // indicatorRight 0 marks an unplaced underline, as after buildTabs or a size change.
            // The edges are then taken from the current tab, inset on both sides, and that tab is
            // scrolled towards the centre.
            if (indicatorRight == 0) {
                View child = getChildAt(currentIndex);
                indicatorLeft = child.getLeft() + indicatorInset;
                indicatorRight = child.getRight() - indicatorInset;
                int targetScrollX = child.getLeft() - (CaiyiSwitchTitle.this.getWidth() - child.getWidth()) / 2;
                smoothScrollTo(targetScrollX, 0);
            }
            canvas.drawRect(indicatorLeft, getHeight() - lineHeight, indicatorRight, getHeight(), indicatorPaint);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int specMode = MeasureSpec.getMode(widthMeasureSpec);

            // Only an EXACTLY width is spread over the tabs; the other modes measure at natural
            // width.
            if (specMode == MeasureSpec.UNSPECIFIED || specMode == MeasureSpec.AT_MOST) {
                //仅仅执行原来的onMeasure函数
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            } else if (specMode == MeasureSpec.EXACTLY) {
                if (getChildCount() <= 0) {
                    return;
                }
                //当MeasureSpec的Mode为MeasureSpec.EXACTLY时
                //要去拿到容器的宽度
                int extraWidth = MeasureSpec.getSize(widthMeasureSpec);
                //然后拿到当前TabStrip的所有的子View的宽度和
                int contentTotalWidth = getMeasuredWidth();
                int childCount = getChildCount();
                //计算每个孩子应该多出的部分
                int extraPerChild = (extraWidth - contentTotalWidth) / childCount;
                for (int i = 0; i < childCount; ++i) {
                    View child = getChildAt(i);
                    //我们可以根据之前的MeasureSpec,构建已知模式的MeasureSpec（这里是MeasureSpec.EXACTLY）
                    int measureSpecH = getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom(), child.getLayoutParams().height);
                    //孩子原来的大小+平均分配宽度之后的大小,作为把孩子的MeasureSpec计算的参数（拓展孩子的宽度吧）
                    int measureSpecW = MeasureSpec.makeMeasureSpec(child.getMeasuredWidth() + extraPerChild, MeasureSpec.EXACTLY);
                    child.measure(measureSpecW, measureSpecH);
                }
                //把TabStrip也重设尺寸，和容器的宽度一样就行了。
                this.setMeasuredDimension(extraWidth, MeasureSpec.getSize(heightMeasureSpec));
                //在外观显示上显示一样之后,还要更新对应的指示线的宽度啥的。
                if (extraPerChild == 0 || leftAnimator.isRunning() || rightAnimator.isRunning()) {
                    return;
                }
                // E.g. extraPerChild 55 and tabPadding 16 give 27 + 8 = 35 px of inset per side;
                // the child's left and right still come from its previous layout.
                indicatorInset = extraPerChild / 2 + tabPadding / 2;
                View child = getChildAt(currentIndex);
                int newLeft = child.getLeft() + indicatorInset;
                if (newLeft != indicatorLeft) {
                    indicatorLeft = newLeft;
                    indicatorRight = child.getRight() - indicatorInset;
                    postInvalidate(child.getLeft(), getHeight() - lineHeight, child.getRight(), getHeight());
                }

            }
        }
    }

    /**
     * Navigation Item
     */
    private class TabItemView extends RelativeLayout {

        private TextView label;
        private View divider;

        private int position;
        private int tabCount;

        public TabItemView(Context context, int i, int titleCount) {
            super(context);
            this.position = i;
            this.tabCount = titleCount;
            init(context);
        }

        private int getPosition() {
            return position;
        }

        private void init(Context context) {
            label = new TextView(context);
            label.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            label.setGravity(Gravity.CENTER);
            label.setBackgroundResource(R.drawable.top_click_selector);
            label.setPadding(tabPadding, 0, tabPadding, 0);
            label.setCompoundDrawablePadding(Utility.dpToPx(context, 5f));

            LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            lp.addRule(CENTER_HORIZONTAL);
            lp.addRule(CENTER_VERTICAL);
            this.addView(label, lp);

            // When showDivider is set, every tab but the last gets a 1 px divider on its right
            // edge, inset 10 dp at top and bottom.
            if(showDivider && position<tabCount-1) {
                divider = new View(context);
                divider.setBackgroundColor(dividerColor);

                LayoutParams lp2 = new LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT);
                lp2.addRule(ALIGN_PARENT_RIGHT);
                lp2.addRule(CENTER_VERTICAL);
                lp2.setMargins(0, Utility.dpToPx(context, 10f), 0, Utility.dpToPx(context, 10f));
                this.addView(divider, lp2);
            }


        }

        private void setText(String text) {
            this.label.setText(text);
        }

        private void setTextColor(int color) {
            this.label.setTextColor(color);
        }

        /**
         * setCompoundDrawables uses the drawable's own bounds, so they are set to its minimum size
         * first; the icon sits left of the text, and draw must be non-null.
         */
        public void setIcon(Drawable draw) {
            draw.setBounds(0, 0, draw.getMinimumWidth(), draw.getMinimumHeight());
            label.setCompoundDrawables(draw, null, null, null);
        }
    }

    /**
     * Both animators are created once and reused; each writes one underline edge and invalidates
     * the band across the strip. getHeight inside the listeners resolves to CaiyiSwitchTitle.
     */
    private void initAnimators() {
        leftAnimator = new ValueAnimator();
        leftAnimator.setDuration(300);
        leftAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        leftAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                indicatorLeft = (int) animation.getAnimatedValue();
                tabStrip.invalidate(0, getHeight() - lineHeight, tabStrip.getWidth(), getHeight());
            }
        });
        rightAnimator = new ValueAnimator();
        rightAnimator.setDuration(300);
        rightAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        rightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                indicatorRight = (int) animation.getAnimatedValue();
                tabStrip.invalidate(0, getHeight() - lineHeight, tabStrip.getWidth(), getHeight());
            }

        });
    }

    /**
     * A move in progress is cancelled and restarted from the old tab's edges, not from where the
     * edges had got to. The leading edge starts first: going right from (100, 200) to (300, 400),
     * the right edge moves during 0–300 ms and the left during 100–400 ms. The underline therefore
     * stretches, then contracts. Equal left positions take the else branch.
     */
    private void animateIndicator(int leftFrom, int rightFrom, int leftTo, int rightTo) {
        if (leftAnimator.isRunning()) {
            leftAnimator.cancel();
        }
        if (rightAnimator.isRunning()) {
            rightAnimator.cancel();
        }
        leftAnimator.setIntValues(new int[]{leftFrom, leftTo});
        rightAnimator.setIntValues(new int[]{rightFrom, rightTo});
        if (leftFrom < leftTo) {
            //向右移动，左边快
            leftAnimator.setStartDelay(100);
            rightAnimator.setStartDelay(0);
        } else {
            leftAnimator.setStartDelay(0);
            rightAnimator.setStartDelay(100);
        }

        leftAnimator.start();
        rightAnimator.start();
    }
}
