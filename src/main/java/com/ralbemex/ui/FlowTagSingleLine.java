/*
 * Shows a list of strings as one horizontal row of small styled text tags, keeping only the tags
 * that fit. setTags rebuilds one TextView per string through createTagView, which also measures
 * each view up front. onLayout then places the views left to right, each centered vertically. The
 * first tag whose margins push the running width to the view's width gets an empty frame, and so
 * does every tag after it.
 */
package com.ralbemex.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralbemex.chazhengxin.R;
import com.ralbemex.util.Utility;

import java.util.ArrayList;
import java.util.List;

public class FlowTagSingleLine extends LinearLayout
{
    private List<String> tags;
    /**
     * Running width of the tags placed so far, margins included; reset at the start of each layout
     * pass.
     */
    private int usedWidth;

    public FlowTagSingleLine(Context context)
    {
        super(context);
        init();
    }

    public FlowTagSingleLine(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public FlowTagSingleLine(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public FlowTagSingleLine(Context context, AttributeSet attrs, int defStyleAttr,
                             int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init()
    {
        setOrientation(HORIZONTAL);
        tags = new ArrayList<>();
        usedWidth = 0;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        /**
         * 这边是每个tag居中
         */
        usedWidth = 0;
        int count = this.getChildCount();
        // Skips layout while the view has no measured width; with a width of zero every tag would
        // count as overflowing.
        if(count>0&&getMeasuredWidth()>0)
        {
            // Placement starts at x = 0 and ignores the view's own padding.
            left = 0;
            for(int i=0;i<count;i++)
            {
                View childView = getChildAt(i);
                LayoutParams lp = (LayoutParams) childView.getLayoutParams();
                left = left+lp.leftMargin;
                top = (getMeasuredHeight()-childView.getMeasuredHeight())/2;
                right = left + childView.getMeasuredWidth();
                bottom = top + childView.getMeasuredHeight();
                usedWidth = usedWidth + childView.getMeasuredWidth()+lp.leftMargin+lp.rightMargin;
                // The first tag that reaches or passes the width ends layout. That tag and every
                // later one get an empty frame, so none is shown clipped.
                if(usedWidth>=getMeasuredWidth())
                {
                    for(int j=i;j<count;j++)
                    {
                        getChildAt(j).layout(0,0,0,0);
                    }
                    return;
                }
                childView.layout(left,top,right,bottom);
                // The next tag starts after this tag's right margin. With a width of 100 and tags
                // 30 wide with a right margin of 10, usedWidth goes 40, 80, 120, so the third tag
                // is hidden. A tag ending exactly at 100 is hidden too, since the test uses >=.
                left = usedWidth;
            }
        }
    }

    public void setTags(List<String> tags)
    {
        // A null or empty list is ignored and leaves the current tags in place.
        if (Utility.isNonEmpty(tags))
        {
            removeAllViews();
            this.tags.clear();
            this.tags.addAll(tags);
            if (Utility.isNonEmpty(this.tags))
            {
                for (String tag : this.tags)
                {
                    addView(createTagView(tag));
                }
            }
        }
    }

    private TextView createTagView(String tag)
    {
        TextView textView = new TextView(getContext());
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        // Margins and padding here are raw pixels, not dp.
        lp.setMargins(0,0,10,0);
        textView.setPadding(10,5,10,5);
        textView.setBackgroundResource(R.drawable.opencard_tag_bg);
        textView.setText(tag);
        textView.setTextColor(getResources().getColor(R.color.opencard_list_tag_color));
        // One specific tag text gets its own text color and background in place of the defaults.
        if("金卡".equals(tag))
        {
            textView.setTextColor(Color.parseColor("#D9B24D"));
            textView.setBackgroundResource(R.drawable.opencard_tag_gold_bg);
        }
        // setTextSize with a plain number is taken as sp.
        textView.setTextSize(10);
        textView.setLayoutParams(lp);
        // Measuring right away gives the new view a measured size before the parent measures it.
        textView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        return textView;
    }

}
