/*
 * Both drawables are resolved once in the constructor, from the attributes or else from plain
 * colour fills, so neither is null when measuring or drawing. setProgress clamps the value and
 * repaints. onMeasure uses the background's own height when it has one. onDraw lays the background
 * over the padded area, then draws the clipped progress drawable on top.
 */
package com.ralbemex.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.ralbemex.credit.AttrIds;
import com.ralbemex.util.Utility;

/**
 * Progress bar made of two drawables: background_drawble fills the whole bar, and
 * progress_drawble is drawn over it, clipped to the progress share of the width (0 to 100).
 */
public class DrawbleProgressBar extends View {

    private static final int MAX = 100;

    private Drawable backgroundDrawable;
    private Drawable progressDrawable;
    private int progress;

    public DrawbleProgressBar(Context context) {
        this(context, null);
    }

    public DrawbleProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DrawbleProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, AttrIds.StyleableAttrs.DrawbleProgressBar);
            backgroundDrawable = a.getDrawable(AttrIds.StyleableAttrs.DrawbleProgressBar_background_drawble);
            progressDrawable = a.getDrawable(AttrIds.StyleableAttrs.DrawbleProgressBar_progress_drawble);
            a.recycle();
        }
        if (backgroundDrawable == null) {
            backgroundDrawable = new ColorDrawable(Color.parseColor("#E5E5E5"));
        }
        if (progressDrawable == null) {
            progressDrawable = new ColorDrawable(Color.parseColor("#5DC6CF"));
        }
    }

    /** Progress in percent; values outside 0..100 are clamped. */
    public void setProgress(int progress) {
        // For example, 150 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(MAX, progress));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        // A ColorDrawable has no intrinsic height, so the colour fallbacks get a 4dp bar.
        int wanted = backgroundDrawable.getIntrinsicHeight() > 0 ? backgroundDrawable.getIntrinsicHeight() : Utility.dpToPx(getContext(), 4.0F);
        int height = resolveSize(wanted + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int right = getWidth() - getPaddingRight();
        int bottom = getHeight() - getPaddingBottom();
        backgroundDrawable.setBounds(left, top, right, bottom);
        backgroundDrawable.draw(canvas);
        if (progress > 0) {
            // Multiplying before dividing keeps integer precision. At 150px wide and progress 50
            // this gives 150*50/100 = 75, where dividing first would give 50.
            int progressRight = left + (right - left) * progress / MAX;
            canvas.save();
            // The progress drawable gets the full bounds and is clipped rather than shrunk, so its
            // shape is cut off at the progress point instead of being squeezed. restore removes
            // the clip before anything else draws.
            canvas.clipRect(left, top, progressRight, bottom);
            progressDrawable.setBounds(left, top, right, bottom);
            progressDrawable.draw(canvas);
            canvas.restore();
        }
    }
}
