package com.ralbemex.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;

import com.ralbemex.chazhengxin.R;

/**
 * Spinner inflated from pro_circle_dialog. The img_circle child's rotation from 0 to 360 degrees
 * is set up in the constructor.
 */
public class CircleProView extends LinearLayout {
    private com.nineoldandroids.animation.ObjectAnimator rotationki;

    public CircleProView(Context context) {
        this(context, null);
    }

    public CircleProView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View view = LayoutInflater.from(context).inflate(R.layout.pro_circle_dialog, this, true);
        View child = view.findViewById(R.id.img_circle);
        setRoatAt(child);
    }

    private void setRoatAt(View view) {
        rotationki = com.nineoldandroids.animation.ObjectAnimator.ofFloat(view, "rotation", new float[]{0.0F, 360.0F});
        rotationki.setDuration(1000L);
        rotationki.setRepeatCount(Integer.MAX_VALUE);
        rotationki.setRepeatMode(com.nineoldandroids.animation.ValueAnimator.RESTART);
        rotationki.setInterpolator(new LinearInterpolator());
        rotationki.start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (rotationki != null && !rotationki.isStarted()) {
            rotationki.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (rotationki != null) {
            rotationki.cancel();
        }
        super.onDetachedFromWindow();
    }
}
