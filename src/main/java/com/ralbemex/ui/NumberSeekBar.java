package com.ralbemex.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * SeekBar that shows its progress as a number in a small bubble above the thumb. The number is
 * the progress plus a value offset (1 shows pages counted from one), the bubble can be shifted
 * sideways, and text size, colour, padding and the gap to the thumb are settable. Room for the
 * bubble is kept above the track.
 */
public class NumberSeekBar extends SeekBar {

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bubblePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bubbleRect = new RectF();
    private int paddingLeft, paddingTop, paddingRight, paddingBottom;
    private int textMarginX, textMarginBottom;
    private int numberOffsetX, valueOffset;
    /** Top padding given by the layout, before the bubble's room is added. */
    private final int basePaddingTop;

    public NumberSeekBar(Context context) {
        this(context, null);
    }

    public NumberSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.seekBarStyle);
    }

    public NumberSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        basePaddingTop = getPaddingTop();
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(28);
        bubblePaint.setColor(0x99000000);
        updateBubbleRoom();
    }

    /** Text size in pixels. */
    public void setTextSize(int size) {
        textPaint.setTextSize(size);
        updateBubbleRoom();
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
        invalidate();
    }

    /** Space between the number and the bubble's edges, in pixels. */
    public void setTextPadding(int left, int top, int right, int bottom) {
        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        paddingBottom = bottom;
        updateBubbleRoom();
    }

    /**
     * @param offsetX     moves the bubble sideways from the thumb centre, in pixels
     * @param valueOffset added to the progress for the shown number
     */
    public void setNumberOffset(int offsetX, int valueOffset) {
        this.numberOffsetX = offsetX;
        this.valueOffset = valueOffset;
        invalidate();
    }

    /**
     * @param marginX      extra sideways shift of the bubble, in pixels
     * @param marginBottom gap between the bubble and the thumb, in pixels
     */
    public void setTextMargin(int marginX, int marginBottom) {
        this.textMarginX = marginX;
        this.textMarginBottom = marginBottom;
        updateBubbleRoom();
    }

    private int bubbleHeight() {
        Paint.FontMetricsInt fm = textPaint.getFontMetricsInt();
        return (fm.descent - fm.ascent) + paddingTop + paddingBottom;
    }

    private void updateBubbleRoom() {
        setPadding(getPaddingLeft(), basePaddingTop + bubbleHeight() + textMarginBottom, getPaddingRight(), getPaddingBottom());
        requestLayout();
        invalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Drawable thumb = getThumb();
        float thumbCenterX;
        float thumbTop;
        if (thumb != null) {
            Rect b = thumb.getBounds();
            thumbCenterX = getPaddingLeft() - getThumbOffset() + b.exactCenterX();
            thumbTop = getPaddingTop() + b.top;
        } else {
            int available = getWidth() - getPaddingLeft() - getPaddingRight();
            thumbCenterX = getPaddingLeft() + (getMax() > 0 ? available * getProgress() / (float) getMax() : 0);
            thumbTop = getPaddingTop();
        }
        String number = String.valueOf(getProgress() + valueOffset);
        float textWidth = textPaint.measureText(number);
        float width = textWidth + paddingLeft + paddingRight;
        float height = bubbleHeight();
        float centerX = thumbCenterX + numberOffsetX + textMarginX;
        float bottom = Math.min(thumbTop, getPaddingTop()) - textMarginBottom;
        bubbleRect.set(centerX - width / 2f, bottom - height, centerX + width / 2f, bottom);
        canvas.drawRoundRect(bubbleRect, height / 4f, height / 4f, bubblePaint);
        Paint.FontMetricsInt fm = textPaint.getFontMetricsInt();
        canvas.drawText(number, bubbleRect.left + paddingLeft, bubbleRect.top + paddingTop - fm.ascent, textPaint);
    }
}
