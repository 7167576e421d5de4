/*
 * Draws a ring-shaped percentage gauge: a full background circle, a progress arc over it and the
 * value as centred text. The constructor reads colours and sizes from styleable attributes, with
 * resource defaults, and builds the paints. onMeasure fits the arc's square bounds to the padded
 * area. setPercent starts a one-second ValueAnimator that steps the percent field from 0 to the
 * target and redraws on each frame, and onDraw turns the current percent into a sweep.
 */
package com.ralbemex.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.ralbemex.chazhengxin.R;
import com.ralbemex.credit.AttrIds;
import com.ralbemex.util.Utility;

public class CirclePercentView extends View {

    private Paint progressPaint, textPaint;
    private int progressColor;//进度颜色
    private int backgroundColor;//背景颜色

    private int textColor;//文字颜色
    private int strokeWidth;//进度条的宽度
    private int textSize;//文字的大小
    private int startAngle;//进度开始角度
    private int maxValue;//最大数值
    private int percent;//当前进度值
    //画圆弧的矩形
    private RectF arcBounds;
    //文字边界矩形
    private Rect textBounds;
    private Paint.FontMetricsInt fontMetrics;


    public CirclePercentView(Context context) {
        this(context, null);
    }

    public CirclePercentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CirclePercentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(attrs);
    }

    private void initAttrs(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, AttrIds.StyleableAttrs.CirclePercentView);
            progressColor = typedArray.getColor(2, getResources().getColor(R.color.import_theme_color));
            backgroundColor = typedArray.getColor(3, getResources().getColor(R.color.divider_color));
            textColor = typedArray.getColor(4, getResources().getColor(R.color.import_theme_color));
            // The attribute indices are 0 stroke width, 1 text size, 2..4 colours, 5 max value and
            // 6 start angle; dimension reads are used even for the angle and the max value.
            strokeWidth = typedArray.getDimensionPixelSize(0, 1);
            textSize = typedArray.getDimensionPixelSize(1, Utility.dpToPx(getContext(), 8.0F));
            // A default of -90 starts the arc at the top. In the branch without attributes
            // startAngle stays 0, which is the 3 o'clock position.
            startAngle = typedArray.getDimensionPixelSize(6, -90);
            maxValue = typedArray.getDimensionPixelSize(5, 100);
            typedArray.recycle();
        } else {
            progressColor = getResources().getColor(R.color.import_theme_color);
            backgroundColor = getResources().getColor(R.color.divider_color);
            textColor = getResources().getColor(R.color.import_theme_color);
            strokeWidth = 1;
            textSize = Utility.dpToPx(getContext(), 8.0F);
            maxValue = 100;
        }

        //画笔
        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // One paint draws both the background and the progress arcs; onDraw switches its colour
        // between the two calls.
        progressPaint.setColor(progressColor);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(textColor);
        textPaint.setStyle(Paint.Style.STROKE);
        textPaint.setTextSize(textSize);
        //弧
        arcBounds = new RectF();
        //文字
        textBounds = new Rect();
        fontMetrics = textPaint.getFontMetricsInt();
    }


    /**
     * 设置百分比
     *
     * @param percent
     */
    public void setPercent(int percent) {
        // Wraps the value into 0..maxValue. With a max of 100, an input of 100 stays 100, 101
        // becomes 0 and 150 becomes 49, while a negative input stays negative.
        int finalPercent = percent % (maxValue + 1);
        setAnimtion(finalPercent);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Example with no padding, a 100x80 view and a stroke of 4: outerSize is 80 and innerSize
        // is 76, the centre is (50,40) and the half size is 38, so the bounds are (12,2,88,78).
        // Subtracting the stroke keeps the centred stroke inside the square.
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        int outerSize = Math.min(width - getPaddingLeft() - getPaddingRight(), height - getPaddingTop() - getPaddingBottom());
        int innerSize = outerSize - strokeWidth;
        int leftOffset = (int) (getPaddingLeft() + (width - getPaddingLeft() - getPaddingRight()) / 2f);
        int topOffset = (int) (getPaddingTop() + (height - getPaddingTop() - getPaddingBottom()) / 2f);
        int leftMargin = (int) (innerSize / 2f);

        arcBounds.set(leftOffset - leftMargin, topOffset - leftMargin, leftOffset + leftMargin, topOffset + leftMargin);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // For example, 25 out of 100 gives a sweep of 90 degrees, drawn clockwise from startAngle.
        int sweepAngle = (int) ((percent / (float) maxValue) * 360);
        //背景
        progressPaint.setColor(backgroundColor);
        canvas.drawArc(arcBounds, startAngle, 360, false, progressPaint);
        //进度
        progressPaint.setColor(progressColor);
        canvas.drawArc(arcBounds, startAngle, sweepAngle, false, progressPaint);
        //百分比文字
        String text = percent + "%";
        textPaint.getTextBounds(text, 0, text.length(), textBounds);
        // Subtracting half the line height and then fontMetrics.top puts the middle of the text's
        // top-to-bottom box on the ring's centre line.
        float baseline = arcBounds.centerY() - (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.top;//文字垂直居中的基线
        // Uses the measured width of the text to centre it horizontally on the ring.
        canvas.drawText(text, arcBounds.centerX() - textBounds.width() / 2f, baseline, textPaint);
    }

    /**
     * Each call animates from 0 rather than from the current value, over 1000 ms with the default
     * interpolator, and every frame writes percent and redraws.
     */
    private void setAnimtion(int targetPercent) {
        ValueAnimator animator = ValueAnimator.ofInt(0, targetPercent);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                percent = (Integer) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.setDuration(1000);
        animator.start();
    }
}
