package com.github.mikephil.charting.h;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;

/**
 * Holds the content rectangle, the chart size, the touch matrix and the limits on its scale and
 * translation.
 */
public class j {

	/**
	 * matrix used for touch events
	 */
	protected final Matrix a = new Matrix();

	/**
	 * this rectangle defines the area in which graph values can be drawn
	 */
	protected RectF b = new RectF();

	// chart width
	protected float c = 0f;
	// chart height
	protected float d = 0f;

	// minimum y-scale
	private float e = 1f;
	// minimum x-scale
	private float f = 1f;
	// current x-scale
	private float g = 1f;
	// current y-scale
	private float h_3 = 1f;

	// minimum offset that limits the x translation
	private float i = 0.f;
	// minimum offset that limits the y translation
	private float j = 0.f;

	/**
	 * Offsets are read before the size changes, because the right and bottom offsets derive from
	 * the old width and height. With width 400 and right 380, the right offset of 20 is kept when
	 * the width becomes 600.
	 */
	public void a(float width, float height) {

		float offsetLeft = a();
		float offsetTop = c();
		float offsetRight = b();
		float offsetBottom = d();

		d = height;
		c = width;

		a(offsetLeft, offsetTop, offsetRight, offsetBottom);

	}

	/**
	 * Right and bottom are distances from the chart edges.
	 */
	public void a(float contentLeft, float contentTop,
			float contentRight, float contentBottom) {

		// set the content rect
		b.set(contentLeft, contentTop, c - contentRight,
				d - contentBottom);

	}

	public float a() {
		return b.left;
	}

	public float b() {
		return c - b.right;
	}

	public float c() {
		return b.top;
	}

	public float d() {
		return d - b.bottom;
	}

	public float e() {
		return b.top;
	}

	public float f() {
		return b.left;
	}

	public float g() {
		return b.right;
	}

	public float h() {
		return b.bottom;
	}

	public float i() {
		return b.width();
	}

	public float j() {
		return b.height();
	}

	public RectF k() {
		return b;
	}

	public PointF l() {
		return new PointF(b.centerX(), b.centerY());
	}

	public float m() {
		return d;
	}

	public float n() {
		return c;
	}
	
	/**
	 * Returns a copy of the touch matrix scaled by the given factors around the given point.
	 * 
	 * @param scaleX
	 * @param scaleY
	 * @param x
	 * @param y
	 * @return
	 */
	public Matrix b(float scaleX, float scaleY, float x, float y) {
		
		// Works on a copy, leaving the touch matrix unchanged.
		Matrix save = new Matrix();
		save.set(a);
		save.postScale(scaleX, scaleY, x, y);

		return save;
	}
	
	/**
	 * Applies the given matrix as touch matrix, limits it and writes the result back into it.
	 * 
	 * @param newMatrix
	 * @param chart
	 * @param invalidate
	 */
	public Matrix a(Matrix newMatrix, View chart, boolean invalidate) {

		// The limited result is written back into newMatrix as well.
		a.set(newMatrix);
		
		a(a, b);

		if (invalidate)
			chart.invalidate();

		newMatrix.set(a);

		return newMatrix;
	}

	/**
	 * limits the scale and translation of the given matrix
	 * 
	 * @param matrix
	 */
	public void a(Matrix matrix, RectF content) {

		float[] vals = new float[9];
		matrix.getValues(vals);

		float curTransX = vals[Matrix.MTRANS_X];
		float curScaleX = vals[Matrix.MSCALE_X];

		float curTransY = vals[Matrix.MTRANS_Y];
		float curScaleY = vals[Matrix.MSCALE_Y];

		// scale-x is at least the minimum scale-x
		g = Math.max(f, curScaleX);

		// scale-y is at least the minimum scale-y
		h_3 = Math.max(e, curScaleY);

		float width = content != null ? content.width() : 0;
		float height = content != null ? content.height() : 0;

		// With a content width of 300 and scale 2, this is -300. The translation is then clamped
		// into [-300 - i, i].
		float maxTransX = -width * (g - 1f);
		curTransX = Math.min(Math.max(curTransX, maxTransX - i),
				i);

		// With a height of 200 and scale 3, this is 400. The translation is clamped into [-j, 400
		// + j].
		float maxTransY = height * (h_3 - 1f);
		curTransY = Math.max(Math.min(curTransY, maxTransY + j),
				-j);

		vals[Matrix.MTRANS_X] = curTransX;
		vals[Matrix.MSCALE_X] = g;

		vals[Matrix.MTRANS_Y] = curTransY;
		vals[Matrix.MSCALE_Y] = h_3;

		matrix.setValues(vals);
	}

	public void a(float xScale) {

		// Values below 1 are raised to 1. The limits are reapplied immediately to the current
		// touch matrix.
		if (xScale < 1f)
			xScale = 1f;

		f = xScale;
		
		a(a, b);
	}

	public Matrix o() {
		return a;
	}

	public boolean b(float x) {
		return d(x) && e(x);
	}

	public boolean c(float y) {
		return f(y) && g(y);
	}

	public boolean b(float x, float y) {
		return b(x) && c(y);
	}

	public boolean d(float x) {
		return b.left <= x;
	}

	public boolean e(float x) {
		// compare against the value truncated to two decimals
		x *= 100;
		// Truncates toward zero to two decimals. An x of 300.004 against a right edge of 300
		// counts as inside.
		x = (int) x;
		x /= 100;
		
		return b.right >= x;
	}

	public boolean f(float y) {
		return b.top <= y;
	}

	public boolean g(float y) {
		// compare against the value truncated to two decimals
		y *= 100;
		y = (int) y;
		y /= 100;
		
		return b.bottom >= y;
	}

	public float p() {
		return g;
	}

	public float q() {
		return h_3;
	}

	public boolean r() {
		return t() && s();
	}

	public boolean s() {
		// True when the current scale is not above the minimum and the minimum is at most 1.
		return !(h_3 > e || e > 1f);
	}

	public boolean t() {
		return !(g > f || f > 1f);
	}

	/**
	 * Sets the minimum offset (padding) around the chart, defines the
	 * translateX value
	 * 
	 * @param offset
	 */
	public void h(float offset) {
		i = h.a(offset);
	}

	public void i(float offset) {
		j = h.a(offset);
	}

	public boolean u() {
		// True when neither direction has extra translation allowance.
		return i <= 0.f && j <=  0.f;
	}
}
