/*
 * Static helpers that start short view animations, each pivoting on the view's centre (0.5
 * relative to self): a small settle from slightly enlarged to normal size, an endless spin, and a
 * scale down from double size with an anticipating curve.
 */
package com.ralbemex.util;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;

public class AnimationHelper {
	public static void startScaleAnimation(View v) {
		AnimationSet as = new AnimationSet(false);
		// X starts at 1.07 and Y at 1.05, and both scale to 1 over the 700 ms set on the group.
		ScaleAnimation sa = new ScaleAnimation(1.07f, 1f, 1.05f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		as.setDuration(700);
		as.addAnimation(sa);
		v.startAnimation(as);
	}
	
	public static void startRotateAnimation(View v) {
		RotateAnimation ra = new RotateAnimation(0, 359, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		ra.setDuration(850);
		// With a linear interpolator the speed stays constant through each 850 ms turn, and
		// INFINITE repeat keeps it spinning until the view's animation is cleared.
		ra.setRepeatCount(Animation.INFINITE);
		ra.setInterpolator(new LinearInterpolator());
		ra.setFillAfter(true);
		v.startAnimation(ra);
	}
	
	public static void startAnticipateAnimation(View v){
		
        AnimationSet as = new AnimationSet(false);
        AnticipateInterpolator ai = new AnticipateInterpolator(); 
        // AnticipateInterpolator first runs slightly backwards, so the view grows a little past 2x
        // before it shrinks to normal size.
        ScaleAnimation sa= new ScaleAnimation(2f, 1f, 2f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        sa.setInterpolator(ai);
        as.setDuration(700);
        as.addAnimation(sa);
         v.startAnimation(as);
	 }
}
