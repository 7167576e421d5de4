/*
 * A single-line, centred TextView whose text shrinks to fit the tile width. maxTextSize records
 * the requested size, in pixels, at construction and on every setTextSize call. fitText runs on
 * width changes, text changes and setTextSize: it starts from maxTextSize and steps down 1px until
 * the text fits or the minimum is reached. Because each fit starts from the maximum, shorter text
 * grows back to full size.
 */
package com.ralbemex.ui;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Option tile of the card filter grid: one centred line whose text size shrinks (down to
 * MIN_TEXT_SIZE_SP) until the option name fits the tile width.
 */
public class IntelligentFilterItemTextView extends TextView {

    /**
     * Given in sp and converted for the current display at each fit.
     */
    private static final float MIN_TEXT_SIZE_SP = 9F;

    /** The size set in the layout or by setTextSize; fitting never goes above it. */
    private float maxTextSize;
    private final Paint measurePaint = new Paint();

    public IntelligentFilterItemTextView(Context context) {
        this(context, null);
    }

    public IntelligentFilterItemTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxTextSize = getTextSize();
        setSingleLine(true);
        setGravity(Gravity.CENTER);
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        // getTextSize returns pixels, so maxTextSize is in px whatever unit the caller passed.
        maxTextSize = getTextSize();
        fitText(getWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only width affects the fit, so changes to height alone are skipped.
        if (w != oldw) {
            fitText(w);
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        fitText(getWidth());
    }

    private void fitText(int width) {
        int available = width - getPaddingLeft() - getPaddingRight();
        // During construction the width is still 0, so this returns before measurePaint, which is
        // not yet assigned, is used.
        if (available <= 0 || maxTextSize <= 0) {
            return;
        }
        String text = getText().toString();
        float minSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE_SP, getResources().getDisplayMetrics());
        float size = maxTextSize;
        // Copies the view's paint (typeface and other settings) so measuring at trial sizes leaves
        // the drawn paint alone.
        measurePaint.set(getPaint());
        measurePaint.setTextSize(size);
        // For example, with a 42px maximum and 120px available, text that measures 130px at 42px
        // is tried at 41, 40 and so on until it measures at most 120 or the size reaches the
        // minimum.
        while (size > minSize && measurePaint.measureText(text) > available) {
            size -= 1;
            measurePaint.setTextSize(size);
        }
        if (size != getTextSize()) {
            // Calls super directly so maxTextSize keeps the requested size; the override would
            // overwrite it with the shrunk size and refit.
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }
}
