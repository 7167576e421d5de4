/*
 * Draws an ImageView's picture clipped to the largest circle that fits the view, then strokes that
 * circle's outline with a 2 px white paint. The circle path is rebuilt on each size change and
 * reused by every draw.
 */
package com.ralbemex.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.ralbemex.chazhengxin.R;

/**
 * @ClsDsc 自定义ImageView，将图片裁剪为圆形并绘制白色描边
 */
public class RoundImageView extends ImageView {


    Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    Path circlePath = new Path();

    public RoundImageView(Context context) {
        super(context);
        initPaint();
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    private void initPaint() {
        strokePaint.setStrokeWidth(2);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(getResources().getColor(R.color.white));

        // API 11-17 使用软件绘制层
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Canvas.clipPath is not supported under hardware acceleration before API 18, so these
            // versions draw through a software layer.
            this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        circlePath.reset();
        // The radius is half the shorter side less one pixel so the 2 px stroke stays inside the
        // bounds; a 100x80 view gets centre (50, 40) and radius 39.
        circlePath.addCircle(w / 2, h / 2, Math.min(w, h) / 2 - 1, Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int sc = canvas.save();
        canvas.clipPath(circlePath);

        super.onDraw(canvas);
        // Restoring the clip before stroking lets the half of the stroke that lies outside the
        // circle still be drawn.
        canvas.restoreToCount(sc);

        canvas.drawPath(circlePath, strokePaint);
    }
}
