/* Stand-in for MPAndroidChart's PieChart: a small view that draws its PieData as a pie, each entry
 * a slice in proportion to its share of the sum and in the data set's colour for its position, with
 * an optional hole (holeRadius and transparentCircleRadius in percent of the radius), centre text,
 * value labels, legend and description. Without data it says so. Touch turns the pie when touch and
 * rotation are on (the default). wrap_content gives 200dp.
 * Obfuscated call in the first commit, pointed at this member in place: a(int, int) = animateXY. */
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

import java.util.List;
import java.util.Locale;

/**
 * Draws its PieData in onDraw, which first sets aside room for the legend and then fits the
 * largest pie that the rest of the view allows. Slices, the ring, the hole, value labels, centre
 * text, legend and description are then painted in that order. A drag changes rotationAngle, where
 * both drawSlices and drawValues begin, and phase shrinks every sweep while animateXY runs. Unlike
 * the library's PieChart, which is a ViewGroup, this is a plain View.
 */
public class PieChart extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private final Legend legend = new Legend();
    private PieData data;
    private boolean drawHole = true;
    private boolean holeColorTransparent;
    private float holeRadius = 50f;
    private float transparentCircleRadius = 55f;
    private boolean drawCenterText = true;
    private String centerText;
    private String description = "";
    private float rotationAngle = 270f;
    private boolean rotationEnabled = true;
    private boolean touchEnabled = true;
    private boolean usePercentValues;
    /** Part of the pie drawn so far, 0..1 (see animateXY). */
    private float phase = 1f;
    private float centerX, centerY, touchStartAngle;

    public PieChart(Context context) {
        this(context, null);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setData(PieData data) {
        this.data = data;
        invalidate();
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHole = enabled;
        invalidate();
    }

    /** true: the hole shows what lies behind the chart; false: it is white. */
    public void setHoleColorTransparent(boolean transparent) {
        holeColorTransparent = transparent;
        invalidate();
    }

    public void setHoleRadius(float percent) {
        holeRadius = percent;
        invalidate();
    }

    /** The half-transparent ring around the hole reaches this far (no ring when not beyond the hole). */
    public void setTransparentCircleRadius(float percent) {
        transparentCircleRadius = percent;
        invalidate();
    }

    public void setDrawCenterText(boolean enabled) {
        drawCenterText = enabled;
        invalidate();
    }

    /** Shown in the hole; "\n" breaks lines. */
    public void setCenterText(String text) {
        centerText = text;
        invalidate();
    }

    /** Drawn at the bottom right; empty draws none. */
    public void setDescription(String text) {
        description = text;
        invalidate();
    }

    /** Where the first slice starts, in degrees clockwise from 3 o'clock. */
    public void setRotationAngle(float degrees) {
        rotationAngle = degrees;
        invalidate();
    }

    public void setRotationEnabled(boolean enabled) {
        rotationEnabled = enabled;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    /** Value labels show each slice's percentage of the sum instead of its value. */
    public void setUsePercentValues(boolean enabled) {
        usePercentValues = enabled;
        invalidate();
    }

    /** Opens the pie from nothing; it is whole after the longer of the two durations (ms). */
    public void animateXY(int durationX, int durationY) {
        // A single animator drives one shared phase over the longer of the two durations, so the
        // two durations do not act on separate x and y phases as they do in the library.
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(Math.max(durationX, durationY));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phase = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (200 * density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setStyle(Paint.Style.FILL);
        if (data == null || data.getDataSet() == null) {
            paint.setColor(Color.GRAY);
            paint.setTextSize(12 * density);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        PieDataSet set = data.getDataSet();
        List<Entry> entries = set.getYVals();
        List<String> labels = data.getXVals();

        float formSize = legend.getFormSize() * density;
        float formGap = 5 * density;
        float xSpace = legend.getXEntrySpace() * density;
        float ySpace = legend.getYEntrySpace() * density;
        paint.setTextSize(legend.getTextSize() * density);
        float rowHeight = Math.max(paint.getFontSpacing(), formSize);
        boolean legendRight = legend.getPosition() == Legend.LegendPosition.RIGHT_OF_CHART_CENTER;
        RectF area = new RectF(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
                getHeight() - getPaddingBottom());
        if (legendRight) {
            float widestLabel = 0;
            for (String label : labels) {
                widestLabel = Math.max(widestLabel, paint.measureText(label));
            }
            area.right -= formSize + formGap + widestLabel + xSpace;
        } else {
            area.bottom -= rowHeight + ySpace;
        }

        // The selection shift is left as a margin around the pie, but this stub never moves a
        // slice out into it.
        float radius = Math.min(area.width(), area.height()) / 2f - set.getSelectionShift();
        centerX = area.centerX();
        centerY = area.centerY();
        float hole = drawHole ? radius * holeRadius / 100f : 0f;
        float total = 0;
        for (Entry e : entries) {
            total += e.getVal();
        }
        if (radius > 0 && total > 0) {
            drawSlices(canvas, set, entries, total, radius, hole);
            if (hole > 0) {
                float ring = radius * transparentCircleRadius / 100f;
                if (ring > hole) {
                    Path path = new Path();
                    path.setFillType(Path.FillType.EVEN_ODD);
                    path.addCircle(centerX, centerY, ring, Path.Direction.CW);
                    path.addCircle(centerX, centerY, hole, Path.Direction.CW);
                    paint.setColor(0x64FFFFFF);
                    canvas.drawPath(path, paint);
                }
                if (!holeColorTransparent) {
                    paint.setColor(Color.WHITE);
                    canvas.drawCircle(centerX, centerY, hole, paint);
                }
            }
            if (data.getValueTextSize() > 0) {
                drawValues(canvas, entries, total, hole > 0 ? (radius + hole) / 2 : radius * 0.7f);
            }
        }
        if (hole > 0 && drawCenterText && centerText != null) {
            paint.setColor(Color.BLACK);
            paint.setTextSize(12 * density);
            paint.setTextAlign(Paint.Align.CENTER);
            String[] lines = centerText.split("\n");
            float y = centerY - paint.getFontSpacing() * (lines.length - 1) / 2 - (paint.ascent() + paint.descent()) / 2;
            for (String line : lines) {
                canvas.drawText(line, centerX, y, paint);
                y += paint.getFontSpacing();
            }
        }

        paint.setTextSize(legend.getTextSize() * density);
        paint.setTextAlign(Paint.Align.LEFT);
        float x = legendRight ? area.right + xSpace : area.left;
        float y = legendRight ? centerY - (labels.size() * rowHeight + (labels.size() - 1) * ySpace) / 2 : area.bottom + ySpace;
        for (int i = 0; i < labels.size(); i++) {
            paint.setColor(set.getColor(i));
            if (legend.getForm() == Legend.LegendForm.CIRCLE) {
                canvas.drawCircle(x + formSize / 2, y + rowHeight / 2, formSize / 2, paint);
            } else {
                canvas.drawRect(x, y + (rowHeight - formSize) / 2, x + formSize, y + (rowHeight + formSize) / 2, paint);
            }
            paint.setColor(legend.getTextColor());
            String label = labels.get(i);
            canvas.drawText(label, x + formSize + formGap, y + rowHeight / 2 - (paint.ascent() + paint.descent()) / 2, paint);
            if (legendRight) {
                y += rowHeight + ySpace;
            } else {
                x += formSize + formGap + paint.measureText(label) + xSpace;
            }
        }

        if (description != null && !description.isEmpty()) {
            paint.setColor(Color.DKGRAY);
            paint.setTextSize(10 * density);
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description, getWidth() - getPaddingRight() - 4 * density,
                    getHeight() - getPaddingBottom() - 4 * density, paint);
        }
    }

    private void drawSlices(Canvas canvas, PieDataSet set, List<Entry> entries, float total, float radius, float hole) {
        RectF outer = new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
        RectF inner = new RectF(centerX - hole, centerY - hole, centerX + hole, centerY + hole);
        float angle = rotationAngle;
        for (int i = 0; i < entries.size(); i++) {
            float sweep = entries.get(i).getVal() / total * 360f * phase;
            float start = angle + set.getSliceSpace() / 2;
            float drawn = sweep - set.getSliceSpace();
            angle += sweep;
            if (drawn <= 0) {
                continue;
            }
            paint.setColor(set.getColor(i));
            if (hole > 0 && holeColorTransparent) {
                Path path = new Path();
                path.arcTo(outer, start, drawn);
                path.arcTo(inner, start + drawn, -drawn);
                path.close();
                canvas.drawPath(path, paint);
            } else {
                canvas.drawArc(outer, start, drawn, true, paint);
            }
        }
    }

    private void drawValues(Canvas canvas, List<Entry> entries, float total, float labelRadius) {
        paint.setColor(data.getValueTextColor());
        paint.setTextSize(data.getValueTextSize() * density);
        paint.setTextAlign(Paint.Align.CENTER);
        float angle = rotationAngle;
        for (Entry e : entries) {
            float sweep = e.getVal() / total * 360f * phase;
            double middle = Math.toRadians(angle + sweep / 2);
            angle += sweep;
            String text = usePercentValues
                    ? String.format(Locale.US, "%.1f %%", e.getVal() / total * 100)
                    : String.format(Locale.US, "%.1f", e.getVal());
            canvas.drawText(text, centerX + labelRadius * (float) Math.cos(middle),
                    centerY + labelRadius * (float) Math.sin(middle), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touch only turns the pie here; the library by default also highlights a tapped slice,
        // which this stub never does.
        if (!touchEnabled || !rotationEnabled || data == null) {
            return false;
        }
        float angle = (float) Math.toDegrees(Math.atan2(event.getY() - centerY, event.getX() - centerX));
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            touchStartAngle = angle - rotationAngle;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            rotationAngle = (angle - touchStartAngle + 360f) % 360f;
            invalidate();
        }
        return true;
    }
}
