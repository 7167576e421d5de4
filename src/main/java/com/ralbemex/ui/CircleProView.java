/*
 * Inflates pro_circle_dialog and spins its img_circle child endlessly with a NineOldAndroids
 * rotation animator. The animator starts in the constructor, is cancelled when the view leaves the
 * window and is restarted when the view is attached again.
 */
package com.ralbemex.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;

import com.ralbemex.chazhengxin.R;

public class CircleProView extends LinearLayout {
    private com.nineoldandroids.animation.ObjectAnimator rotationAnimator;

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
        // Rotates from 0 to 360 in one second with linear timing and RESTART mode, so each turn
        // starts at 0 without a jump. The Integer.MAX_VALUE repeat count makes it spin in effect
        // forever.
        rotationAnimator = com.nineoldandroids.animation.ObjectAnimator.ofFloat(view, "rotation", new float[]{0.0F, 360.0F});
        rotationAnimator.setDuration(1000L);
        rotationAnimator.setRepeatCount(Integer.MAX_VALUE);
        rotationAnimator.setRepeatMode(com.nineoldandroids.animation.ValueAnimator.RESTART);
        rotationAnimator.setInterpolator(new LinearInterpolator());
        rotationAnimator.start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // After the detach handler has cancelled it, isStarted is false, so the spin resumes when
        // the view is attached again.
        if (rotationAnimator != null && !rotationAnimator.isStarted()) {
            rotationAnimator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling here stops the animator from keeping the detached child's rotation updated.
        if (rotationAnimator != null) {
            rotationAnimator.cancel();
        }
        super.onDetachedFromWindow();
    }
}
