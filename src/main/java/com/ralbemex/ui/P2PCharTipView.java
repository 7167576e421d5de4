package com.ralbemex.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.ralbemex.chazhengxin.R;
import com.ralbemex.util.Utility;

/**
 * Legend of the two-product charts: a colour mark and the name of each product, in the colours
 * the run chart and the comparison bars draw them with. A missing second name leaves only the
 * first entry.
 */
public class P2PCharTipView extends View {

    /** Colour resources of the first and the second product in every comparison chart. */
    public static final int FIRST_COLOR_RES = R.color.common_orange;
    public static final int SECOND_COLOR_RES = R.color.common_blue;

    private String firstName;
    private String secondName;
    private final int firstColor;
    private final int secondColor;
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int markSize;
    private final int gap;

    public P2PCharTipView(Context context) {
        this(context, null);
    }

    public P2PCharTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        firstColor = context.getResources().getColor(FIRST_COLOR_RES);
        secondColor = context.getResources().getColor(SECOND_COLOR_RES);
        markSize = Utility.dpToPx(context, 10.0F);
        gap = Utility.dpToPx(context, 6.0F);
        textPaint.setTextSize(Utility.dpToPx(context, 12.0F));
        textPaint.setColor(Color.parseColor("#666666"));
    }

    public void setProductNames(String firstName, String secondName) {
        this.firstName = firstName;
        this.secondName = secondName;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Paint.FontMetricsInt fm = textPaint.getFontMetricsInt();
        int contentHeight = Math.max(markSize, fm.descent - fm.ascent);
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        setMeasuredDimension(width, resolveSize(contentHeight + getPaddingTop() + getPaddingBottom() + gap, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float x = getPaddingLeft() + gap;
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        if (!TextUtils.isEmpty(firstName)) {
            x = drawEntry(canvas, x, centerY, firstColor, firstName) + gap * 3;
        }
        if (!TextUtils.isEmpty(secondName)) {
            drawEntry(canvas, x, centerY, secondColor, secondName);
        }
    }

    /** Draws one mark and name from x; returns where the name ends. */
    private float drawEntry(Canvas canvas, float x, float centerY, int color, String name) {
        markPaint.setColor(color);
        canvas.drawRect(x, centerY - markSize / 2f, x + markSize, centerY + markSize / 2f, markPaint);
        x += markSize + gap;
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        canvas.drawText(name, x, centerY - (fm.ascent + fm.descent) / 2f, textPaint);
        return x + textPaint.measureText(name);
    }
}
