/*
 * Draws a line chart of labelled values with a filled area beneath it, horizontal grid lines with
 * y-axis labels, month labels on the x axis and a value bubble over the selected point, and
 * animates growth of the last value. setData rebuilds the y labels in updateYLabels and requests a
 * layout, so onMeasure runs computeLayout to place the origin and the x ticks. onDraw then runs
 * computePoints on every frame to map values to pixels. updateData keeps the existing layout and
 * lets startValueAnimation move the last entry toward its new value, redrawing each frame. A tap
 * released over a point's column selects that point for the bubble.
 */
package com.ralbemex.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.ralbemex.chazhengxin.R;
import com.ralbemex.credit.AttrIds;
import com.ralbemex.data.LineChartData;
import com.ralbemex.util.Utility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class LineChartView extends View {

    /**
     * Length of the last-value animation in milliseconds, passed to the animator's setDuration.
     */
    private final int animationDuration = 2000;
    private Paint linePaint;        //画折线的画笔
    private Paint dotFillPaint;         //圆点填充
    private Paint fillPaint;        //填充折线包裹的颜色
    private Path linePath;          //折线路径
    private Path fillPath;          //包裹路径
    private Paint axisPaint;        //x轴及刻度线的画笔
    private Path axisPath;          //x轴的路径
    private Path bubblePath;        //气泡的路径
    private Paint bubblePaint;      //气泡的画笔
    private Paint labelPaint;           //x轴和y轴的字体画笔
    private Paint bubbleTextPaint;
    private List<LineChartData> data;
    private List<Integer> yLabels;      //y轴上的刻度
    private List<Point> xPoints;        //x轴上的点
    private List<Point> gridPoints;         //y轴上的刻度点
    private List<Point> dataPoints;         //数据点
    private final int markerRadius = 4;     //标记点的覆盖半径
    private final int tickSpacing = 10;         //画折线的固定值间距
    private final int sidePadding = 24;     //view距离左右边框的距离
    private final int axisGap = 12;     //x轴末端留白
    private final int bottomPadding = 15;       //底部边距
    private final int labelPadding = 5;         //y轴上的刻度右边距
    private final int markerPadding = 5;        //标记点上下左右内填充
    private final int labelTextSize = 11;
    private final int dotRadius = 2;        //折线数据点大小
    private final float axisStrokeWidth = 0.8f;
    private final float lineStrokeWidth = 1.0f;
    private Point origin;       //原点坐标点
    private Point endPoint;     //x轴终点坐标点
    private Rect textBounds;    //文字边界
    private int yStep;      //y轴上相邻刻度的数值间隔
    /**
     * Besides spacing the ticks, this is the width of each point's tap zone in selectPointAt, half
     * on each side of the point.
     */
    private int xStep;      //x轴上两个刻度点的横坐标间距
    private int bubbleWidth;        //气泡宽度
    private final int bubbleWidthDp = 30;       //气泡宽度
    private final int bubbleHeightDp = 25;      //气泡高度
    private final int arrowSizeDp = 5;      //气泡箭头的大小
    /**
     * Labels used when every value is zero, as with the six zero entries created at construction.
     */
    private final Integer[] defaultYLabels = {350, 500, 650, 800};
    private int bubbleHeight;       //气泡高度
    private int arrowSize;      //气泡箭头的大小
    /**
     * -1 means nothing is selected. updateYLabels sets it to the last index whenever a non-zero
     * value exists, and taps can change it.
     */
    private int selectedIndex = -1;     //当前选中第几个点
    /**
     * updateData sets this to the new last value minus the old one, truncated to int.
     * collectNonZero subtracts it to recover the value before the animation, and the animator
     * clears it to 0 when the animation ends.
     */
    private int pendingDelta;       //准备增长的值

    public LineChartView(Context context) {
        this(context, null);
    }

    public LineChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LineChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    /**
     * Builds every paint and path once, then seeds six zero-valued month entries so the axes and
     * default labels can be drawn before any data arrives. Attribute indices 0 to 3 of the
     * styleable array supply the line, fill, axis and label colors. Without attributes, those
     * paints and the bubble paint keep Paint's default color.
     */
    private void init(AttributeSet attrs) {
        data = new ArrayList<>();
        yLabels = new ArrayList<>();
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(Utility.dpToPx(getContext(), lineStrokeWidth));

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        dotFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dotFillPaint.setStyle(Paint.Style.FILL);
        dotFillPaint.setColor(getResources().getColor(R.color.white));

        linePath = new Path();
        bubblePath = new Path();

        axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        axisPaint.setStyle(Paint.Style.STROKE);
        axisPaint.setStrokeWidth(Utility.dpToPx(getContext(), axisStrokeWidth));

        bubblePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bubblePaint.setStyle(Paint.Style.FILL);
        fillPath = new Path();
        axisPath = new Path();

        labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        labelPaint.setTextSize(Utility.dpToPx(getContext(), labelTextSize));
        bubbleTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bubbleTextPaint.setTextSize(Utility.dpToPx(getContext(), labelTextSize));
        bubbleTextPaint.setColor(getResources().getColor(R.color.white));

        xPoints = new ArrayList<>();
        gridPoints = new ArrayList<>();
        dataPoints = new ArrayList<>();

        bubbleWidth = Utility.dpToPx(getContext(), bubbleWidthDp);
        bubbleHeight = Utility.dpToPx(getContext(), bubbleHeightDp);
        arrowSize = Utility.dpToPx(getContext(), arrowSizeDp);
        origin = new Point();
        textBounds = new Rect();

        // This must run before updateYLabels so there are six values to sort. Because they are all
        // zero, they yield the default labels.
        initMonths();
        updateYLabels(false);

        if (attrs != null) {
            TypedArray ta = getContext().obtainStyledAttributes(attrs, AttrIds.StyleableAttrs.LineChartView);
            int lineColor = ta.getColor(0, getResources().getColor(R.color.import_theme_color));
            int axisColor = ta.getColor(2, getResources().getColor(R.color.read_color));
            int fillColor = ta.getColor(1, getResources().getColor(R.color.xyb_linechart_cover_color));
            int labelColor = ta.getColor(3, getResources().getColor(R.color.read_color));
            linePaint.setColor(lineColor);
            fillPaint.setColor(fillColor);
            bubblePaint.setColor(lineColor);
            axisPaint.setColor(axisColor);
            labelPaint.setColor(labelColor);
            ta.recycle();
        }
    }

    /**
     * Null is ignored, but an empty list is accepted and clears the data. Resetting selectedIndex
     * before updateYLabels means the bubble only reappears if some value is non-zero.
     * requestLayout is what makes computeLayout re-space the x ticks for the new entry count.
     */
    public void setData(List<LineChartData> dataList) {
        if (dataList != null) {
            data.clear();
            data.addAll(dataList);
            selectedIndex = -1;
            updateYLabels(false);
            requestLayout();
            invalidate();
        }
    }

    /**
     * Nothing happens unless the last value differs. With an equal entry count, only the last
     * entry changes and the other new entries are not copied. For example, old 600 and new 650
     * give pendingDelta 50: the last value is briefly set to 650 so the labels span the target,
     * then reset to 600, and the animation walks it up to 650. With a different count, the list is
     * replaced through setData.
     */
    public void updateData(List<LineChartData> newData) {
        if (newData != null) {
            if (newData.size() < 1)
                return;
            if (newData.get(newData.size() - 1).getValue() != data.get(data.size() - 1).getValue()) {
                if (newData.size() == data.size()) {
                    pendingDelta = (int) (newData.get(newData.size() - 1).getValue() - data.get(data.size() - 1).getValue());
                    data.get(data.size() - 1).setValue(newData.get(newData.size() - 1).getValue());
                    // Passing true makes collectNonZero also insert the pre-animation value, so
                    // both ends of the animation fit the new label scale.
                    updateYLabels(true);
                    //减回去显示标记点
                    data.get(data.size() - 1).setValue(newData.get(newData.size() - 1).getValue() - pendingDelta);
                    selectedIndex = data.size() - 1;
                    invalidate();
                    //后有动画显示，做显隐不过于生硬
                    startValueAnimation();
                } else {
                    setData(newData);
                }
            }
        }
    }

    /**
     * Animates the last entry linearly from its current value to that value plus pendingDelta over
     * animationDuration ms. Each frame writes the value back into the data and posts a redraw, so
     * computePoints moves the point, line, fill and bubble text together.
     */
    private void startValueAnimation() {
        float originValue = data.get(data.size() - 1).getValue();
        com.nineoldandroids.animation.ValueAnimator valueAnimator = com.nineoldandroids.animation.ValueAnimator.ofFloat(originValue, originValue + pendingDelta);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.addUpdateListener(new com.nineoldandroids.animation.ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(com.nineoldandroids.animation.ValueAnimator animation) {
                LineChartData d = data.get(data.size() - 1);
                d.setValue((Float) animation.getAnimatedValue());
                postInvalidate();
            }
        });
        valueAnimator.addListener(new com.nineoldandroids.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(com.nineoldandroids.animation.Animator animator) {
                super.onAnimationEnd(animator);
                // Once this is cleared, later label recomputation no longer subtracts a delta from
                // the last value.
                pendingDelta = 0;
            }
        });
        valueAnimator.setDuration(animationDuration).start();
    }

    private void initMonths() {
        // Calendar.MONTH is zero-based, so adding 1 gives 1 to 12.
        int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
        int months[] = new int[6];
        months[0] = month;
        // Walks back five months, wrapping from 1 to 12, and the next loop reverses the array so
        // the oldest month comes first. In March this gives 10, 11, 12, 1, 2, 3, each labelled
        // with 月 and the value 0.
        for (int i = 1; i < 6; i++) {
            months[i] = months[i - 1] == 1 ? 12 : months[i - 1] - 1;
        }
        for (int i = 0; i < months.length / 2; i++) {
            int temp = months[i];
            months[i] = months[months.length - i - 1];
            months[months.length - i - 1] = temp;
        }
        for (int i = 0; i < 6; i++) {
            data.add(new LineChartData(months[i] + "月", 0));
        }
    }

    /**
     * 更新y轴上的刻度，为保持绘图的美观对原刻度做了处理
     * <p/>
     * 四个刻度，间隔为(max-min)/3向上取整到10的倍数
     */
    private void updateYLabels(boolean isCalculate) {
        // With fewer than two entries, yLabels keeps its previous contents. computePoints and
        // computeLayout read its first and last elements, so it must not end up empty.
        if (data != null && data.size() >= 1) {
            float[] sorted = sortedValues();
            if (sorted == null || sorted.length < 2) {
                return;
            }
            yLabels.clear();
            List<Float> values;
            values = collectNonZero(sorted, isCalculate);

            // Any non-zero value selects the last point, so the bubble shows the latest value.
            if (values.size() > 0)
                selectedIndex = data.size() - 1;
            //全部是0
            if (values.size() == 0) {
                yLabels.addAll(Arrays.asList(defaultYLabels));
            }
            //只有一个values
            else if (values.size() == 1) {
                // A single value v gives four labels 10 apart, with floor(v/10)*10 as the second:
                // 637 gives 620, 630, 640, 650.
                int min = (int) Math.floor(values.get(0) / 10.f) * 10;
                for (int i = 1; i < 5; i++) {
                    yLabels.add(min - (2 - i) * 10);
                }
            }
            //有两个及以上values
            else if (values.size() >= 2) {
                // The /10.f*10 cancels out, so this is (ceil(max) - floor(min)) / 3 truncated. It
                // is only used in the branch for a spread wider than 10.
                int interval = (int) ((Math.ceil(values.get(values.size() - 1) / 10.f * 10) - Math.floor(values.get(0) / 10.f * 10)) / 3.0);
                if (values.get(values.size() - 1) - values.get(0) <= 10) {
                    //values里最小值的y轴坐标
                    int min = (int) Math.floor(values.get(0) / 10.f) * 10;
                    for (int i = 1; i < 5; i++) {
                        yLabels.add(min - (2 - i) * 10);
                    }
                } else {
                    // The interval is raised to at least 10 or rounded up to a multiple of 10, and
                    // the labels start at the smallest value floored to 10. For example, values
                    // 612 and 705 give (705-612)/3 = 31, which rounds to 40, giving labels 610,
                    // 650, 690, 730.
                    if (interval < 10)
                        interval = 10;
                    else
                        interval = (int) (Math.ceil(interval / 10.f) * 10);
                    yStep = interval;
                    int startLabel = (int) (Math.floor(values.get(0) / 10.f) * 10);
                    yLabels.add(startLabel);
                    for (int i = 1; i < 4; i++)
                        yLabels.add(startLabel + i * interval);
                }
            }
        }
    }

    /**
     * 得到所有非零点
     *
     * @param values            有序的values
     * @param isCalculateSingle 是否计算单点
     */
    private List<Float> collectNonZero(float[] values, boolean isCalculateSingle) {
        // Drops zeros while keeping the ascending order of the input, so a zero never sets the
        // lowest label. In single mode, the pre-animation last value (current last minus
        // pendingDelta) is inserted before the first larger entry, or appended if none is larger.
        // It is added even when it is zero, and the current last value stays in the list as well.
        List<Float> nonZero = new ArrayList<>();
        if (values != null) {
            for (float value : values) {
                if (value != 0)
                    nonZero.add(value);
            }
            if (isCalculateSingle) {
                //需要计算单点，即最后一个点动画前的值
                float preSingle = data.get(data.size() - 1).getValue() - pendingDelta;
                boolean isPreAdded = false;
                for (int i = 0; i < nonZero.size(); i++) {
                    if (preSingle < nonZero.get(i)) {
                        nonZero.add(i, preSingle);
                        isPreAdded = true;
                        break;
                    }
                }
                if (!isPreAdded)
                    nonZero.add(preSingle);
            }
        }
        return nonZero;
    }

    /**
     * 取出有序的values
     */
    private float[] sortedValues() {
        // Copies every entry's value and bubble-sorts the copy ascending, so the order of data is
        // untouched. Zeros stay in the result.
        float sorted[] = new float[data.size()];
        for (int i = 0; i < data.size(); i++) {
            sorted[i] = data.get(i).getValue();
        }
        for (int i = 0; i < sorted.length - 1; i++) {
            for (int j = 0; j < sorted.length - i - 1; j++) {
                if (sorted[j] > sorted[j + 1]) {
                    float temp = sorted[j + 1];
                    sorted[j + 1] = sorted[j];
                    sorted[j] = temp;
                }
            }
        }
        return sorted;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Origin and tick positions are recomputed only on measure, which setData requests.
        // updateData only invalidates.
        computeLayout();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Points are recomputed on every frame so animated changes to the last value appear
        // without a new layout.
        computePoints();
        if (data.size() >= 1) {
            canvas.drawPath(axisPath, axisPaint);
            Paint.FontMetricsInt fm = labelPaint.getFontMetricsInt();
            //画x轴标签
            for (int i = 0; i < xPoints.size(); i++) {
                Point xPoint = xPoints.get(i);
                String xLabel = data.get(i).getKey();
                labelPaint.getTextBounds(xLabel, 0, xLabel.length(), textBounds);
                //textY 为绘制baseline时的y坐标
                int textY = xPoint.y + Utility.dpToPx(getContext(), labelPadding) * 2 + textBounds.height() / 2 - (fm.bottom - fm.top) / 2 - fm.top;
                canvas.drawText(xLabel, xPoint.x - textBounds.width() / 2, textY, labelPaint);
            }
            //画刻度线及刻度
            for (int i = 0; i < gridPoints.size(); i++) {
                Point point = gridPoints.get(i);
                //先画线
                canvas.drawLine(origin.x, point.y, endPoint.x, point.y, axisPaint);

                // Each grid line is labelled from yLabels at the same index; computePoints builds
                // exactly one grid point per label.
                String label = "" + String.valueOf(yLabels.get(i));
                labelPaint.getTextBounds(label, 0, label.length(), textBounds);
                // The baseline centers the font box on the grid line, and the text is
                // right-aligned 2*labelPadding left of the origin.
                int textY = point.y - (fm.bottom - fm.top) / 2 - fm.top;
                //再画y轴上的刻度
                canvas.drawText(label, point.x - textBounds.width() - Utility.dpToPx(getContext(), labelPadding) * 2, textY, labelPaint);
            }
            //画线和覆盖颜色
            canvas.drawPath(linePath, linePaint);
            // The fill is painted after the line, so it lies on top of it.
            canvas.drawPath(fillPath, fillPaint);

            //画覆盖点
            for (int i = 0; i < dataPoints.size(); i++) {
                // dotFillPaint is shared, so its color is set on every iteration: the selected dot
                // is filled with the line color and the rest are white. Each dot also gets a ring
                // in the line paint whose radius adds half the stroke width.
                if (selectedIndex >= 0 && i == selectedIndex)
                    dotFillPaint.setColor(linePaint.getColor());
                else
                    dotFillPaint.setColor(getResources().getColor(R.color.white));

                canvas.drawCircle(dataPoints.get(i).x, dataPoints.get(i).y,
                        Utility.dpToPx(getContext(), dotRadius), dotFillPaint);
                canvas.drawCircle(dataPoints.get(i).x, dataPoints.get(i).y,
                        Utility.dpToPx(getContext(), dotRadius) + Utility.dpToPx(getContext(), lineStrokeWidth) / 2, linePaint);
            }

            //画气泡
            if (selectedIndex >= 0) {
                Point lastPoint = dataPoints.get(selectedIndex);
                drawBubble(lastPoint, canvas);
            }
        }
    }

    // 画气泡
    private void drawBubble(Point bubblePoint, Canvas canvas) {
        bubblePath.reset();
        int markerDp = Utility.dpToPx(getContext(), 5);
        bubblePath.moveTo(bubblePoint.x, bubblePoint.y - markerDp);
        bubblePath.lineTo(bubblePoint.x - arrowSize, bubblePoint.y - markerDp - arrowSize);
        bubblePath.lineTo(bubblePoint.x - bubbleWidth / 2, bubblePoint.y - markerDp - arrowSize);
        bubblePath.lineTo(bubblePoint.x - bubbleWidth / 2, bubblePoint.y - markerDp - bubbleHeight);
        bubblePath.lineTo(bubblePoint.x + bubbleWidth / 2, bubblePoint.y - markerDp - bubbleHeight);
        bubblePath.lineTo(bubblePoint.x + bubbleWidth / 2, bubblePoint.y - markerDp - arrowSize);
        bubblePath.lineTo(bubblePoint.x + arrowSize, bubblePoint.y - markerDp - arrowSize);
        bubblePath.close();
        canvas.drawPath(bubblePath, bubblePaint);

        String bubbleText = "" + (int) (data.get(selectedIndex).getValue());
        final Rect bounds = new Rect();
        bubbleTextPaint.getTextBounds(bubbleText, 0, bubbleText.length(), bounds);
        int textY = bubblePoint.y - markerDp - (bubbleHeight - arrowSize) / 2;
        canvas.drawText(bubbleText, bubblePoint.x - bounds.width() / 2, textY, bubbleTextPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                handleTap(event);
                break;
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            default:
                break;
        }
        return true;
    }

    /*
     * 判断点击的是哪个点
     */
    private void handleTap(MotionEvent event) {
        // Redraws only when a point was hit; a miss keeps the current selection.
        boolean isValid = selectPointAt(event.getX(), event.getY());
        if (isValid) {
            invalidate();
        }
    }

    /**
     * 判断点击了哪个点
     *
     * @return return true for valid touch
     */
    private boolean selectPointAt(float x, float y) {
        // A tap counts for point i when its x lies strictly within xStep/2 of the point and its y
        // is above the x axis, and the first match in index order wins. With xStep 112, a tap at x
        // 250 selects a point at x 200 but not one at x 310.
        if (dataPoints != null) {
            for (int i = 0; i < dataPoints.size(); i++) {
                Point point = dataPoints.get(i);
                if (x < point.x + xStep / 2 && x > point.x - xStep / 2 && y < origin.y) {
                    selectedIndex = i;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 计算y轴网格点坐标（对应y轴刻度值）和数据点坐标，并生成折线及包裹路径
     */
    private void computePoints() {
        // Splits the height above the axis into yLabels.size()+1 equal spans and puts grid lines
        // at spans 1 to n, so the lowest label sits one span above the axis. With origin.y 500 and
        // four labels, the lines are at 400, 300, 200, 100.
        final int SPAN_COUNT = yLabels.size() + 1;
        int spanHeight = origin.y / SPAN_COUNT;
        gridPoints.clear();
        for (int i = 0; i < yLabels.size(); i++) {
            Point point = new Point(origin.x, origin.y - (i + 1) * spanHeight);
            gridPoints.add(point);
        }
        dataPoints.clear();

        int originY = yLabels.get(0);
        int originPY = gridPoints.get(0).y;
        int yPSpan = originPY - (gridPoints.get(gridPoints.size() - 1).y);
        int ySpan = (yLabels.get(yLabels.size() - 1) - originY);
        for (int i = 0; i < data.size(); i++) {
            float dottedY = data.get(i).getValue();
            if (dottedY <= 0) {
                // Indexes xPoints by data position, relying on computeLayout having made one tick
                // per entry.
                dataPoints.add(new Point(xPoints.get(i).x, xPoints.get(i).y));
                continue;
            }
            float ratio = (dottedY - originY) / ySpan;
            int dotY;
            if (ratio > 0.0f) {
                dotY = (int) (originPY - (ratio * yPSpan));
            } else {
                dotY = originPY;
            }
            dataPoints.add(new Point(xPoints.get(i).x, dotY));
        }
        linePath.reset();
        if (dataPoints.size() > 0) {
            linePath.moveTo(dataPoints.get(0).x, dataPoints.get(0).y);
            for (int i = 1; i < dataPoints.size(); i++) {
                linePath.lineTo(dataPoints.get(i).x, dataPoints.get(i).y);
            }
        }

        // Forms a closed polygon from the origin through every point, down to the axis under the
        // last point and back, which is the area the fill paint covers.
        fillPath.reset();
        fillPath.moveTo(origin.x, origin.y);
        for (int i = 0; i < dataPoints.size(); i++) {
            fillPath.lineTo(dataPoints.get(i).x, dataPoints.get(i).y);
            if (i == dataPoints.size() - 1) {
                fillPath.lineTo(dataPoints.get(i).x, origin.y);
            }
        }
        fillPath.close();
    }

    /**
     * 计算布局，确定原点、x轴及x轴刻度位置
     */
    private void computeLayout() {
        // Runs from onMeasure, after the measured sizes are known. The left margin fits the text
        // of the last, largest y label plus 2*labelPadding and sidePadding. The bottom margin fits
        // two bottomPaddings and one line of label height for the x labels. The x axis ends
        // sidePadding from the right edge.
        Rect tempRect = new Rect();
        String labelMax = "" + String.valueOf(yLabels.get(yLabels.size() - 1));
        labelPaint.getTextBounds(labelMax, 0, labelMax.length(), tempRect);
        //原点x为最大刻度文字宽度加边距
        origin.x = tempRect.width() + Utility.dpToPx(getContext(), labelPadding) * 2 + Utility.dpToPx(getContext(), sidePadding);
        //距离底部留出两倍bottomPadding及文字高度
        origin.y = (int) (getMeasuredHeight() - Utility.dpToPx(getContext(), bottomPadding) * 2 - (labelPaint.descent() - labelPaint.ascent()));

        axisPath.reset();
        endPoint = new Point(getMeasuredWidth() - Utility.dpToPx(getContext(), sidePadding), origin.y);
        axisPath.moveTo(origin.x, origin.y);
        axisPath.lineTo(endPoint.x, endPoint.y);
        // axisGap is left blank past the last tick. Integer division; a single entry sits at the
        // origin.
        int tickDistance = (endPoint.x - origin.x - Utility.dpToPx(getContext(), axisGap)) / Math.max(1, data.size() - 1);
        xStep = tickDistance;
        xPoints.clear();
        for (int i = 0; i < data.size(); i++) {
            xPoints.add(new Point(origin.x + tickDistance * i, origin.y));
        }
    }

}
