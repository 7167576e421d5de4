/*
 * Draws a ring showing the share of a total amount still available: a full background circle, a
 * progress arc running clockwise from the bottom, and centred text. The text is a fixed label
 * above the amount, split into an integer part and a two-digit decimal part. setAmount validates
 * its input, converts the share to whole degrees and splits the formatted amount, then either
 * animates currentSweep from zero or sets it directly. onMeasure keeps the view square, and
 * onSizeChanged derives arcRect from that width before onDraw uses it.
 */
package com.ralbemex.ui;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.ralbemex.chazhengxin.R;
import com.ralbemex.credit.AttrIds;
import com.ralbemex.util.Utility;

public class LimitPieProView extends View {
    // 属性
    private int progressColor; // 当前进度的画笔颜色
    private int backgroundColor; // 已覆盖背景画笔颜色
    private int labelColor; // 提示文本颜色
    private int valueColor; // 值的颜色
    private float strokeWidth; // 画笔宽度
    private float labelOffset; // 提示文本偏移距离
    // 用到的变量
    private int viewSize; // 宽高，总共显示
    private RectF arcRect; // 圆弧的外围矩形
    private String remainingLabel; // 提示文本
    private String integerPart = "00"; // 数值整数
    private String decimalPart = "00"; // 数值的小数点后两位
    // 用到的Paint
    private Paint progressPaint;
    private Paint backgroundPaint;
    private TextPaint labelPaint;
    private TextPaint valuePaint;
    private TextPaint unitPaint;
    // 动画变量
    private int currentSweep;
    private int targetSweep;


    public LimitPieProView(Context context) {
        this(context, null);
    }


    public LimitPieProView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public LimitPieProView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        Resources r = context.getResources();
        // Values are read by position in the styleable array. Dimension defaults are raw pixels,
        // not dp.
        TypedArray a = context.obtainStyledAttributes(attrs, AttrIds.StyleableAttrs.LimitPieProViewStyle,
                defStyle, 0);
        backgroundColor = a.getColor(0, r.getColor(R.color.gray));
        progressColor = a.getColor(1, r.getColor(R.color.common_blue));
        valueColor = a.getColor(2, r.getColor(R.color.dark_black));
        labelColor = a.getColor(3, r.getColor(R.color.common_666666));
        float labelTextSize = a.getDimension(5, 12.0f);
        float valueTextSize = a.getDimension(6, 15.0f);
        float unitTextSize = a.getDimension(7, 9.0f);
        strokeWidth = a.getDimension(4, 4.0f);
        labelOffset = a.getDimension(8, 0.0f);
        a.recycle();

        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        labelPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        valuePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        unitPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

        backgroundPaint.setColor(backgroundColor);
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setStrokeWidth(strokeWidth);

        progressPaint.setColor(progressColor);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);

        labelPaint.setTextSize(labelTextSize);
        labelPaint.setColor(labelColor);

        valuePaint.setTextSize(valueTextSize);
        valuePaint.setColor(valueColor);

        unitPaint.setTextSize(unitTextSize);
        unitPaint.setColor(valueColor);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
        int width;
        int height;

        // EXACTLY uses the given size, AT_MOST caps it at 200 px, and UNSPECIFIED uses 200 px.
        if (MeasureSpec.EXACTLY == widthSpecMode) {
            width = widthSpecSize;
        } else if (MeasureSpec.AT_MOST == widthSpecMode) {
            width = Math.min(widthSpecSize, 200);
        } else {
            width = 200;
        }

        if (MeasureSpec.EXACTLY == heightSpecMode) {
            height = heightSpecSize;
        } else if (MeasureSpec.AT_MOST == heightSpecMode) {
            height = Math.min(heightSpecSize, 200);
        } else {
            height = 200;
        }
        // Both sides use the smaller size so the ring stays a circle. For example, EXACTLY 300
        // wide with an AT_MOST 500 height gives 200 x 200.
        setMeasuredDimension(Math.min(width, height), Math.min(width, height));

    }


    @Override
    protected void onSizeChanged(int newWidth, int newHeight, int oldWidth, int oldHeight) {
        // Only the width is used, since onMeasure made the two sides equal.
        viewSize = getWidth();
        // The rect is inset by half the stroke on each side because the stroke is centred on the
        // path; this keeps it inside the view.
        arcRect = new RectF(strokeWidth / 2, strokeWidth / 2, viewSize - strokeWidth / 2, viewSize
                - strokeWidth / 2);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // The label is reset to the same fixed text on every draw.
        remainingLabel = "剩余额度";

        // 90 degrees is the bottom of the circle in drawArc terms. The progress arc starts there
        // and runs clockwise over currentSweep degrees.
        canvas.drawArc(arcRect, 90, 360, false, backgroundPaint);
        canvas.drawArc(arcRect, 90, currentSweep, false, progressPaint);

        Paint.FontMetrics labelfontMetrics = labelPaint.getFontMetrics();
        // Line heights are descent minus ascent, rounded up.
        double labelheight = Math.ceil(labelfontMetrics.descent - labelfontMetrics.ascent);
        Paint.FontMetrics valuefontMetrics = valuePaint.getFontMetrics();
        double valueheight = Math.ceil(valuefontMetrics.descent - valuefontMetrics.ascent);
        Paint.FontMetrics unitfontMetrics = unitPaint.getFontMetrics();
        double unitheight = Math.ceil(unitfontMetrics.descent - unitfontMetrics.ascent);
        // Integer and decimal parts are measured with their own paints so the combined amount can
        // be centred as one string.
        float valueTotalW = valuePaint.measureText(integerPart) + unitPaint.measureText("." + decimalPart);

        // The label baseline sits half a label height above centre, nudged down by half the stroke
        // and up by labelOffset. The amount's baseline sits half a value height below centre.
        canvas.drawText(remainingLabel,viewSize / 2 - labelPaint.measureText(remainingLabel) / 2,(float)(viewSize / 2 - labelheight / 2)+strokeWidth/2-labelOffset,labelPaint);
        canvas.drawText(integerPart, viewSize / 2 - valueTotalW / 2,(float)(viewSize / 2 + valueheight / 2)+strokeWidth/2, valuePaint);
        // The decimal part starts where the integer part ends, on the same baseline but in the
        // smaller unit paint.
        canvas.drawText("." + decimalPart, viewSize / 2 - valueTotalW / 2 + valuePaint.measureText(integerPart),(float)(valueheight / 2 + viewSize / 2)+strokeWidth/2, unitPaint);
    }


    @TargetApi(11)
    private void startAnimation() {
        // Always animates from 0, whatever arc is currently shown. Values are ints, so each frame
        // is a whole degree.
        ValueAnimator va = ValueAnimator.ofInt(0, targetSweep);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                currentSweep = (Integer) animation.getAnimatedValue();
                invalidate();
            }
        });
        va.setDuration(1000);
        va.start();
    }

    /**
     * 进度描绘设置
     * @param totalAmount 总数
     * @param availableAmount 剩余可用
     * @param withAnim 是否采用动画
     */
    public void setAmount(float totalAmount,float availableAmount, boolean withAnim) {
        // Rejected input leaves the previous amount and arc untouched.
        if (availableAmount > totalAmount || totalAmount <= 0) {
            return;
        }
        // 计算目标进度
        targetSweep = (int) (availableAmount / totalAmount * 360F);
        if (availableAmount > 0 && targetSweep <= 7) {
            targetSweep = 7;
        }
        // Formatting is left to Utility, and an empty result falls back to "0.00".
        String margin = Utility.formatFloatTwoDecimals(availableAmount);
        if(TextUtils.isEmpty(margin)){
            margin = "0.00";
        }
        if (margin.contains(".")) {
            // The split is on a literal dot, escaped for the regex. The decimal part is cut to two
            // characters but never padded, so a shorter one is shown as is.
            String[] strings = margin.split("\\.");
            integerPart = strings[0];
            decimalPart = strings[1];
        } else {
            integerPart = margin;
            decimalPart = "00";
        }
        if (decimalPart.length() > 2) {
            decimalPart = decimalPart.substring(0, 2);
        }

        // 是否使用动画
        if (withAnim) {
            // withAnim false jumps straight to the target and redraws.
            startAnimation();
        } else {
            currentSweep = targetSweep;
            invalidate();
        }
    }
}
