/*
 * Keeps a single float, position, as the whole scroll state; the drawing, the middle item and the
 * listener calls all come from it. Dragging changes position directly, and a fast release hands it
 * to a Scroller fling. computeScroll copies the Scroller's value back each frame and moves
 * scrollState from FLING to a short SETTLE scroll onto the chosen row, then to IDLE in
 * finishSettle, which reports onItemSelected. A touch down, setData or setDefault stops the
 * Scroller and returns to IDLE without reporting. Sizes start from dp defaults that XML attributes
 * can override.
 */
package com.ralbemex.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.ralbemex.credit.AttrIds;
import com.ralbemex.util.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * Wheel picker of text items. itemNumber rows are visible, the middle one is the selection,
 * between two lines and in the selected colour and size; rows fade under the masks at the top
 * and bottom. Dragging and flinging scroll it and it always comes to rest on an item. The
 * listener hears each item that passes the middle (onItemScrolled) and the item it rests on
 * (onItemSelected). With noEmpty it never rests on an empty item; with isEnable false it does
 * not react to touch. Attributes: AttrIds.StyleableAttrs.WheelView_*.
 */
public class WheelView extends View {

    public interface OnWheelSelectListener {
        void onItemSelected(int index, String content);

        void onItemScrolled(int index, String content);
    }

    private final List<String> items = new ArrayList<String>();
    /**
     * Visible rows; it sets the measured height and how many rows onDraw paints on each side of
     * the middle.
     */
    private int itemNumber = 5;
    /**
     * Row height in pixels and the step between items in position; defaults to 40dp.
     */
    private int unitHeight;
    private int normalTextColor;
    private float normalTextSize;
    private int selectedTextColor;
    private float selectedTextSize;
    private int lineColor;
    private float lineHeight;
    private int maskHeight;
    /**
     * Read only when settling, so dragging and flinging still pass over empty items.
     */
    private boolean noEmpty = true;
    private boolean touchEnabled = true;

    /** Scroll position in pixels: item i is in the middle at i * unitHeight. */
    private float position;
    /**
     * Starts at 0 and changes only through setSelectedIndex, which calls onSelectedChanged only on
     * a real change.
     */
    private int selected;
    private OnWheelSelectListener selectListener;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint maskPaint = new Paint();
    private final Paint.FontMetrics fm = new Paint.FontMetrics();
    /**
     * Both gradients are rebuilt on each size change, because the bottom one is placed from the
     * view height.
     */
    private Shader topMask;
    private Shader bottomMask;
    private final Scroller scroller;
    /**
     * Obtained on the first event of a gesture and recycled on up or cancel, so one tracker
     * belongs to one gesture.
     */
    private VelocityTracker velocityTracker;
    private float lastTouchY;
    private static final int IDLE = 0, FLING = 1, SETTLE = 2;
    /** What the scroller is doing: nothing, a fling, or the final move onto an item. */
    private int scrollState = IDLE;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        unitHeight = Utility.dpToPx(context, 40.0F);
        normalTextColor = Color.parseColor("#999999");
        normalTextSize = Utility.dpToPx(context, 14.0F);
        selectedTextColor = Color.parseColor("#333333");
        selectedTextSize = Utility.dpToPx(context, 17.0F);
        lineColor = Color.parseColor("#DDDDDD");
        // Keeps the divider at least 1 pixel wide when 0.5dp comes out smaller on the screen's
        // density.
        lineHeight = Math.max(1, Utility.dpToPx(context, 0.5F));
        maskHeight = Utility.dpToPx(context, 40.0F);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, AttrIds.StyleableAttrs.WheelView);
            normalTextColor = a.getColor(AttrIds.StyleableAttrs.WheelView_normalTextColor, normalTextColor);
            normalTextSize = a.getDimension(AttrIds.StyleableAttrs.WheelView_normalTextSize, normalTextSize);
            selectedTextColor = a.getColor(AttrIds.StyleableAttrs.WheelView_selectedTextColor, selectedTextColor);
            selectedTextSize = a.getDimension(AttrIds.StyleableAttrs.WheelView_selectedTextSize, selectedTextSize);
            // The attribute name is kept as it stands in AttrIds.
            unitHeight = a.getDimensionPixelSize(AttrIds.StyleableAttrs.WheelView_unitHight, unitHeight);
            itemNumber = a.getInt(AttrIds.StyleableAttrs.WheelView_itemNumber, itemNumber);
            lineColor = a.getColor(AttrIds.StyleableAttrs.WheelView_lineColor, lineColor);
            lineHeight = a.getDimension(AttrIds.StyleableAttrs.WheelView_lineHeight, lineHeight);
            maskHeight = a.getDimensionPixelSize(AttrIds.StyleableAttrs.WheelView_maskHight, maskHeight);
            noEmpty = a.getBoolean(AttrIds.StyleableAttrs.WheelView_noEmpty, noEmpty);
            touchEnabled = a.getBoolean(AttrIds.StyleableAttrs.WheelView_isEnable, touchEnabled);
            a.recycle();
        }
        textPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(lineColor);
        linePaint.setStrokeWidth(lineHeight);
        scroller = new Scroller(context);
        ViewConfiguration config = ViewConfiguration.get(context);
        minFlingVelocity = config.getScaledMinimumFlingVelocity();
        maxFlingVelocity = config.getScaledMaximumFlingVelocity();
    }

    /** Replaces the items; the first one is selected. */
    public void setData(ArrayList<String> data) {
        // Stops any fling or settle, so a stale scroller cannot move the wheel past the new list.
        scroller.forceFinished(true);
        scrollState = IDLE;
        items.clear();
        if (data != null) {
            items.addAll(data);
        }
        position = 0;
        // This fires onSelectedChanged only if another index was selected; the listener is not
        // called here.
        setSelectedIndex(0);
        requestLayout();
        invalidate();
    }

    public void setOnSelectListener(OnWheelSelectListener listener) {
        this.selectListener = listener;
    }

    /** Moves the wheel to the item at once and reports it selected; an index outside the items is ignored. */
    public void setDefault(int index) {
        if (index < 0 || index >= items.size()) {
            return;
        }
        scroller.forceFinished(true);
        scrollState = IDLE;
        // For example, index 3 with a 120px unitHeight places position at 360.
        position = index * unitHeight;
        setSelectedIndex(index);
        invalidate();
        if (selectListener != null) {
            selectListener.onItemSelected(index, items.get(index));
        }
    }

    /** Index of the item in the middle. */
    public int getSelected() {
        return selected;
    }

    /** Text of the item in the middle, "" when there are no items. */
    public String getSelectedText() {
        return selected >= 0 && selected < items.size() ? items.get(selected) : "";
    }

    public int getListSize() {
        return items.size();
    }

    /** Number of visible rows. */
    public void setItemNumberShow(int number) {
        // No bounds check; the value goes straight into onMeasure and into the range that onDraw
        // paints.
        this.itemNumber = number;
        requestLayout();
        invalidate();
    }

    /** Called whenever another item comes to the middle. */
    protected void onSelectedChanged(int oldIndex, int newIndex) {
    }

    private void setSelectedIndex(int index) {
        if (index != selected) {
            int old = selected;
            selected = index;
            onSelectedChanged(old, index);
        }
    }

    private float maxPosition() {
        // For example, 5 items at 120px give 480. An empty list gives 0 rather than -120, so the
        // clamps in onTouchEvent stay valid.
        return Math.max(0, (items.size() - 1) * unitHeight);
    }

    /** Updates the middle item from the scroll position and reports a change while scrolling. */
    private void updateSelectionFromPosition() {
        if (items.isEmpty()) {
            return;
        }
        // Rounds to the nearest row, so the middle item changes halfway between rows. With a 120px
        // row, 170 gives 1 and 190 gives 2.
        int index = Math.round(position / unitHeight);
        index = Math.max(0, Math.min(items.size() - 1, index));
        // Only a change is reported, and only as onItemScrolled; onItemSelected waits for
        // finishSettle.
        if (index != selected) {
            setSelectedIndex(index);
            if (selectListener != null) {
                selectListener.onItemScrolled(index, items.get(index));
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        // Asks for exactly itemNumber rows plus vertical padding and lets the parent's spec limit
        // it; the width comes from the spec.
        int height = resolveSize(itemNumber * unitHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Near-opaque white at the edge fades to transparent maskHeight inwards, so rows dim
        // towards the top and bottom.
        topMask = new LinearGradient(0, 0, 0, maskHeight, 0xEEFFFFFF, 0x00FFFFFF, Shader.TileMode.CLAMP);
        bottomMask = new LinearGradient(0, h - maskHeight, 0, h, 0x00FFFFFF, 0xEEFFFFFF, Shader.TileMode.CLAMP);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        // One row more than half of itemNumber on each side covers the partly visible rows while
        // scrolling. With 5 rows, position 240 and 120px rows, rows from max(0, 2-3)=0 to 2+3=5
        // are drawn, clamped to the last item.
        int half = itemNumber / 2 + 1;
        int first = Math.max(0, (int) Math.floor(position / unitHeight) - half);
        int last = Math.min(items.size() - 1, (int) Math.ceil(position / unitHeight) + half);
        for (int i = first; i <= last; i++) {
            // The row's pixel distance from the middle; distance scales it by one row and caps it
            // at 1.
            float offset = i * unitHeight - position;
            float distance = Math.min(1F, Math.abs(offset) / unitHeight);
            // size and colour blend from the selected style in the middle to the normal one a row away
            textPaint.setTextSize(selectedTextSize + (normalTextSize - selectedTextSize) * distance);
            // The colour switches at half a row instead of blending like the size.
            textPaint.setColor(distance < 0.5F ? selectedTextColor : normalTextColor);
            textPaint.getFontMetrics(fm);
            // ascent is negative and descent positive, so subtracting their half-sum centres the
            // glyphs vertically on the row's centre.
            float baseline = centerY + offset - (fm.ascent + fm.descent) / 2f;
            canvas.drawText(items.get(i), centerX, baseline, textPaint);
        }
        // The two lines lie half a row above and below the centre and frame the selected row.
        canvas.drawLine(0, centerY - unitHeight / 2f, getWidth(), centerY - unitHeight / 2f, linePaint);
        canvas.drawLine(0, centerY + unitHeight / 2f, getWidth(), centerY + unitHeight / 2f, linePaint);
        if (maskHeight > 0) {
            maskPaint.setShader(topMask);
            canvas.drawRect(0, 0, getWidth(), maskHeight, maskPaint);
            maskPaint.setShader(bottomMask);
            canvas.drawRect(0, getHeight() - maskHeight, getWidth(), getHeight(), maskPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false on the down event means the view receives no more events for that
        // gesture.
        if (!touchEnabled || items.isEmpty()) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                scrollState = IDLE;
                lastTouchY = event.getY();
                if (getParent() != null) {
                    // Keeps scrolling parents from taking over the vertical drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // A finger moving down lowers position, bringing earlier items to the middle; the
                // clamp to 0..maxPosition allows no overscroll.
                float dy = event.getY() - lastTouchY;
                lastTouchY = event.getY();
                position = Math.max(0, Math.min(maxPosition(), position - dy));
                updateSelectionFromPosition();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Pixels per second, capped. The sign is flipped for fling because an upward
                // finger (negative velocity) must raise position.
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                float velocity = velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                // A release slower than the system minimum fling speed goes straight to settling
                // on the nearest row.
                if (Math.abs(velocity) > minFlingVelocity) {
                    // The fling is bounded to the item range; computeScroll takes over from here.
                    scroller.fling(0, (int) position, 0, (int) -velocity, 0, 0, 0, (int) maxPosition());
                    scrollState = FLING;
                    invalidate();
                } else {
                    settle();
                }
                break;
        }
        return true;
    }

    /** Scrolls to the nearest item (a non-empty one with noEmpty) and selects it when there. */
    private void settle() {
        int target = Math.max(0, Math.min(items.size() - 1, Math.round(position / unitHeight)));
        // With noEmpty an empty target is swapped for the nearest non-empty item; if there is
        // none, the same index is kept.
        if (noEmpty && TextUtils.isEmpty(items.get(target))) {
            target = nearestNonEmpty(target);
        }
        scrollState = SETTLE;
        int targetPosition = target * unitHeight;
        // Compares the truncated position. An already aligned wheel finishes at once; otherwise a
        // 200 ms scroll starts, and computeScroll ends it through finishSettle.
        if ((int) position != targetPosition) {
            scroller.startScroll(0, (int) position, 0, targetPosition - (int) position, 200);
            invalidate();
        } else {
            finishSettle();
        }
    }

    /**
     * Searches outwards one step at a time and checks the lower index first, so ties go to the
     * earlier item. For "", "a", "", "b", index 2 returns 1.
     */
    private int nearestNonEmpty(int index) {
        for (int d = 1; d < items.size(); d++) {
            if (index - d >= 0 && !TextUtils.isEmpty(items.get(index - d))) {
                return index - d;
            }
            if (index + d < items.size() && !TextUtils.isEmpty(items.get(index + d))) {
                return index + d;
            }
        }
        return index;
    }

    private void finishSettle() {
        scrollState = IDLE;
        // Snaps to an exact row multiple, removing the sub-row error left by the Scroller's
        // integer positions.
        position = Math.round(position / unitHeight) * unitHeight;
        updateSelectionFromPosition();
        invalidate();
        // Reported on every settle, even when the wheel comes back to the item already selected.
        if (selectListener != null && !items.isEmpty()) {
            selectListener.onItemSelected(selected, items.get(selected));
        }
    }

    @Override
    public void computeScroll() {
        // IDLE returns at once, so drawing while at rest never starts a settle.
        if (scrollState == IDLE) {
            return;
        }
        // While the Scroller is moving, each invalidate leads to another computeScroll on the next
        // frame; when it stops, a fling goes on to settle and a settle ends in finishSettle.
        if (scroller.computeScrollOffset()) {
            position = scroller.getCurrY();
            updateSelectionFromPosition();
            invalidate();
        } else if (scrollState == FLING) {
            settle();
        } else {
            finishSettle();
        }
    }
}
