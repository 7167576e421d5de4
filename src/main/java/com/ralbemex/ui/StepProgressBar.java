/*
 * Draws a step bar from one float progress field: both setters write it, onDraw reads it, and the
 * track is inset by the head radius at each end so the dot is never clipped. setProgress animates
 * the field over 300 ms and redraws on every frame, while setInitialProgress cancels any running
 * move and assigns the value directly. The head's x is worked out again from the current width and
 * padding each time it is needed, and reportHead turns it into content-view coordinates after
 * layout and on a move's last frame.
 */
package com.ralbemex.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import com.ralbemex.chazhengxin.R;
import com.ralbemex.util.Utility;

/**
 * Progress of the card-application steps, 0 to 100: a track, the filled part and a dot at its
 * head. setProgress slides the head to the new value; setInitialProgress jumps there. After
 * every layout and every finished move the head's centre is reported to the OnLayoutListener,
 * in the coordinates of the activity's content view, so a screen can fly things to it.
 */
public class StepProgressBar extends View {

    public interface OnLayoutListener {
        void onLayout(Point position);
    }

    /**
     * Upper bound used both by clamp and by headX's scaling.
     */
    private static final int MAX = 100;

    private float progress;
    private ValueAnimator animator;
    private OnLayoutListener layoutListener;
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int trackHeight;
    private final int headRadius;

    public StepProgressBar(Context context) {
        this(context, null);
    }

    public StepProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackHeight = Utility.dpToPx(context, 4.0F);
        headRadius = Utility.dpToPx(context, 6.0F);
        trackPaint.setColor(Color.parseColor("#E5E5E5"));
        trackPaint.setStrokeWidth(trackHeight);
        // A round cap reaches half the 4dp stroke, 2dp, past each end, which stays inside the 6dp
        // inset kept for the head.
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(context.getResources().getColor(R.color.apply_card_common));
        progressPaint.setStrokeWidth(trackHeight);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setOnLayoutListener(OnLayoutListener listener) {
        this.layoutListener = listener;
    }

    public int getProgress() {
        // Truncates, so in the middle of a move a value such as 37.8 reads as 37.
        return (int) progress;
    }

    /** Sets the progress at once, without the sliding move. */
    public void setInitialProgress(int value) {
        if (animator != null) {
            animator.cancel();
        }
        // Out-of-range input is pinned, e.g. 150 becomes 100 and -5 becomes 0.
        progress = clamp(value);
        invalidate();
        reportHead();
    }

    /** Slides the head from the current progress to the value. */
    public void setProgress(int value) {
        if (animator != null) {
            animator.cancel();
        }
        // Starts from the current field, which may sit between two values, so a second call
        // carries on from where the head is.
        animator = ValueAnimator.ofFloat(progress, clamp(value));
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (Float) animation.getAnimatedValue();
                invalidate();
                // Only the last frame, at fraction 1, reports the head; the frames before it only
                // redraw.
                if (animation.getAnimatedFraction() >= 1F) {
                    reportHead();
                }
            }
        });
        animator.start();
    }

    private static float clamp(int value) {
        return Math.max(0, Math.min(MAX, value));
    }

    private float trackLeft() {
        return getPaddingLeft() + headRadius;
    }

    private float trackRight() {
        return getWidth() - getPaddingRight() - headRadius;
    }

    private float headX() {
        // E.g. width 300px, no padding, headRadius 18px: left 18, right 282, and progress 50 gives
        // 18 + 264 × 0.5 = 150.
        return trackLeft() + (trackRight() - trackLeft()) * progress / MAX;
    }

    private float centerY() {
        return getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        // Wants the dot's diameter plus the vertical padding; resolveSize caps this by an at-most
        // spec or replaces it with an exact one.
        int wanted = Math.max(getSuggestedMinimumHeight(), headRadius * 2 + getPaddingTop() + getPaddingBottom());
        setMeasuredDimension(width, resolveSize(wanted, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The view may have moved within the window, so the head is reported again after each
        // layout.
        reportHead();
    }

    /** Tells the listener where the head is, relative to the activity's content view. */
    private void reportHead() {
        // Before the first layout the width is 0, and onLayout reports once the width is known.
        if (layoutListener == null || getWidth() == 0) {
            return;
        }
        int[] own = new int[2];
        getLocationInWindow(own);
        int[] base = new int[2];
        // Without a content view, base stays at (0, 0), so the point is given in window
        // coordinates.
        View content = getRootView().findViewById(android.R.id.content);
        if (content != null) {
            content.getLocationInWindow(base);
        }
        // E.g. own (40, 500), content at (0, 75), headX 150, centerY 9 gives (190, 434).
        layoutListener.onLayout(new Point((int) (own[0] - base[0] + headX()), (int) (own[1] - base[1] + centerY())));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float y = centerY();
        canvas.drawLine(trackLeft(), y, trackRight(), y, trackPaint);
        float head = headX();
        // At 0 the fill line is skipped, and the head circle alone marks the start.
        if (progress > 0) {
            canvas.drawLine(trackLeft(), y, head, y, progressPaint);
        }
        // Drawn last, so the dot covers the rounded end of the fill.
        canvas.drawCircle(head, y, headRadius, progressPaint);
    }
}
