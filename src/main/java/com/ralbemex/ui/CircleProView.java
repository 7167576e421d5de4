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
        com.nineoldandroids.animation.ObjectAnimator rotationki = com.nineoldandroids.animation.ObjectAnimator.ofFloat(view, "rotation", new float[]{0.0F, 360.0F});
        rotationki.setDuration(1000L);
        rotationki.setRepeatCount(Integer.MAX_VALUE);
        rotationki.setRepeatMode(1);
        rotationki.setInterpolator(new LinearInterpolator());
        rotationki.start();
    }
}
