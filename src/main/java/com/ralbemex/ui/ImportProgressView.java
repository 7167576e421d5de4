/*
 * Stacks a square ring and a tip line under it, both centred horizontally. setProgress clamps the
 * value and hands it to RingView, which stores it and invalidates. Each draw paints a grey full
 * circle, a blue arc from the top proportional to the percent, and the percent text in the middle.
 * init resets the ring to 0 and clears the tip, which callers set through getTipText.
 */
package com.ralbemex.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralbemex.chazhengxin.R;
import com.ralbemex.util.Utility;

/**
 * Overall progress of a bill import: a ring filled to the percentage with the number in its
 * middle, and under it a tip line the screen writes the current step into.
 */
public class ImportProgressView extends LinearLayout {

    private final RingView ringView;
    private final TextView tipText;

    public ImportProgressView(Context context) {
        this(context, null);
    }

    public ImportProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        ringView = new RingView(context);
        // Equal width and height keep the arc a circle rather than an oval.
        int size = Utility.dpToPx(context, 140.0F);
        addView(ringView, new LayoutParams(size, size));
        tipText = new TextView(context);
        tipText.setGravity(Gravity.CENTER);
        tipText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tipText.setTextColor(Color.parseColor("#666666"));
        LayoutParams tipParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tipParams.topMargin = Utility.dpToPx(context, 10.0F);
        addView(tipText, tipParams);
    }

    /** Starts a new import: progress 0 and no tip. */
    public void init() {
        ringView.setProgress(0);
        tipText.setText("");
    }

    /** Overall progress in percent, 0 to 100. */
    public void setProgress(int progress) {
        // Clamps to the ring's range, e.g. 120 shows 100% and -5 shows 0%. RingView itself does no
        // clamping.
        ringView.setProgress(Math.max(0, Math.min(100, progress)));
    }

    public TextView getTipText() {
        // The caller writes step text straight into this view; init empties it again.
        return tipText;
    }

    private static class RingView extends View {
        private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF bounds = new RectF();
        private final int strokeWidth;
        private final int progressColor;
        /**
         * Kept in 0..100 only by the outer setProgress; onDraw uses it as a percent.
         */
        private int progress;

        RingView(Context context) {
            super(context);
            strokeWidth = Utility.dpToPx(context, 8.0F);
            progressColor = context.getResources().getColor(R.color.common_blue);
            ringPaint.setStyle(Paint.Style.STROKE);
            ringPaint.setStrokeWidth(strokeWidth);
            ringPaint.setStrokeCap(Paint.Cap.ROUND);
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setColor(progressColor);
            textPaint.setTextSize(Utility.dpToPx(context, 32.0F));
        }

        void setProgress(int progress) {
            this.progress = progress;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Insets the arc by half the stroke so the stroke stays inside the view. For example,
            // a 16px stroke on a 280px view gives bounds from 8 to 272.
            float half = strokeWidth / 2f;
            bounds.set(half, half, getWidth() - half, getHeight() - half);
            ringPaint.setColor(Color.parseColor("#E5E5E5"));
            // Draws the full grey track first, so the blue arc paints over it.
            canvas.drawArc(bounds, 0, 360, false, ringPaint);
            ringPaint.setColor(progressColor);
            // Starts at -90 degrees, which is 12 o'clock, and sweeps clockwise. For example, 25%
            // sweeps 90 degrees, ending at 3 o'clock.
            canvas.drawArc(bounds, -90, progress * 360f / 100f, false, ringPaint);
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            // Ascent is negative and descent positive, so subtracting their average centres the
            // glyphs vertically. With ascent -30 and descent 8, the baseline sits 11px below
            // centerY.
            float baseline = bounds.centerY() - (fm.ascent + fm.descent) / 2f;
            canvas.drawText(progress + "%", bounds.centerX(), baseline, textPaint);
        }
    }
}
