/*
 * Shows a row of bank logos aligned to the right edge. setBankNames copies the names and inflates
 * one ImageView per name, looking up the logo resource by name. onLayout then places the images
 * from the right edge leftward, each centered vertically. It skips any image that would not fit in
 * the width that is left.
 */
package com.ralbemex.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.RalbemexMap;
import com.ralbemex.util.Utility;

import java.util.ArrayList;
import java.util.List;

public class FocusBankLogoView extends LinearLayout
{
    private List<String> bankNames;
    private LayoutInflater inflater;

    public FocusBankLogoView(Context context)
    {
        this(context, null);
    }

    public FocusBankLogoView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public FocusBankLogoView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        inflater = LayoutInflater.from(context);
        init();
    }


    private void init()
    {
        setOrientation(HORIZONTAL);
        bankNames = new ArrayList<>();
        position = 0;
    }

    public void setBankNames(List<String> bankNames)
    {
        // A null or empty list is ignored and keeps the current logos.
        if (Utility.isNonEmpty(bankNames))
        {
            position = 0;
            this.bankNames.clear();
            this.bankNames.addAll(bankNames);
            removeAllViews();
            addLogoViews();
        }
    }

    private void addLogoViews()
    {
        for (String bankName : bankNames)
        {
            ImageView imageView = (ImageView) inflater.inflate(
                    R.layout.focus_bank_grid_item, this, false);
            int logoId = RalbemexMap.getBankLogoById(bankName);
            // A lookup result of -1 means there is no logo, so the inflated image is kept as it
            // is.
            if(logoId!=-1) imageView.setImageResource(logoId);
            addView(imageView);
        }

    }

    int position = 0;

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        // children are laid out from the right edge towards the left
        int count = getChildCount();
        int usedWidth = 0;
        for (int i = 0; i < count; i++)
        {
            View view = getChildAt(i);
            LayoutParams lp = (LayoutParams) view.getLayoutParams();
            int widthWithMargin = view.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            top = (getMeasuredHeight() - view.getMeasuredHeight()) / 2;
            // Each frame ends usedWidth plus the right margin in from the right edge and spans the
            // view's width plus its left margin.
            right = getMeasuredWidth() - usedWidth - lp.rightMargin;
            left = right - view.getMeasuredWidth() - lp.leftMargin;
            bottom = top + view.getMeasuredHeight();
            // The test is a strict less-than. With a width of 300 and 100px logos without margins,
            // the first two fill 200 to 300 and 100 to 200, while the third would reach 300 and is
            // not laid out. The loop goes on, so a later, narrower logo can still fit.
            if ((usedWidth + widthWithMargin) < getMeasuredWidth())
            {
                view.layout(left, top, right, bottom);
                usedWidth += widthWithMargin;
            }
        }
    }
}
