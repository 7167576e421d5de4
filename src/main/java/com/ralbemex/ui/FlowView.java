/*
 * A bottom panel that slides a list vertically by changing its own scroll offset with a Scroller.
 * init starts the content scrolled out of view, and collapse animates it in as a strip collapsedDp
 * tall. The move_image click toggles between that strip and full height. computeScroll drives each
 * animation frame and, while the panel is not full, resizes the list to the visible part. The
 * scrolling flag blocks new toggles during an animation and is also cleared by a delayed task
 * after scrollDuration. The layout must inflate children with the ids list, move_image and
 * tip_view.
 */
package com.ralbemex.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Scroller;

import com.amap.api.services.route.WalkStep;
import com.ralbemex.adapter.WalkStepAdapter;
import com.ralbemex.chazhengxin.R;

import java.util.List;

public class FlowView extends LinearLayout
{

    private boolean slidingEnabled;
    private Scroller scroller;
    private int screenHeight;
    /**
     * True while an animation runs; collapse and the toggle return early while it is set.
     */
    private boolean scrolling;
    /**
     * Set by collapse and never cleared in this view, so collapse animates only once.
     */
    private boolean collapsed;
    private int collapsedDp = 200;
    private int scrollDuration = 800;
    /**
     * True when the list fills the panel; false while the panel is collapsed and the list height
     * tracks the visible area.
     */
    private boolean listFull = true;

    public FlowView(Context context)
    {
        this(context, null);
    }

    public FlowView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    private void init()
    {
        scroller = new Scroller(getContext());
        screenHeight = ((WindowManager) getContext().getSystemService(
                Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
        // A positive scroll offset as large as the screen shifts the content up out of view until
        // collapse brings it in.
        scrollTo(0, screenHeight);
    }

    private int dpToPx(int dp)
    {
        // Converts dp to pixels with the display density and truncates the result; at density 3,
        // 200dp gives 600px.
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dp, getContext().getResources().getDisplayMetrics());
    }

    public void animateScroll(int startY, int dy, int duration)
    {
        scrolling = true;
        // The Scroller only computes positions. invalidate makes the view redraw, and each redraw
        // calls computeScroll until the scroll ends at startY + dy.
        scroller.startScroll(0, startY, 0, dy, duration);
        invalidate();
    }

    @Override
    public void computeScroll()
    {
        if (scroller.computeScrollOffset())
        {
            this.scrollTo(scroller.getCurrX(), scroller.getCurrY());
            if (!listFull)
            {
                ListView vp = (ListView) findViewById(R.id.list);
                // Fits the list to the visible part of the panel less 40dp. With a height of
                // 1000px and a scroll offset of -400px, 600px shows, so the list gets 600px minus
                // 40dp.
                vp.getLayoutParams().height = this.getMeasuredHeight() + this.getScrollY() - dpToPx(40);
                this.requestLayout();
            }
            scrolling = true;
            if (scroller.isFinished())
            {
                scrolling = false;
            }
        } else
        {
            scrolling = false;
        }
        super.computeScroll();
    }

    public void collapse()
    {
        if (collapsed || scrolling)
        {
            return;
        }
        // Clears the busy flag after one duration even if the Scroller has not yet reported its
        // end.
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                scrolling = false;
            }
        }, scrollDuration);
        // Before the first measure the height is 0, so the panel height is estimated as the screen
        // height less 50dp and less the status bar.
        if (this.getMeasuredHeight() == 0)
        {
            animateScroll(-(screenHeight - dpToPx(50) - getStatusBarHeight()), dpToPx(collapsedDp),
                    scrollDuration);
        } else
        {
            // Starting at minus the height keeps the content just below the visible area; the
            // scroll of collapsedDp then brings its top collapsedDp into view.
            animateScroll(-getMeasuredHeight(), dpToPx(collapsedDp), scrollDuration);
        }
        collapsed = true;
    }

    public void setSlidingEnabled(boolean slidingEnabled)
    {
        this.slidingEnabled = slidingEnabled;
    }

    public interface StatusListener
    {

    }

    public StatusListener listener;

    public void setOnStatusListener(StatusListener listener)
    {
        this.listener = listener;
    }

    private ImageView moveImage;
    private ImageView tipView;

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        final ListView list = (ListView) findViewById(R.id.list);
        moveImage = (ImageView) findViewById(R.id.move_image);
        tipView = (ImageView) findViewById(R.id.tip_view);
        // The list starts 160dp tall, below the collapsedDp threshold, so the first click takes
        // the expand branch.
        list.getLayoutParams().height = dpToPx(160);
        this.requestLayout();
        moveImage.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                new Handler().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        scrolling = false;
                    }
                }, scrollDuration);
                if (scrolling)
                {
                    return;
                }
                // A list no taller than the collapsed strip means the panel is collapsed, so this
                // click expands it.
                if (list.getHeight() <= dpToPx(collapsedDp))
                {
                    listFull = true;
                    // Scrolls from the current offset back to 0 and lets the list fill the panel.
                    animateScroll(FlowView.this.getScrollY(), -FlowView.this.getScrollY(),
                            scrollDuration);
                    list.getLayoutParams().height = LayoutParams.MATCH_PARENT;
                    FlowView.this.requestLayout();
                    new Handler().postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // The arrow image changes halfway through the animation.
                            tipView.setImageResource(R.drawable.arrow_bottom_icon);
                        }
                    }, scrollDuration / 2);
                } else
                {
                    listFull = false;
                    // Ends at the current offset plus collapsedDp minus the panel height. From an
                    // expanded offset of 0, with a 1000px panel and 600px for collapsedDp, that is
                    // -400, which leaves 600px showing.
                    animateScroll(FlowView.this.getScrollY(),
                            dpToPx(collapsedDp) - FlowView.this.getMeasuredHeight(), scrollDuration);
                    new Handler().postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            tipView.setImageResource(R.drawable.arrow_top_icon);
                        }
                    }, scrollDuration / 2);
                }
            }
        });
    }

    public void setWalkSteps(List<WalkStep> walkSteps)
    {
        ListView list = (ListView) findViewById(R.id.list);
        // Each call installs a new adapter for the given steps.
        list.setAdapter(new WalkStepAdapter(getContext(), walkSteps));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
            }
        });
    }

    private void setPullLvHeight(ListView listView)
    {
        Adapter listAdapter = listView.getAdapter();
        int count = listAdapter.getCount();
        int totalHeight = 0;
        for (int i = 0; i < count; i++)
        {
            View childView = listAdapter.getView(i, null, listView);
            childView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);// 计算子项View的宽高
            totalHeight += childView.getMeasuredHeight();// 统计所有子项的总高度
        }

        ViewGroup.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                getMeasuredHeight());
        listView.setLayoutParams(params);
    }

    //获取状态栏高度
    private int getStatusBarHeight()
    {
        int statusHeight = -1;
        try
        {
            // Reads the status bar height through reflection on the platform's internal dimension
            // resource class.
            Class<?> clazz = Class.forName("com.android.internal.R$dimen");
            Object object = clazz.newInstance();
            int resId = (Integer) clazz.getField("status_bar_height").get(object);
            statusHeight = getResources().getDimensionPixelSize(resId);
        } catch (Exception e)
        {
            e.printStackTrace();
            // On failure it uses the top of the window's visible frame, which needs the context to
            // be an Activity.
            Rect frame = new Rect();
            ((Activity) getContext()).getWindow().getDecorView().getWindowVisibleDisplayFrame(
                    frame);
            statusHeight = frame.top;
        }
        return statusHeight;
    }
}
