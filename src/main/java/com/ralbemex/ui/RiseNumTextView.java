/*
 * Animates a number counting toward a target and shows each step as this view's text. A caller
 * sets a target with setIntTarget or setFloatTarget, which also picks the mode, then calls start.
 * start marks the view running and builds a ValueAnimator whose update listener writes every
 * frame. The running flag is shared: finish clears it and notifies the end listener, and any later
 * frame of that animator sees it cleared and cancels itself.
 */
package com.ralbemex.ui;

import android.content.Context;
import android.util.AttributeSet;

import java.text.DecimalFormat;

public class RiseNumTextView extends CustomTextView {
	private int state = 0;// 0：stop 1:running 
	private float startValue;
	private float targetValue;
	private int mode = 2;// 1:int 2:float
	private long duration = 1500;
	/**
	 * Formats float frames with at least one integer digit and exactly two decimals, so 3.5 shows
	 * as "3.50".
	 */
	private DecimalFormat decimalFormat = new DecimalFormat("##0.00");
	private OnEndListener endListener = null;
	
	/**
	 * Upper bounds for 1 to 9 digit values, with Integer.MAX_VALUE last so the scan in digitCount
	 * stops for any int.
	 */
	static final int[] THRESHOLDS = new int[] { 9, 99, 999, 9999, 99999, 999999,
			9999999, 99999999, 999999999, Integer.MAX_VALUE };
	
    public RiseNumTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTextSize(30.0f);
    }

    public RiseNumTextView(Context context) {
        super(context);
    }

	public RiseNumTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

    public boolean isRunning() {
    	return state==1;
    }
    
    private void animateFloat()
    {
    	final com.nineoldandroids.animation.ValueAnimator animator = com.nineoldandroids.animation.ValueAnimator.ofFloat(startValue,targetValue);
        animator.setDuration(duration);
        animator.addUpdateListener(new com.nineoldandroids.animation.ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(com.nineoldandroids.animation.ValueAnimator animation)
            {
            	// The running flag was cleared, so this animator ends itself here instead of
            	// overwriting the text.
            	if(!isRunning())
            	{
            		animation.cancel();
            		return;
            	}
                setText(decimalFormat.format((Float.parseFloat(animation.getAnimatedValue()
                        .toString()))));
                // The last frame ends the run; the end listener fires only once because finish
                // acts only while running.
                if(animation.getAnimatedFraction()>=1)
                	finish();
            }
        });
        animator.start();
    }

	private void animateInt() {
		final com.nineoldandroids.animation.ValueAnimator animator = com.nineoldandroids.animation.ValueAnimator.ofInt(new int[] { (int)startValue, (int)targetValue });
        animator.setDuration(duration);
        animator.addUpdateListener(new com.nineoldandroids.animation.ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(com.nineoldandroids.animation.ValueAnimator animation)
            {
            	if(!isRunning())
            	{
            		animation.cancel();
            		return;
            	}
            	// 个位数前补0
            	String preStr="";
            	// Single-digit targets pad every frame, so counting to 7 shows "00", "01" and so
            	// on up to "07".
            	if(targetValue<10)
            		preStr = "0";
            	setText(preStr + animation.getAnimatedValue().toString());
                if(animation.getAnimatedFraction()>=1)
                {
                	// Writes the exact target as the final text, e.g. "07", rather than relying on
                	// the last animated value.
                	if(targetValue<10)
                		setText(preStr + (int)targetValue);
                	finish();
                }
            }
        });
        animator.start();
	}
	
	/**
	 * Counts decimal digits by stepping through THRESHOLDS: 1234 passes 9, 99 and 999 and stops at
	 * 9999 with digits 3, then one is added to give 4. Zero and negative values give 1.
	 */
	static int digitCount(int value) {
		int digits = 0;
		while (value > THRESHOLDS[digits]) {
			digits++;
		}
		digits++;
		return digits;
	}

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        decimalFormat = new DecimalFormat("##0.00");
    }
    
    /**
     * Ignored while already running; otherwise mode 1 runs the integer animation and any other
     * mode the float one.
     */
    public void start() {
    	if(isRunning())
    		return;
    	state = 1;
    	if(mode==1)
    		animateInt();
    	else
    		animateFloat();
    }

    public void finish()
    {
    	if(isRunning())
    	{
    		state = 0;
            if (endListener != null)
                endListener.onEnd();
    	}
    }
    
    /**
     * Float mode counts up from 0.
     */
    public void setFloatTarget(float target)
    {
    	targetValue = target;
    	mode = 2;
    	startValue = 0;	
    }
    
    /**
     * Switches to integer mode; when this call returns, startValue is 0, so the count starts from
     * 0.
     */
    public void setIntTarget(int target)
	{
		targetValue = target;
		mode = 1;
		if (targetValue > 1000)
			startValue = target - (float) Math.pow(10, digitCount(target) - 2);
		else 
			startValue = target / 2;
		startValue = 0;	
	}
    
    public void setDuration(long duration)
    {
    	this.duration = duration;
    }
    
    public void setDuration(int duration)
    {
    	this.duration = duration;
    }
    
	public static interface OnEndListener {
		public void onEnd();
	}

	public void setOnEndListener(OnEndListener l) {
		this.endListener = l;
	}
    
}
