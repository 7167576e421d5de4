/*
 * Draws a percentage either as a circular arc (progressType 0) or as a horizontal line
 * (progressType 1). Styled attributes are read once in the constructor; onSizeChanged then builds
 * the rectangles, paints and line endpoints that onDraw uses, so drawing depends on that size pass
 * having run. The setters turn the value into a progress number plus a sweep of 3.6 degrees per
 * percent, which onDraw reads for the arc, the line length and the centred text.
 */
package com.ralbemex.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.ralbemex.credit.AttrIds;

public class CustomProgressBar extends View {
	private float defaultStrokeWidth = 10f;
	private float strokeWidth, trackWidth, ringWidth;
	private int progressColor, trackColor, ringColor, progress;
	private int width, height;
	private float paddingLeft, paddingRight, paddingTop, paddingBottom;
	private int startAngle = -90;
	private float sweepAngle;
	private boolean solidFill = false;
	private int progressType, shape;
	private RectF outerRect, ringRect, innerRect, boundsRect;
	private Paint trackPaint, progressPaint, ringPaint;
	private Paint progressLinePaint, trackLinePaint, centerFillPaint;
	private int textColor;
	private float textSize, percentSize, spacing, textX, textY;
	private Paint textPaint, symbolPaint;
	private boolean showText, filled;
	private float startX, centerY, pointX, pointY, lineLength;
	private boolean showMarker;

	
	public CustomProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray typedArray = context.obtainStyledAttributes(attrs, AttrIds.StyleableAttrs.CustomProgressBar);
		readAttributes(typedArray);

	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		width = w;
		height = h;
		updateLayout();
		createPaints();
		updateLinePoints();
		invalidate();
	}

	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		width = getMeasuredWidth();
		height = getMeasuredHeight();
		// Keeps whatever the base View measured; width and height are set again in onSizeChanged.
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		switch (progressType) {
		case 0:
			if (ringWidth > 0) {
				// The ring paint strokes two full circles, one just inside the padding and one
				// just inside the track, framing the track between them.
				canvas.drawArc(ringRect, 360, 360, false, ringPaint);// 画外圆(画最外面的大圆环)
				canvas.drawArc(innerRect, 360, 360, false, ringPaint);// 画内圆(画最里面的小圆环)
			}

			if (!filled) {
				// 画圆圈
				canvas.drawArc(outerRect, 360, 360, false, trackPaint);// 画背景
				canvas.drawArc(outerRect, startAngle, sweepAngle, false, progressPaint);// 画进度动画
				if (showMarker) {
					drawMarker(canvas, startAngle);
					drawMarker(canvas, startAngle + sweepAngle);
				}
			} else {
				// Filled mode paints either a solid disc in the progress colour or a pie: a full
				// track-coloured disc with a progress-coloured wedge over it.
				if (solidFill) {
					centerFillPaint.setColor(progressColor);
					canvas.drawCircle(paddingLeft + (width - paddingLeft - paddingRight) / 2, paddingTop
							+ (height - paddingTop - paddingBottom) / 2, (width - paddingLeft
							- paddingRight) / 2, centerFillPaint);
				} else {
					centerFillPaint.setColor(trackColor);
					canvas.drawArc(outerRect, 360, 360, true, centerFillPaint);// 画背景
					centerFillPaint.setColor(progressColor);
					canvas.drawArc(outerRect, startAngle, sweepAngle, true, centerFillPaint);// 画进度动画
				}
			}
			// 画进度文字
			// 文字的baseline属于文字内容的中线，文字会上下居中
			if (showText) {
				// Half the ascent-to-descent height minus the descent places the baseline so the
				// glyphs sit vertically centred on the view's middle.
				float textHeight = (textPaint.descent() - textPaint.ascent()) / 2;
				float offsetY = textHeight - textPaint.descent();
				// Half the number's width plus half the % width centres the combined string; for
				// progress 42, "42" starts at textX and "%" follows right after its measured
				// width.
				float offsetX = (textPaint.measureText((progress + "")) / 2 + symbolPaint.measureText("%") / 2);
				textX = getWidth() / 2 - offsetX;
				textY = getHeight() / 2 + offsetY;
				canvas.drawText((progress + ""), textX, textY, textPaint);
				canvas.drawText("%", textX + textPaint.measureText((progress + "")), textY, symbolPaint);
			}
			break;
		// Line mode: the progress line spans progress/100 of the padded width, e.g. 50 on a 300 px
		// line ends at startX + 150.
		case 1:
			// draw background line first
			canvas.drawLine(startX, centerY, startX + lineLength, pointY, trackLinePaint);
			// draw actual progress line
			canvas.drawLine(startX, centerY, startX + (progress) / 100f * lineLength, pointY, progressLinePaint);
			break;
		}
	}

	/**
	 * degree follows the canvas arc convention: 0 is three o'clock, and angles grow clockwise, so
	 * -90 is the top. The radius is cut by the ring and half the track, as the arc's rectangle is,
	 * so the dot, one stroke wide, sits on the stroke's centerline.
	 */
	public void drawMarker(Canvas canvas, float degree) {
		float radius = (width - paddingLeft - paddingRight) / 2 - ringWidth - trackWidth / 2;
		float pointX = (float) Math.cos(degree * (Math.PI / 180)) * radius;
		float pointY = radius * (float) Math.sin(degree * (Math.PI / 180));
		canvas.drawCircle(paddingLeft + (width - paddingLeft - paddingRight) / 2 + pointX,
				paddingTop + (height - paddingTop - paddingBottom) / 2 + pointY, strokeWidth / 2, centerFillPaint);
	}

	public void updateLayout() {
		paddingLeft = getPaddingLeft();
		paddingTop = getPaddingTop();
		paddingRight = getPaddingRight();
		paddingBottom = getPaddingBottom();

		// Whichever of the progress and track widths is set fills in the other; stroke 0 with
		// track 8 becomes 8 and 8, and both 0 become 10.
		if (strokeWidth == 0 && trackWidth > 0) {
			strokeWidth = trackWidth;
		} else if (strokeWidth > 0 && trackWidth == 0) {
			trackWidth = strokeWidth;
		} else if (strokeWidth == 0 && trackWidth == 0) {
			strokeWidth = defaultStrokeWidth;
			trackWidth = defaultStrokeWidth;
		}
		// Strokes are centred on their rect's edge, so each inset is the space taken by the
		// strokes outside it plus half its own. Example: ring 4 and track 10 give ring inset 2
		// (stroke spans 0 to 4), track inset 9 (spans 4 to 14) and inner ring inset 16 (spans 14
		// to 18).
		float ringWidthStart = ringWidth + trackWidth / 2;
		float ringWidthEnd = ringWidth / 2;
		float padding = ringWidth + ringWidth * 0.5f + trackWidth;

		outerRect = new RectF(paddingLeft + ringWidthStart, paddingTop + ringWidthStart, width - paddingRight
				- ringWidthStart, height - paddingBottom - ringWidthStart);
		ringRect = new RectF(paddingLeft + ringWidthEnd, paddingTop + ringWidthEnd, width - paddingRight
				- ringWidthEnd, height - paddingBottom - ringWidthEnd);
		innerRect = new RectF(paddingLeft + padding, paddingTop + padding, width - paddingRight - padding, height
				- paddingBottom - padding);
		boundsRect = new RectF(paddingLeft, paddingTop, width - paddingRight, height - paddingBottom);
	}

	/**
	 * Rebuilt on each size change; both line paints use strokeWidth, so the progress line covers
	 * the track line exactly, and centerFillPaint's colour is reset in onDraw for filled mode and
	 * also used for markers.
	 */
	public void createPaints() {

		// 画外圆弧画笔
		ringPaint = new Paint();
		ringPaint.setColor(ringColor);
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setAntiAlias(true);
		ringPaint.setStrokeWidth(ringWidth);

		// 画内圆轨迹
		trackPaint = new Paint();
		trackPaint.setColor(trackColor);
		trackPaint.setStyle(Paint.Style.STROKE);
		trackPaint.setStrokeWidth(trackWidth);
		trackPaint.setAntiAlias(true);

		// Paint the progress.
		progressPaint = new Paint();
		progressPaint.setColor(progressColor);
		progressPaint.setStyle(Paint.Style.STROKE);
		progressPaint.setStrokeWidth(strokeWidth);
		progressPaint.setAntiAlias(true);

		// Paint the progress.
		progressLinePaint = new Paint();
		progressLinePaint.setColor(progressColor);
		progressLinePaint.setStyle(Paint.Style.STROKE);
		progressLinePaint.setAntiAlias(true);
		progressLinePaint.setStrokeWidth(strokeWidth);

		// Paint the track.
		trackLinePaint = new Paint();
		trackLinePaint.setColor(trackColor);
		trackLinePaint.setStyle(Paint.Style.STROKE);
		trackLinePaint.setStrokeWidth(strokeWidth);
		trackLinePaint.setAntiAlias(true);

		// Paint the text.
		textPaint = new Paint();
		textPaint.setColor(textColor);
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setAntiAlias(true);
		textPaint.setTextSize(textSize);

		symbolPaint = new Paint();
		symbolPaint.setColor(textColor);
		symbolPaint.setStyle(Paint.Style.FILL);
		symbolPaint.setAntiAlias(true);
		symbolPaint.setTextSize(percentSize);

		centerFillPaint = new Paint();
		centerFillPaint.setColor(progressColor);
		centerFillPaint.setStyle(Paint.Style.FILL);
		centerFillPaint.setAntiAlias(true);
	}
	
	/**
	 * Centres the line vertically across the padded width; pointY equals centerY, so both drawn
	 * lines are horizontal.
	 */
	public void updateLinePoints() {
		startX = paddingLeft;
		centerY = height / 2f;
		pointX = startX;
		pointY = centerY;
		lineLength = width - paddingLeft - paddingRight;
	}

	

	
	public void readAttributes(TypedArray typedArray) {

		// Indices follow the order of the CustomProgressBar styleable array; each second argument
		// is the default used when the attribute is absent.
		progressColor = typedArray.getColor(0, 0xffadadad);
		trackColor = typedArray.getColor(4, 0xff00aeae);
		ringColor = typedArray.getColor(6, 0xff9d9d9d);

		strokeWidth = typedArray.getDimension(1, 0);
		trackWidth = typedArray.getDimension(5, 0);
		ringWidth = typedArray.getDimension(7, 0);

		progressType = typedArray.getInteger(3, 0);// 1 line, 0 arc
		
		shape = typedArray.getInteger(2, 1);

		startAngle = typedArray.getInteger(8, -90);// start angle of the arc in degrees

		textColor = typedArray.getColor(9, 0xff3c3c3c);
		textSize = typedArray.getDimension(10, 20);
		percentSize = typedArray.getDimension(11, 10);// %

		spacing = typedArray.getDimension(12, 0);
		showText = typedArray.getBoolean(13, true);
		filled = typedArray.getBoolean(14, false);
		showMarker = typedArray.getBoolean(15, false);
		// Recycling hands the array back, so it must not be read after this call.
		typedArray.recycle();
	}
	
	public void setProgress(int progress) {
		// Modulo 101 leaves 0 to 100 unchanged and wraps larger values, e.g. 150 becomes 49 with a
		// sweep of 176.4 degrees; a negative input stays negative and gives a negative sweep.
		int sub = progress % 101;
		this.progress = sub;
		sweepAngle = this.progress * 3.6f;
		postInvalidate();
	}

	public void setProgress(float progress) {
		// The float is reduced modulo 101 and then truncated, so 42.7 becomes 42.
		int sub = (int) (progress % 101);
		this.progress = sub;
		sweepAngle = this.progress * 3.6f;
		postInvalidate();
	}

	public float getProgress() {
		return progress;
	}

	// 根据当前角度计算进度
	public void setcurrentDegree(float currentDegree) {
		this.sweepAngle = currentDegree;
		// 向上取整
		this.progress = (int) (Math.ceil(this.sweepAngle / 3.6));
		postInvalidate();
	}

}
