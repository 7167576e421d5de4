package com.ralbemex.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * The strip PullLeftToRefreshLayout opens at its right edge while its content is dragged left.
 * It is filled with the background colour, and its left edge bulges towards the content along a
 * quadratic bezier, deeper as the strip widens. {@link #startBezierBack()} flattens the bulge
 * over the set duration, as the content springs back; the bulge returns once the strip has
 * closed.
 */
public class AnimView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private long bezierBackDuration = 300;
    /** 1 draws the full bulge, 0 a straight edge. */
    private float bulgeFactor = 1f;
    private ValueAnimator backAnimator;

    public AnimView(Context context) {
        this(context, null);
    }

    public AnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.FILL);
    }

    public void setBgColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void setBezierBackDur(long duration) {
        bezierBackDuration = duration;
    }

    /**
     * Flattens the bulging edge.
     */
    public void startBezierBack() {
        if (backAnimator != null) {
            backAnimator.cancel();
        }
        backAnimator = ValueAnimator.ofFloat(bulgeFactor, 0f);
        backAnimator.setDuration(bezierBackDuration);
        backAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                bulgeFactor = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        backAnimator.start();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w == 0) {
            // Closed: the next drag starts with the full bulge.
            if (backAnimator != null) {
                backAnimator.cancel();
                backAnimator = null;
            }
            bulgeFactor = 1f;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        if (width <= 0 || height <= 0) {
            return;
        }
        // The straight part starts half the width in; the curve's middle reaches the left edge
        // when the bulge is full.
        float depth = width / 2f * bulgeFactor;
        path.reset();
        path.moveTo(width, 0);
        path.lineTo(depth, 0);
        // A control point at -depth puts the curve's middle at x = 0.
        path.quadTo(-depth, height / 2f, depth, height);
        path.lineTo(width, height);
        path.close();
        canvas.drawPath(path, paint);
    }
}
