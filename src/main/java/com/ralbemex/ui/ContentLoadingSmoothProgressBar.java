/*
 * Two strands of state run side by side. The show/hide state (startTime, postedShow, postedHide,
 * dismissed) is changed only by show, hide and the two posted runnables, and it decides when
 * visibility flips. The drawing state, offset, advances in onDraw, which reposts itself every 16
 * ms for as long as the bar is visible, so the animation stops by itself once the bar is hidden.
 * Attributes are read once in the constructor, and sectionsCount is kept at least 1 so the section
 * length never divides by zero.
 */
package com.ralbemex.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.ralbemex.chazhengxin.R;
import com.ralbemex.credit.AttrIds;
import com.ralbemex.util.Utility;

/**
 * Thin indeterminate bar for page loading: coloured sections slide across the width while it is
 * visible. show() and hide() work like the support library's ContentLoadingProgressBar: a bar
 * asked to show appears only if loading lasts past MIN_DELAY, and once shown it stays at least
 * MIN_SHOW_TIME so it does not flash.
 */
public class ContentLoadingSmoothProgressBar extends View {

    private static final int MIN_SHOW_TIME = 500; // ms
    private static final int MIN_DELAY = 500; // ms

    /**
     * -1 means the bar has not been shown by this logic, in which case hide() hides at once.
     */
    private long startTime = -1;
    private boolean postedHide = false;
    private boolean postedShow = false;
    /**
     * Set by hide() so that a show which is already due to run finds it and leaves the bar hidden.
     */
    private boolean dismissed = false;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int strokeWidth;
    private int separatorLength;
    private int sectionsCount;
    private float speed;
    private boolean reversed;
    /** Position of the section pattern as a fraction of one section's length, 0..1. */
    private float offset;

    private final Runnable delayedHide = new Runnable() {
        @Override
        public void run() {
            postedHide = false;
            // Resetting startTime makes a later hide() act at once.
            startTime = -1;
            setVisibility(View.GONE);
        }
    };

    private final Runnable delayedShow = new Runnable() {
        @Override
        public void run() {
            postedShow = false;
            if (!dismissed) {
                startTime = SystemClock.uptimeMillis();
                setVisibility(View.VISIBLE);
            }
        }
    };

    public ContentLoadingSmoothProgressBar(Context context) {
        this(context, null);
    }

    public ContentLoadingSmoothProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ContentLoadingSmoothProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        int color = context.getResources().getColor(R.color.common_blue);
        strokeWidth = Utility.dpToPx(context, 3.0F);
        separatorLength = Utility.dpToPx(context, 4.0F);
        sectionsCount = 4;
        speed = 1.0F;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, AttrIds.StyleableAttrs.SmoothProgressBar);
            color = a.getColor(AttrIds.StyleableAttrs.SmoothProgressBar_spb_color, color);
            strokeWidth = a.getDimensionPixelSize(AttrIds.StyleableAttrs.SmoothProgressBar_spb_stroke_width, strokeWidth);
            separatorLength = a.getDimensionPixelSize(AttrIds.StyleableAttrs.SmoothProgressBar_spb_stroke_separator_length, separatorLength);
            sectionsCount = Math.max(1, a.getInteger(AttrIds.StyleableAttrs.SmoothProgressBar_spb_sections_count, sectionsCount));
            speed = a.getFloat(AttrIds.StyleableAttrs.SmoothProgressBar_spb_speed, speed);
            reversed = a.getBoolean(AttrIds.StyleableAttrs.SmoothProgressBar_spb_reversed, false);
            a.recycle();
        }
        paint.setColor(color);
        paint.setStrokeWidth(strokeWidth);
    }

    /** Shows the bar after MIN_DELAY unless hide() comes first. */
    public void show() {
        startTime = -1;
        dismissed = false;
        removeCallbacks(delayedHide);
        postedHide = false;
        // Repeated show() calls keep the one pending post instead of stacking more.
        if (!postedShow && getVisibility() != View.VISIBLE) {
            postDelayed(delayedShow, MIN_DELAY);
            postedShow = true;
        }
    }

    /** Hides the bar now, or once it has been shown for MIN_SHOW_TIME. */
    public void hide() {
        dismissed = true;
        removeCallbacks(delayedShow);
        postedShow = false;
        long diff = SystemClock.uptimeMillis() - startTime;
        if (diff >= MIN_SHOW_TIME || startTime == -1) {
            setVisibility(View.GONE);
        } else if (!postedHide) {
            // For example, a bar shown at 1000 ms and hidden at 1200 ms has diff 200, which is
            // under 500. The hide is posted 300 ms later, giving exactly MIN_SHOW_TIME on screen.
            postDelayed(delayedHide, MIN_SHOW_TIME - diff);
            postedHide = true;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Dropping both runnables keeps them from running against a detached view.
        removeCallbacks(delayedHide);
        removeCallbacks(delayedShow);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        // The height defaults to one stroke plus vertical padding, while the width takes whatever
        // size the parent offers.
        int height = resolveSize(strokeWidth + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int left = getPaddingLeft();
        int width = getWidth() - left - getPaddingRight();
        if (width <= 0) {
            return;
        }
        float sectionLength = width / (float) sectionsCount;
        float y = getPaddingTop() + strokeWidth / 2f;
        // one extra section covers the part that slides in from the start
        for (int i = -1; i < sectionsCount; i++) {
            // For example, width 400 and 4 sections give sectionLength 100. With offset 0.5 and
            // separator 8, i = -1 spans -50..42 and is clipped to 0..42, while i = 3 spans
            // 350..442 and is clipped to 350..400.
            float start = (i + offset) * sectionLength;
            float end = start + sectionLength - separatorLength;
            start = Math.max(0, start);
            end = Math.min(width, end);
            // Sections lying wholly past the bar, or no longer than the separator, are skipped.
            if (end <= start) {
                continue;
            }
            if (reversed) {
                // Reversed mirrors each segment about the middle of the bar, so the pattern slides
                // the other way.
                canvas.drawLine(left + width - end, y, left + width - start, y, paint);
            } else {
                canvas.drawLine(left + start, y, left + end, y, paint);
            }
        }
        if (getVisibility() == View.VISIBLE) {
            // about one section length per second at speed 1
            offset += 0.016F * speed;
            // Wrapping at 1 is seamless because a shift of one whole section reproduces the same
            // pattern.
            if (offset >= 1) {
                offset -= 1;
            }
            postInvalidateDelayed(16);
        }
    }
}
