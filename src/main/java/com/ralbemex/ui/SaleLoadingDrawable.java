/*
 * Draws a "SALE" loading mark inside the largest square centered in the bounds. Four letter boxes
 * slide together, merge into one box that grows, then shrink back and slide apart. With a View,
 * start runs an endless Animation that updates offsetX, shiftY and extraTextSize frame by frame.
 * With a Context, the caller drives those values through updateProgress. resetValues derives every
 * size from the square, and draw uses offsetX and shiftY to choose between separate letters and
 * the merged box.
 */
package com.ralbemex.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

import com.ralbemex.util.Utility;

public class SaleLoadingDrawable extends Drawable implements Animatable {
	
	View view;
	
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * The square region set by onBoundsChange; every size is derived from it.
	 */
	private RectF bounds = new RectF();
	
	/**
	 * segmentWidth is a quarter of the square's side, and letterSize is a quarter of that; for
	 * example, a 400 px square gives segment 100, letter 25 and text size 50.
	 */
	private float segmentWidth = 0,letterSize = 0;
	/**
	 * offsetX runs from 0 to letterSize as letters slide inward; shiftY grows the merged box.
	 */
	private float offsetX = 0,shiftY = 0;
	/**
	 * extraTextSize is added to textSize while the letters are merged, up to 6 dp.
	 */
	private int textSize = 0, extraTextSize = 0;
	private Context context;
	


	public SaleLoadingDrawable(View view){
		this.view = view;
		
		// A View is required because the animation is started on it.
		if(this.view==null){
			throw new IllegalArgumentException("View 不可为空！");
		}
		
		paint.setColor(Color.WHITE);
		context = this.view.getContext();
		
		// 动画
		Interpolator accelerate = new AccelerateDecelerateInterpolator();
		// Eases the third and fourth phases; the first two use the accelerate-decelerate curve.
		Interpolator decelerate = new DecelerateInterpolator();
		
		
		// Works by deltas. Each frame adds the difference in interpolated value between the
		// previous progress and now, so offsetX and shiftY accumulate; extraTextSize is set from
		// the phase ratio. The 1200 ms
		// is split into four 300 ms phases: slide in, grow, shrink, slide out.
		animation = new Animation() {
			
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {
				
				// 一套动作300ms
				float time = 300;
				float timeRatio = 4.0f;
				float totalTime = timeRatio*time;
				
				// 当前时长和上次动画到现在的时长
				float duration = interpolatedTime*totalTime;
				// progress holds the previous frame's interpolatedTime, so the difference between
				// duration and lastDuration is this frame's step; for example, 0.1 then 0.2 gives
				// 120 ms then 240 ms.
				float lastDuration = progress*totalTime;
				
				// Phase one: a frame moving from 120 ms to 240 ms adds letterSize*(f(0.8)-f(0.4))
				// to offsetX.
				if(duration<=time){
					float amount = letterSize * ( accelerate.getInterpolation(duration/time) - accelerate.getInterpolation(lastDuration/time) );
					offsetX += amount;
					
				}else if(duration<=time*2){
					// Pins offsetX at its end value, whatever per-frame rounding came before.
					offsetX = letterSize;
					
					// S、A、L、E 向下移动
					float shiftDuration = duration - time;
					float shiftRatio = shiftDuration/time;
					
					float lastShiftRatio = ( lastDuration - time )/time;
					float amount = letterSize* ( accelerate.getInterpolation(shiftRatio) - accelerate.getInterpolation(lastShiftRatio) );
					shiftY += amount;
					
					// 字号增大
					float maxReduceAmount = Utility.dpToPx(view.getContext(), 6);
					// The text grows with the same eased ratio, reaching about 6 dp at the end of
					// phase two.
					float reduceAmount = maxReduceAmount*accelerate.getInterpolation(shiftRatio);
					extraTextSize = (int) reduceAmount;
					
				}else if(duration<=time*3){
					float shiftDuration = duration - time - time;
					float shiftRatio = shiftDuration/time;
					float lastShiftRatio = ( lastDuration - time - time )/time;
					
					float amount = letterSize*( decelerate.getInterpolation(shiftRatio) - decelerate.getInterpolation(lastShiftRatio) );
					// Phase three: the box shrinks back as shiftY falls by eased steps.
					shiftY -= amount;
					
					
					// 字号减小
					float maxReduceAmount = Utility.dpToPx(view.getContext(), 6);
					float reduceAmount = maxReduceAmount*accelerate.getInterpolation(shiftRatio);
					// The extra size falls from 6 dp toward 0 as the ratio nears 1.
					extraTextSize = (int) (maxReduceAmount - reduceAmount);
					
				}else if(duration<= totalTime){
					// shiftY is held at letterSize, which stops the merged box from drawing while
					// offsetX falls and the letters separate.
					shiftY = letterSize;
					
					float shiftDuration = duration - time - time - time;
					float shiftRatio = shiftDuration/time;
					float lastShiftRatio = ( lastDuration - time - time - time )/time;
					float amount = letterSize* ( decelerate.getInterpolation(shiftRatio) - decelerate.getInterpolation(lastShiftRatio) );
					offsetX -= amount;
				}
				
				// Saved for the next frame's delta.
				progress = interpolatedTime;
				invalidateSelf();
				
			}
		};
		
		animation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation arg0) {
				// On start and on each repeat, sizes are recomputed from the current bounds and
				// the offsets are zeroed, so every cycle begins with the letters apart.
				resetValues();
			}
			@Override
			public void onAnimationRepeat(Animation arg0) {
				resetValues();
			}
			@Override
			public void onAnimationEnd(Animation arg0) {
			}
		});
		
		animation.setDuration(1200);
		animation.setRepeatMode(Animation.RESTART);
		animation.setRepeatCount(Animation.INFINITE);
		// A linear interpolator keeps interpolatedTime proportional to elapsed time; each phase
		// applies its own easing.
		animation.setInterpolator(new LinearInterpolator());
		
	}
	
	public SaleLoadingDrawable(Context context){
		this.context = context;
		// Bounds are still zero here, so letterSize is 0 until updateProgress recomputes it.
		resetValues();
	}
	
	private void resetValues(){
		// 分为4段，把S，A，L，E分别放在这些区域。
		segmentWidth = (bounds.right-bounds.left)/4;
		// segment内base box的边长。正方形区域。边长比segment小。
		letterSize = segmentWidth/4;
		
		offsetX = 0;
		shiftY = 0;
		progress = 0;
		
		textSize = (int) (segmentWidth/2);
		
		extraTextSize = 0;
	}
	
	
	Animation animation;
	float progress;
	
	
	
	
	
	/**
	 * 更新进度。进度为0到max
	 * @param progress 当前进度
	 * @param max 最大进度
	 */
	public void updateProgress(float progress,float max){
		
		// Sizes are computed lazily while letterSize is still 0, for example once bounds have
		// arrived.
		if(0==letterSize){
			resetValues();
		}
		
		// The first two-thirds of max slides the letters. With max 100, progress 33.3 gives ratio
		// 0.5 and offsetX letterSize/2. Progress 100 gives ratio (100-66.7)/66.7 = 0.5, so shiftY
		// is letterSize/2 and 3 dp of extra text.
		if(progress<=max/1.5f){
			
			shiftY = 0;
			float ratio = progress/(max/1.5f);
			offsetX = ratio*letterSize;
		
		}else if(progress<=max){
		
			offsetX = letterSize;
			float ratio = (progress-max/1.5f)/(max/1.5f);
			shiftY = ratio*letterSize;

			// 控制字号增大
			extraTextSize = (int) (ratio*Utility.dpToPx(context, 6));
			
		}else{
			
			// Progress above max leaves the state unchanged and skips the redraw.
			return;
		}
		
		invalidateSelf();
	}
	
	
	@Override
	protected void onBoundsChange(Rect bounds) {
		// Centers the largest square: a 200x400 area keeps its left and right and moves top down
		// 100 px. Sizes update only when resetValues runs next.
		super.onBoundsChange(bounds);
		int width = bounds.right - bounds.left;
		int height = bounds.bottom - bounds.top;
		
		// 正方形效果
		if (width < height) {
			// width = height 
			this.bounds.left = bounds.left;
			this.bounds.right = bounds.right;
			this.bounds.top = bounds.top + height / 2 - width / 2;
			this.bounds.bottom = this.bounds.top + width;
			
		} else if (width > height) {
			// height = width
			this.bounds.top = bounds.top;
			this.bounds.bottom = bounds.bottom;
			this.bounds.left = bounds.left + width / 2 - height / 2;
			this.bounds.right = this.bounds.left + height;
			
		} else {
			// width = height
			this.bounds.left = bounds.left;
			this.bounds.top = bounds.top;
			this.bounds.right = bounds.right;
			this.bounds.bottom = bounds.bottom;
		}
	}
	
	
	
	
	@Override
	public void draw(Canvas canvas) {
		
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(textSize+extraTextSize);
		
		Rect rect = new Rect();
		// While the letters are apart, signs 3, 1, -1 and -3 move the boxes toward the center.
		// With L = letterSize, offsetX 0 puts each 2L-wide box at 1L, 5L, 9L and 13L, centered in
		// its segment. offsetX L gives 4L, 6L, 8L and 10L, so the boxes touch and span 4L to 12L.
		if(offsetX<letterSize){
			for(int i=0;i<4;i++){
				
				
				String text = "";
				float sign = 0;
				if(i==0){
					sign = 3;
					text = "S";
				}else if(1==i){
					sign = 1;
					text = "A";
				}else if(2==i){
					sign = -1;
					text = "L";
				}else if(3==i){
					sign = -3;
					text = "E";
				}
				
				rect.left = (int) ((sign*offsetX) + (bounds.left + letterSize) + (i*segmentWidth));
				rect.right = (int) (rect.left + letterSize*2);
				rect.top = (int) (bounds.centerY() - letterSize);
				rect.bottom = (int) (bounds.centerY() + letterSize);
				
				paint.setColor(0xFFFF655B);
				canvas.drawRect(rect, paint);
				
				paint.setColor(Color.WHITE);
				// Separate letters use the base text size; extraTextSize applies only to the
				// merged box.
				paint.setTextSize(textSize);
				drawCenteredText(text, true, rect.left, rect.top, rect.right, rect.bottom, paint, canvas);
			}
		}else if(shiftY>0 && shiftY<letterSize){
			// The merged box starts at the center ±4L, exactly the span of the touching letters,
			// then narrows and grows taller by shiftY on each side. When shiftY is 0 or at least
			// letterSize here, nothing is drawn.
			rect.left = (int) (bounds.centerX() - letterSize*4 + shiftY);
			rect.right = (int) (bounds.centerX() + letterSize*4 - (shiftY));
			rect.top = (int) (bounds.centerY() - letterSize - shiftY);
			rect.bottom = (int) (bounds.centerY() + letterSize + shiftY);
			
			paint.setColor(0xFFFF655B);
			canvas.drawRect(rect, paint);
			
			paint.setColor(Color.WHITE);
			paint.setTextSize(textSize+extraTextSize);
			drawCenteredText("SALE", true, rect.left, rect.top, rect.right, rect.bottom, paint, canvas);
			
		}

	}
	
	/**
	 * 将文本居中画到一个rect内
	 * 
	 * @param centralize 文字是中心还是左边对齐
	 */
	private void drawCenteredText(String text, boolean centralize,  int x0, int y0, int x1, int y1, Paint paint, Canvas canvas) {
		
		Rect child = new Rect(x0, y0, x1, y1);
		Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
		// fontMetrics.top is negative, so this places the baseline to center the glyph box
		// vertically within the rect.
		int baseline = child.top + ((child.bottom - child.top - fontMetrics.bottom + fontMetrics.top) / 2) - fontMetrics.top;
		if(centralize){
			// 水平居中
			paint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText(text, child.centerX(), baseline, paint);
		}else{
			paint.setTextAlign(Paint.Align.LEFT);
			canvas.drawText(text, child.left, baseline, paint);
		}
		
		
	}
	

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
		invalidateSelf();
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		paint.setColorFilter(cf);
		invalidateSelf();
	}

	@Override
	public int getOpacity() {
		// Reports translucent because the mark is drawn over a transparent background.
		return PixelFormat.TRANSLUCENT;
	}

	@Override
	public void start() {
		// Frames advance only while the host view draws. The constructor that takes a Context
		// leaves view and animation unset, and such a drawable only follows updateProgress.
		if (view != null) {
			view.startAnimation(animation);
		}
	}

	@Override
	public void stop() {
		// With the Context constructor, animation is null, so stop does nothing.
		if (animation != null) {
			animation.cancel();
		}
		
	}

	@Override
	public boolean isRunning() {
		// Infinite repeats keep this true from start until stop cancels the animation.
		return animation != null && (animation.hasStarted() && !animation.hasEnded());
	}
	
	


}
