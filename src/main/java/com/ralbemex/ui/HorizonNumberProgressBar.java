/*
 * A horizontal progress bar that draws a thumb image above the bar at the current progress and
 * writes the percentage on it. The constructor reads the thumb and text settings and reserves
 * padding for the thumb. onDraw lets the ProgressBar draw the bar inside that padding, then places
 * the thumb and the text from the progress value.
 */
package com.ralbemex.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.ralbemex.chazhengxin.R;
import com.ralbemex.credit.AttrIds;

public class HorizonNumberProgressBar extends ProgressBar
{
    private Drawable thumb;
    private float thumbWidth;
    private float thumbHeight;
    private float barPadding;
    private Paint textPaint;
    private int textSize;

    public HorizonNumberProgressBar(Context context)
    {
        this(context, null);
    }

    public HorizonNumberProgressBar(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public HorizonNumberProgressBar(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs);
    }

    private void readAttributes(AttributeSet attrs)
    {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs,
                AttrIds.StyleableAttrs.HorizonNumberProgressBar);
        // loadThumb recycles the typed array, so it must be the last read from it.
        loadThumb(typedArray);
        barPadding = (int)getContext().getResources().getDimension(R.dimen.applycard_info_progressbar_padding);
        textSize = (int)getContext().getResources().getDimension(R.dimen.applycard_info_percent_ts);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Typeface font = Typeface.DEFAULT;
        textPaint.setTypeface(font);
        textPaint.setTextSize(textSize);
        textPaint.setColor(0xff5dc6cf);
        applyPadding();
    }

    public void loadThumb(TypedArray typedArray)
    {
        thumb = typedArray.getDrawable(0);
        if (thumb == null)
        {
            // Without a thumb attribute a built-in drawable is used; its intrinsic size then sets
            // both the drawing and the padding.
            thumb = getContext().getResources().getDrawable(R.drawable.num_pbar_ka);
        }
        thumbWidth = thumb.getIntrinsicWidth();
        thumbHeight = thumb.getIntrinsicHeight();
        typedArray.recycle();
    }


    private String text;
    private float textWidth;

    @Override
    protected synchronized void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        text = getProgress() + "%";
        textWidth = textPaint.measureText(text);
        // The product is divided as integers before the float: a bar 200 wide at 33 of 100 gives
        // 66. Adding paddingLeft and taking off half the thumb centers the thumb on that point.
        float left = getProgressDrawable().getBounds().width() * getProgress() / getMax()
                + getPaddingLeft() - thumbWidth / 2;
        // The text is centered horizontally on the thumb.
        float textX = left + thumbWidth / 2 - textWidth / 2;
        float textY = 0 + thumbHeight / 2 + 0 - getTextHei();
        thumb.setBounds((int) left, 0,
                (int) (left + thumbWidth), (int) (0 + thumbHeight));
        thumb.draw(canvas);
        canvas.drawText(text, textX, textY, textPaint);
    }

    private float getTextHei()
    {
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Gives the baseline offset from the thumb's vertical middle, rounded up, so the text sits
        // about centered on the thumb.
        return (float) Math.ceil(fm.descent - (fm.bottom - fm.top) / 2);
    }

    private boolean paddingPending = false;

    @Override
    public void setPadding(int left, int top, int right, int bottom)
    {
        // Only the call made by applyPadding goes through; any other call leaves the padding as it
        // is, which keeps room for the thumb.
        if (paddingPending)
        {
            super.setPadding(left, top, right, bottom);
            paddingPending = false;
        }
    }

    private void applyPadding()
    {
        int left = (int) (thumbWidth / 2);
        // The top padding leaves the thumb's height plus barPadding above the bar. Half the
        // thumb's width on each side keeps the thumb inside the view at 0% and 100%.
        int top = (int) (thumbHeight + barPadding);
        int right = (int) (thumbWidth / 2);
        int bottom = (int) barPadding;
        paddingPending = true;
        setPadding(left, top, right, bottom);
    }
}
