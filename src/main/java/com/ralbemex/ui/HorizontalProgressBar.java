/*
 * The constructor takes built-in defaults, then lets XML attributes override them. setProgress and
 * setTextContent only store a value and redraw. The height is fixed at 22 dp plus vertical
 * padding, and onDraw paints the track, then the fill, then the label. The label's place and
 * colour depend on whether it fits inside the fill.
 */
package com.ralbemex.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.ralbemex.credit.AttrIds;
import com.ralbemex.util.Utility;

/**
 * Horizontal bar: a rounded track in bg_color, the progress share of max_value in pb_color, and
 * a text label. The label sits inside the filled part when it fits there, otherwise just after
 * it. padding is the gap between the bar ends and the label.
 */
public class HorizontalProgressBar extends View {

    /**
     * This padding is in px, converted from dp.
     */
    private int textPadding;
    private int bgColor;
    private int pbColor;
    private int max;
    private int progress;
    private String textContent;
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public HorizontalProgressBar(Context context) {
        this(context, null);
    }

    public HorizontalProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textPadding = Utility.dpToPx(context, 6.0F);
        bgColor = Color.parseColor("#EEEEEE");
        pbColor = Color.parseColor("#5DC6CF");
        max = 100;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, AttrIds.StyleableAttrs.HorizontalProgressBar);
            textPadding = a.getDimensionPixelSize(AttrIds.StyleableAttrs.HorizontalProgressBar_padding, textPadding);
            bgColor = a.getColor(AttrIds.StyleableAttrs.HorizontalProgressBar_bg_color, bgColor);
            pbColor = a.getColor(AttrIds.StyleableAttrs.HorizontalProgressBar_pb_color, pbColor);
            max = a.getInteger(AttrIds.StyleableAttrs.HorizontalProgressBar_max_value, max);
            // Progress starts at 0 when the attribute is missing.
            progress = a.getInteger(AttrIds.StyleableAttrs.HorizontalProgressBar_progress_value, 0);
            a.recycle();
        }
        textPaint.setTextSize(Utility.dpToPx(context, 12.0F));
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public void setTextContent(String text) {
        this.textContent = text;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width comes from the parent's spec; only the height has a wanted size of its own.
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int wanted = Utility.dpToPx(getContext(), 22.0F) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, resolveSize(wanted, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        // A radius of half the height makes both ends full semicircles.
        float radius = (bottom - top) / 2f;

        barPaint.setColor(bgColor);
        rect.set(left, top, right, bottom);
        canvas.drawRoundRect(rect, radius, radius, barPaint);

        // The ratio is clamped to 0..1, and a max of 0 or less gives no fill. With max 100,
        // progress 30 and a 200 px track, progressRight is 60 px from the left.
        float ratio = max > 0 ? Math.max(0, Math.min(1, progress / (float) max)) : 0;
        float progressRight = left + (right - left) * ratio;
        if (ratio > 0) {
            barPaint.setColor(pbColor);
            // Tiny progress still draws a whole pill: with a 22 px height the fill is at least 22
            // px wide. progressRight keeps the true end for placing the label.
            rect.set(left, top, Math.max(progressRight, left + radius * 2), bottom);
            canvas.drawRoundRect(rect, radius, radius, barPaint);
        }

        if (!TextUtils.isEmpty(textContent)) {
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            // The ascent is negative, so this centres the glyphs on the bar: with ascent -12 and
            // descent 3, the baseline is 4.5 px below the middle.
            float baseline = (top + bottom) / 2f - (fm.ascent + fm.descent) / 2f;
            float textWidth = textPaint.measureText(textContent);
            float x;
            // The label needs its width plus padding on both sides inside the fill. With padding
            // 6, a 40 px label fits a 60 px fill (52 ≤ 60). With a 40 px fill it goes outside at
            // 40 + 6 = 46, kept at least one padding short of the right end.
            if (textWidth + textPadding * 2 <= progressRight - left) {
                textPaint.setColor(Color.WHITE);
                x = left + textPadding;
            } else {
                textPaint.setColor(darker(pbColor));
                x = Math.min(progressRight + textPadding, right - textWidth - textPadding);
            }
            canvas.drawText(textContent, x, baseline, textPaint);
        }
    }

    /** The progress colour darkened, so the label stays readable on the light track. */
    private static int darker(int color) {
        // Each channel is scaled to 7/10 with integer division, so 93 becomes 65; the result is
        // always opaque.
        return Color.rgb(Color.red(color) * 7 / 10, Color.green(color) * 7 / 10, Color.blue(color) * 7 / 10);
    }
}
