/*
 * Draws a stroked ring whose animation has two phases, driven by one 1500 ms linear Animation.
 * During the first 1000 ms a light background arc grows from 0 to 360 degrees. During the last 500
 * ms a green arc and an orange arc grow from zero to the targets set by startSweep.
 * applyTransformation writes the shared sweep fields and the phase flag, and onDraw reads them.
 * startSweep therefore has to store the targets before it starts the animation.
 */
package com.ralbemex.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

public class CardCollectCircle extends View {

    private Paint paint;
    Animation animation;
    private float strokeWidth;
    private int greenTarget = 0,orangeTarget = 0;
    /**
     * Both are in degrees, and only applyTransformation writes them; in the first phase
     * orangeSweep holds the background arc's sweep instead of the orange one.
     */
    private int greenSweep = 0,orangeSweep = 0;// 绿色角度,橙色角度
    private boolean inFirstPhase = true;//在动画第一阶段，即背景色圆弧单独伸展


    public CardCollectCircle(Context context) {
        super(context);
        initView(context);
    }

    public CardCollectCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        paint = new Paint();
        animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Maps the linear 0..1 progress onto milliseconds, so the 1000 ms mark cleanly
                // splits the two phases.
                float time = interpolatedTime * 1500;
                if (time <= 1000) {//背景色圆弧伸展动画
                    greenSweep = 0;
                    // For example, time 500 gives a background sweep of 180 degrees.
                    orangeSweep = (int) (360 * (time / 1000));
                    inFirstPhase = true;
                } else if (time <= 1500) {//绿色、橙色伸展到目标角度
                    // The scale runs from 0 to 1 over the last 500 ms; at time 1250 the scale is
                    // 0.5, so a greenTarget of 90 gives a greenSweep of 45.
                    float scale = ((time - 1000) / (float) 500);
                    greenSweep = (int) (greenTarget * scale);
                    orangeSweep = (int) (orangeTarget * scale);
                    inFirstPhase = false;
                }
                postInvalidate();
            }
        };
        animation.setDuration(1500);
        animation.setRepeatCount(0);
        animation.setInterpolator(new LinearInterpolator());

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setAntiAlias(true);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setDither(true);

        // The integer division happens before the float conversion, so a width of 205 gives a
        // stroke of 20.
        strokeWidth = getWidth() / 10;
        paint.setStrokeWidth(strokeWidth);

        // Insets the oval by a full stroke on every side, so the stroke, which is centred on the
        // path, stays inside the view.
        RectF oval = new RectF(strokeWidth, strokeWidth, getWidth() - strokeWidth, getHeight() - strokeWidth);
        paint.setColor(Color.parseColor("#9EE1FF"));

        if (inFirstPhase) {//仅绘制背景色圆弧
            canvas.drawArc(oval, 90 + greenSweep, orangeSweep, false, paint);
        } else {
            // gapCount is 1 for each coloured arc that is present. With green 90 and orange 45 it
            // is 2, so the background runs from 182 for 222 degrees, which ends at 44. Orange then
            // covers 45..90 and green covers 91..181, which leaves a one-degree unpainted sliver
            // between each pair of neighbouring arcs.
            int gapCount = (orangeSweep < 1 ? 0 : 1) + (greenSweep < 1 ? 0 : 1);//两种颜色处多绘制一个背景，表示分隔线
            //背景
            canvas.drawArc(oval, 90 + greenSweep + 1 + (greenSweep < 1 ? 0 : 1), 360 - greenSweep - orangeSweep - gapCount - 1, false, paint);
            if (greenSweep > 0) {
                paint.setColor(Color.parseColor("#62D7AB"));
                // Android measures angles clockwise from the right, so 91 starts just past the
                // bottom and green grows clockwise.
                canvas.drawArc(oval, 91, greenSweep, false, paint);
            }
            if (orangeSweep > 0) {
                paint.setColor(Color.parseColor("#FE7F21"));
                // The negative sweep grows orange counter-clockwise from the bottom, the opposite
                // way to green.
                canvas.drawArc(oval, 90, -orangeSweep, false, paint);
            }
        }
   }


    /**
     * green and orange are fractions of the full circle; for example, 0.25 gives 90 degrees. Any
     * positive fraction that truncates to 0 is raised to 1 degree so that it stays visible.
     */
    public void startSweep(float green, float orange) {
        // While the animation is running, the call is ignored entirely and the targets are kept.
        if (!animation.hasStarted() || animation.hasEnded()) {
            greenTarget = (int) (green * 360f);
            if(greenTarget < 1 && green > 0) {
                greenTarget = 1;
            }
            orangeTarget = (int) (orange * 360f);
            if(orangeTarget < 1 && orange > 0) {
                orangeTarget = 1;
            }
            startAnimation(animation);
        }
    }
}
