/*
 * Draws the chart in onDraw from three lists that setChartData fills: trimmed date labels, and
 * each product's values as Floats, where null marks an entry that did not parse. onDraw finds the
 * value range over both series and fits the plot box inside the padding and the room for labels.
 * It then draws the grid with its values, the thinned date labels, and each series through
 * drawSeries. Entry i of every list sits at the same x, left plus step times i, so dates and
 * values line up by index.
 */
package com.ralbemex.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.ralbemex.util.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * Line chart of product profit history: dates along the x axis, four grid lines with values on
 * the y axis, and one line per product in the P2PCharTipView colours. Dates and values come as
 * comma-separated strings paired by index; a value that is not a number leaves a gap in its
 * line, and an empty second series draws only the first product.
 */
public class P2PRunChartView extends View {

    private static final int GRID_LINES = 4;

    private final List<String> dates = new ArrayList<String>();
    private final List<Float> firstValues = new ArrayList<Float>();
    private final List<Float> secondValues = new ArrayList<Float>();
    private final Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final int firstColor;
    private final int secondColor;
    /**
     * Gap in pixels between the labels and the plot box, and around the box's edges.
     */
    private final int space;

    public P2PRunChartView(Context context) {
        this(context, null);
    }

    public P2PRunChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        firstColor = context.getResources().getColor(P2PCharTipView.FIRST_COLOR_RES);
        secondColor = context.getResources().getColor(P2PCharTipView.SECOND_COLOR_RES);
        space = Utility.dpToPx(context, 8.0F);
        gridPaint.setColor(Color.parseColor("#E5E5E5"));
        gridPaint.setStrokeWidth(1);
        labelPaint.setColor(Color.parseColor("#999999"));
        labelPaint.setTextSize(Utility.dpToPx(context, 10.0F));
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(Utility.dpToPx(context, 1.5F));
    }

    /**
     * @param historyDate    comma-separated x labels
     * @param firstProfits   comma-separated values of the first product
     * @param secondProfits  comma-separated values of the second product, or empty
     */
    public void setChartData(String historyDate, String firstProfits, String secondProfits) {
        dates.clear();
        if (!TextUtils.isEmpty(historyDate)) {
            for (String date : historyDate.split(",")) {
                dates.add(date.trim());
            }
        }
        parseValues(firstProfits, firstValues);
        // A null or empty secondProfits leaves secondValues empty, so drawSeries draws nothing for
        // it.
        parseValues(secondProfits, secondValues);
        invalidate();
    }

    private static void parseValues(String text, List<Float> out) {
        out.clear();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        for (String part : text.split(",")) {
            Float value = null;
            try {
                value = Float.valueOf(part.trim());
            } catch (NumberFormatException e) {
                // not a number: a gap in the line
            }
            // The null is kept in the list so that later values keep their index and thus their x
            // position.
            out.add(value);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        setMeasuredDimension(width, resolveSize(Utility.dpToPx(getContext(), 200.0F), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The longest list sets the x spacing; a shorter list simply ends before the right edge.
        int count = Math.max(dates.size(), Math.max(firstValues.size(), secondValues.size()));
        float min = Float.MAX_VALUE;
        float max = -Float.MAX_VALUE;
        List<Float> all = new ArrayList<Float>(firstValues);
        all.addAll(secondValues);
        for (Float v : all) {
            if (v != null) {
                min = Math.min(min, v);
                max = Math.max(max, v);
            }
        }
        // min can only exceed max when no value was non-null, because the starting values are
        // MAX_VALUE and -MAX_VALUE.
        if (min > max) {
            // no values yet: an empty 0..1 grid
            min = 0;
            max = 1;
        } else if (min == max) {
            min -= 1;
            max += 1;
        }

        Paint.FontMetrics fm = labelPaint.getFontMetrics();
        float labelHeight = fm.descent - fm.ascent;
        // The y labels are right-aligned just left of the plot box, so the box starts after the
        // wider of the min and max labels.
        float yLabelWidth = Math.max(labelPaint.measureText(format(max)), labelPaint.measureText(format(min)));
        float left = getPaddingLeft() + yLabelWidth + space;
        float right = getWidth() - getPaddingRight() - space;
        float top = getPaddingTop() + labelHeight / 2 + space;
        float bottom = getHeight() - getPaddingBottom() - labelHeight - space;
        // A view too small for labels and padding draws nothing at all.
        if (right <= left || bottom <= top) {
            return;
        }

        // grid lines with their values
        for (int i = 0; i < GRID_LINES; i++) {
            // i = 0 is the bottom line with min and the last is the top line with max; e.g. min 0
            // and max 3 give lines labelled 0, 1, 2 and 3.
            float y = bottom - (bottom - top) * i / (GRID_LINES - 1);
            canvas.drawLine(left, y, right, y, gridPaint);
            String label = format(min + (max - min) * i / (GRID_LINES - 1));
            canvas.drawText(label, left - space - labelPaint.measureText(label), y - (fm.ascent + fm.descent) / 2, labelPaint);
        }
        if (count == 0) {
            return;
        }

        // A single entry gives step 0, so its date and points all sit at the left edge.
        float step = count > 1 ? (right - left) / (count - 1) : 0;
        // date labels, thinned so neighbours do not overlap
        float widest = 0;
        for (String date : dates) {
            widest = Math.max(widest, labelPaint.measureText(date));
        }
        // Counts how many steps one label needs; e.g. widest 40px, space 8 and step 20 give
        // ceil(48 / 20) = 3, so every third date is drawn.
        int every = step > 0 ? Math.max(1, (int) Math.ceil((widest + space) / step)) : 1;
        for (int i = 0; i < dates.size(); i += every) {
            String date = dates.get(i);
            float x = left + step * i - labelPaint.measureText(date) / 2;
            // The clamp keeps the first and last labels inside the padding instead of half outside
            // the view.
            x = Math.max(getPaddingLeft(), Math.min(x, getWidth() - getPaddingRight() - labelPaint.measureText(date)));
            canvas.drawText(date, x, bottom + space - fm.ascent, labelPaint);
        }

        drawSeries(canvas, firstValues, firstColor, left, bottom, step, min, max, top);
        drawSeries(canvas, secondValues, secondColor, left, bottom, step, min, max, top);
    }

    private void drawSeries(Canvas canvas, List<Float> values, int color, float left, float bottom, float step,
                            float min, float max, float top) {
        linePaint.setColor(color);
        path.reset();
        // drawing is false at the start and after a null, so the next value starts a new piece
        // with moveTo and the gap is not bridged.
        boolean drawing = false;
        for (int i = 0; i < values.size(); i++) {
            Float v = values.get(i);
            if (v == null) {
                drawing = false;
                continue;
            }
            float x = left + step * i;
            // Maps min to bottom and max to top; e.g. with range 0..10, a value of 5 lands halfway
            // between them.
            float y = bottom - (bottom - top) * (v - min) / (max - min);
            if (drawing) {
                path.lineTo(x, y);
            } else {
                path.moveTo(x, y);
                drawing = true;
            }
            // The paint has STROKE style, so each value is marked by a ring with a radius 1.5
            // times the line width.
            canvas.drawCircle(x, y, linePaint.getStrokeWidth() * 1.5f, linePaint);
        }
        canvas.drawPath(path, linePaint);
    }

    private static String format(float value) {
        return Utility.formatFloatTwoDecimals(value);
    }
}
