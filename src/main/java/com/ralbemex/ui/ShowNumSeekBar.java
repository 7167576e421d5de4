/*
 * Draws a hand-painted horizontal slider: a track across the padded width, a draggable circle, and
 * the current number above that circle. onSizeChanged records the track length, and onDraw places
 * the thumb at the left padding on the first draw before painting. onTouchEvent moves the thumb
 * only during a drag that began on the thumb. On every touch event it maps the thumb's x to value
 * and reports it to the listener. setRange sets the bounds and resets value to the lower bound.
 */
package com.ralbemex.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ralbemex.chazhengxin.R;
import com.ralbemex.util.Utility;

public class ShowNumSeekBar extends View{
	/**
	 * Bounds are held in units of scale, so the value shown is the mapped position truncated to a
	 * whole number and then multiplied by scale.
	 */
	private float minValue = 300,maxValue = 800;
	private int scale = 1000,value = 0;//收益默认多少,保留到小数点后多少位
	private Paint rightTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG),leftTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
	private Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint targetDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean dragging;//测试滑块是否处于拖动中
	private Point thumbPosition = new Point();
	/**
	 * dotRadius is assigned in onDraw and trackWidth in onSizeChanged; the value mapping in
	 * onTouchEvent divides by trackWidth.
	 */
	private int dotRadius,trackWidth;//圆圈半径，轨道长度
	
	public ShowNumSeekBar(Context context,AttributeSet attrs,int defStyle){
		super(context, attrs, defStyle);

		rightTrackPaint.setColor(getResources().getColor(R.color.limit_seek_bar_line));
		rightTrackPaint.setStrokeWidth(3);
		rightTrackPaint.setStrokeCap(Paint.Cap.ROUND);
		
		leftTrackPaint.setColor(getResources().getColor(R.color.limit_seek_bar_line));
		leftTrackPaint.setStrokeWidth(3);
		leftTrackPaint.setStrokeCap(Paint.Cap.ROUND);

		dotPaint.setColor(getResources().getColor(R.color.limit_seek_bar_dot));
		dotPaint.setStrokeWidth(Utility.dpToPx(getContext(), 2));
		
		targetDotPaint.setColor(getResources().getColor(R.color.limit_seek_bar_dot_tar));
		targetDotPaint.setStrokeWidth(Utility.dpToPx(getContext(), 2));
		
		textPaint.setColor(getResources().getColor(R.color.limit_seek_bar_dot));
		textPaint.setStrokeWidth(Utility.dpToPx(getContext(), 2));
		textPaint.setTextSize(Utility.dpToPx(getContext(), 24));
	}
	
	public ShowNumSeekBar(Context context){
		this(context, null);
	}
	
	public ShowNumSeekBar(Context context,AttributeSet attrs){
		this(context, attrs,0);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec,heightMeasureSpec);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		int left = getPaddingLeft();
		trackWidth = getWidth()-getPaddingRight()-left;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		int left = getPaddingLeft();
		// The track's y is the vertical centre, raised by half the stroke width.
		int lineHeight = (int) (getHeight()/2-rightTrackPaint.getStrokeWidth()/2);
		int right = getWidth()-getPaddingRight();
		int halfWidth = right/2;
		dotRadius = Utility.dpToPx(getContext(), 7);
		
		// An x of zero means the thumb has not been placed yet, so it starts at the left padding,
		// which maps to minValue.
		if(thumbPosition.x==0){
			//初始化滑块位置
			thumbPosition.x = getPaddingLeft();
			thumbPosition.y = lineHeight;		
		}
		//画左边轨道
		canvas.drawLine(left, lineHeight,thumbPosition.x,lineHeight, leftTrackPaint);
		//画右边轨道
		canvas.drawLine(thumbPosition.x,lineHeight,right,lineHeight,rightTrackPaint);
		//画可拖动的圆圈
		if(dragging){
			// The larger halo is drawn under the thumb only while a drag is in progress.
			canvas.drawCircle(thumbPosition.x,lineHeight,dragging?dotRadius+Utility.dpToPx(getContext(), 5):dotRadius,targetDotPaint);
		}
		canvas.drawCircle(thumbPosition.x,lineHeight,dotRadius,dotPaint);
		//画收益数字文本
		float textWidth = textPaint.measureText(value+"");
		// The number is centred horizontally on the thumb and drawn 19dp above the track.
		canvas.drawText(value+"", thumbPosition.x-textWidth/2, lineHeight-Utility.dpToPx(getContext(),19), textPaint);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean hitThumb = false;
		switch(event.getAction()){
		case MotionEvent.ACTION_DOWN:
			// A press away from the thumb's hit box starts no drag, so tapping the track does not
			// move the thumb.
			dragging = hitThumb = hitTestThumb(event);
			if(hitThumb&&event.getX()<getWidth()-getPaddingRight()&&event.getX()>getPaddingLeft()){
				thumbPosition.x = (int) event.getX();
				invalidate();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_OUTSIDE:
			dragging = false;
			invalidate();
			break;
		case MotionEvent.ACTION_MOVE:
			if(dragging){
				// Clamps the thumb to the range from the left padding to the width minus the right
				// padding.
				if(event.getX()>=getWidth()-getPaddingRight()){
					thumbPosition.x = getWidth()-getPaddingRight();
				}else if(event.getX()<=getPaddingLeft()){
					thumbPosition.x = getPaddingLeft();
				}else{
					thumbPosition.x = (int) event.getX();
				}
				invalidate();
			}
			break;
		}
		// With bounds 300 and 800 and the thumb halfway along the track, 0.5*500+300 gives 550,
		// and 550*1000 gives 550000.
		value = (int) (((thumbPosition.x-getPaddingLeft())/(float)trackWidth*(maxValue-minValue)+minValue))*scale;
		
		if(valueListener!=null){
			valueListener.onValueChanged(value);
		}
		// Returning true during a drag keeps the rest of the gesture's events coming to this view.
		return dragging||super.onTouchEvent(event);
	}
	
	public boolean hitTestThumb(MotionEvent event){
		// The hit box is a square reaching the thumb radius plus 4dp on each side of the thumb's
		// centre.
		Rect localRect = new Rect(thumbPosition.x-dotRadius-Utility.dpToPx(getContext(), 4),thumbPosition.y-dotRadius-Utility.dpToPx(getContext(), 4),
				thumbPosition.x+dotRadius+Utility.dpToPx(getContext(), 4),thumbPosition.y+dotRadius+Utility.dpToPx(getContext(), 4));
		return localRect.contains((int)event.getX(), (int)event.getY());
	}
	
	public void setRange(float minValue,float maxValue){
		// For example, setRange(300000, 800000) stores 300 and 800 and resets value to 300000.
		this.minValue = minValue/scale;
		this.maxValue = maxValue/scale;
		value = (int)this.minValue*scale;
		if(valueListener!=null){
			valueListener.onValueChanged(value);
		}
		invalidate();
	}
	
	public static interface OnValueChangedListener{
		public void onValueChanged(int value);
	}
	
	private OnValueChangedListener valueListener;
	/**
	 * Only one listener is kept, and each call replaces the previous one.
	 */
	public void setmCallBack(OnValueChangedListener valueListener){
		this.valueListener = valueListener;
	}

}
