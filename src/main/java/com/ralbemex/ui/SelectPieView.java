package com.ralbemex.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ralbemex.util.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * Ring chart of the bill's spending by type: each item is a slice sized by its value, in its
 * colour, with its icon on the slice when there is room. The total is written in the middle.
 * Tapping a slice selects it (it moves out of the ring) and reports its index; the first slice
 * with a value is selected when items are set.
 */
public class SelectPieView extends View {

    public interface OnPieSelectListener {
        void onPieSelected(int position);
    }

    /** One slice: its index in the caller's list, its value, and colour and icon resource ids. */
    public static class PieItem {
        private final int index;
        private final float value;
        private final int colorRes;
        private final int iconRes;

        public PieItem(int index, float value, int colorRes, int iconRes) {
            this.index = index;
            this.value = value;
            this.colorRes = colorRes;
            this.iconRes = iconRes;
        }
    }

    private static final float START_ANGLE = -90F;
    /** Slices narrower than this many degrees show no icon. */
    private static final float MIN_ICON_SWEEP = 24F;

    private final List<PieItem> items = new ArrayList<PieItem>();
    private float total;
    private String number;
    private int selected = -1;
    private OnPieSelectListener callBack;

    private final Paint slicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint numberPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ringRect = new RectF();
    private final int ringWidth;
    private final int popOut;

    public SelectPieView(Context context) {
        this(context, null);
    }

    public SelectPieView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringWidth = Utility.dpToPx(context, 36.0F);
        popOut = Utility.dpToPx(context, 6.0F);
        slicePaint.setStyle(Paint.Style.STROKE);
        numberPaint.setTextAlign(Paint.Align.CENTER);
        numberPaint.setColor(Color.parseColor("#333333"));
        numberPaint.setTextSize(Utility.dpToPx(context, 18.0F));
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setColor(Color.parseColor("#999999"));
        labelPaint.setTextSize(Utility.dpToPx(context, 12.0F));
    }

    public void setCallBack(OnPieSelectListener callBack) {
        this.callBack = callBack;
    }

    /** The text in the middle of the ring, the total amount. */
    public void setNumber(String number) {
        this.number = number;
        invalidate();
    }

    public void setPieItems(List<PieItem> pieItems) {
        items.clear();
        items.addAll(pieItems);
        total = 0;
        for (PieItem item : items) {
            total += Math.max(0, item.value);
        }
        selected = -1;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).value > 0) {
                select(i);
                break;
            }
        }
        invalidate();
    }

    private void select(int position) {
        selected = position;
        invalidate();
        if (callBack != null) {
            callBack.onPieSelected(items.get(position).index);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wanted = Utility.dpToPx(getContext(), 220.0F);
        int width = resolveSize(wanted, widthMeasureSpec);
        int height = resolveSize(Math.min(width, wanted), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    /** Ring bounds (the stroke's centre line) inside the padding, leaving room for the pop-out. */
    private void updateRingRect() {
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float radius = Math.min(w, h) / 2f - popOut - ringWidth / 2f;
        float cx = getPaddingLeft() + w / 2f;
        float cy = getPaddingTop() + h / 2f;
        ringRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        updateRingRect();
        if (ringRect.width() <= 0) {
            return;
        }
        slicePaint.setStrokeWidth(ringWidth);
        if (total <= 0) {
            slicePaint.setColor(Color.parseColor("#E5E5E5"));
            canvas.drawArc(ringRect, 0, 360, false, slicePaint);
        } else {
            float angle = START_ANGLE;
            float radius = ringRect.width() / 2f;
            for (int i = 0; i < items.size(); i++) {
                PieItem item = items.get(i);
                float sweep = Math.max(0, item.value) / total * 360F;
                if (sweep <= 0) {
                    continue;
                }
                double mid = Math.toRadians(angle + sweep / 2f);
                float dx = 0;
                float dy = 0;
                if (i == selected) {
                    dx = (float) (Math.cos(mid) * popOut);
                    dy = (float) (Math.sin(mid) * popOut);
                }
                slicePaint.setColor(getResources().getColor(item.colorRes));
                canvas.save();
                canvas.translate(dx, dy);
                canvas.drawArc(ringRect, angle, sweep, false, slicePaint);
                if (sweep >= MIN_ICON_SWEEP && item.iconRes != 0) {
                    Drawable icon = getResources().getDrawable(item.iconRes);
                    int size = ringWidth / 2;
                    int ix = (int) (ringRect.centerX() + Math.cos(mid) * radius);
                    int iy = (int) (ringRect.centerY() + Math.sin(mid) * radius);
                    icon.setBounds(ix - size / 2, iy - size / 2, ix + size / 2, iy + size / 2);
                    icon.draw(canvas);
                }
                canvas.restore();
                angle += sweep;
            }
        }
        if (!TextUtils.isEmpty(number)) {
            Paint.FontMetrics fm = numberPaint.getFontMetrics();
            float y = ringRect.centerY() - (fm.ascent + fm.descent) / 2f;
            canvas.drawText(number, ringRect.centerX(), y, numberPaint);
            canvas.drawText("总金额", ringRect.centerX(), y + fm.descent - labelPaint.getFontMetrics().ascent, labelPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (total <= 0) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            updateRingRect();
            float dx = event.getX() - ringRect.centerX();
            float dy = event.getY() - ringRect.centerY();
            double distance = Math.sqrt(dx * dx + dy * dy);
            float radius = ringRect.width() / 2f;
            if (distance >= radius - ringWidth / 2f && distance <= radius + ringWidth / 2f + popOut) {
                // angle of the touch measured like the slices, from START_ANGLE clockwise
                double touchAngle = Math.toDegrees(Math.atan2(dy, dx)) - START_ANGLE;
                touchAngle = (touchAngle % 360 + 360) % 360;
                float angle = 0;
                for (int i = 0; i < items.size(); i++) {
                    float sweep = Math.max(0, items.get(i).value) / total * 360F;
                    if (sweep > 0 && touchAngle >= angle && touchAngle < angle + sweep) {
                        if (i != selected) {
                            select(i);
                        }
                        break;
                    }
                    angle += sweep;
                }
            }
            return true;
        }
        return super.onTouchEvent(event);
    }
}
