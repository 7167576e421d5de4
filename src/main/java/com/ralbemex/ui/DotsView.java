/*
 * setSize sets the page count, resets the highlight to the first dot and asks for a new layout,
 * because the width depends on the count. setPosition only repaints. onMeasure and onDraw compute
 * the same content width, so when the view wraps its content the dots fill exactly the width it
 * asked for.
 */
package com.ralbemex.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.ralbemex.credit.AttrIds;
import com.ralbemex.util.Utility;

/**
 * Page indicator: one dot per page, centred in a row, the current page's dot in the hit colour.
 * dot_style 0 draws round dots, any other value short rounded bars.
 */
public class DotsView extends View {

    private int size;
    private int position;
    private int dotStyle;
    private int defaultColor;
    private int hitColor;
    private final int dotSize;
    private final int dotSpace;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public DotsView(Context context) {
        this(context, null);
    }

    public DotsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DotsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        dotSize = Utility.dpToPx(context, 6.0F);
        dotSpace = Utility.dpToPx(context, 6.0F);
        defaultColor = Color.parseColor("#D8D8D8");
        hitColor = Color.parseColor("#1E88E5");
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, AttrIds.StyleableAttrs.DotsView);
            // Without attributes the style stays 0, so round dots are the default.
            dotStyle = a.getInt(AttrIds.StyleableAttrs.DotsView_dot_style, 0);
            defaultColor = a.getColor(AttrIds.StyleableAttrs.DotsView_default_color, defaultColor);
            hitColor = a.getColor(AttrIds.StyleableAttrs.DotsView_hit_color, hitColor);
            a.recycle();
        }
    }

    /** Sets the number of dots and selects the first. */
    public void setSize(int size) {
        this.size = size;
        this.position = 0;
        requestLayout();
        invalidate();
    }

    public int getSize() {
        return size;
    }

    public void setPosition(int position) {
        // An unchanged position skips the repaint. A position outside 0..size-1 highlights no dot.
        if (this.position != position) {
            this.position = position;
            invalidate();
        }
    }

    private int dotWidth() {
        // a bar is three dots long
        return dotStyle == 0 ? dotSize : dotSize * 3;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Dots plus the gaps between them. With a 12px dot and gap, three round dots need 3*12 +
        // 2*12 = 60px and three bars need 3*36 + 2*12 = 132px.
        int contentWidth = size > 0 ? size * dotWidth() + (size - 1) * dotSpace : 0;
        int width = resolveSize(contentWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        // Twice the dot height leaves room above and below the dot, which onDraw centres
        // vertically.
        int height = resolveSize(dotSize * 2 + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (size <= 0) {
            return;
        }
        int w = dotWidth();
        int contentWidth = size * w + (size - 1) * dotSpace;
        int innerWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        // Centres the row inside the padding, so a view wider than the dots leaves equal space on
        // each side.
        float left = getPaddingLeft() + (innerWidth - contentWidth) / 2f;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - dotSize) / 2f;
        float radius = dotSize / 2f;
        for (int i = 0; i < size; i++) {
            paint.setColor(i == position ? hitColor : defaultColor);
            rect.set(left, top, left + w, top + dotSize);
            if (dotStyle == 0) {
                canvas.drawCircle(rect.centerX(), rect.centerY(), radius, paint);
            } else {
                canvas.drawRoundRect(rect, radius, radius, paint);
            }
            // Each step moves by one dot or bar width plus one gap, the same sum used for
            // contentWidth.
            left += w + dotSpace;
        }
    }
}
