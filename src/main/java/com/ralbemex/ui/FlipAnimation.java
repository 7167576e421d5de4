/*
 * Runs a one-second 3D flip about the vertical axis around a fixed pivot, built as a Camera
 * rotation that applyTransformation recomputes each frame. The camera is created in initialize, so
 * the framework must initialize the animation before any frame is drawn.
 */
package com.ralbemex.ui;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class FlipAnimation extends Animation {
	private final float pivotX;
	private final float pivotY;
	private Camera camera;
	private final boolean reverse;
	
	public FlipAnimation(float pivotX, float pivotY, boolean reverse) {
		this.pivotX = pivotX;
		this.pivotY = pivotY;
		this.reverse = reverse;

		setDuration(1000);
	}

	@Override
	public void initialize(int width, int height, int parentWidth,
			int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		camera = new Camera();
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		if(listener != null) {
			listener.onProgress(interpolatedTime);
		}
		float fromDegrees, toDegrees;
		if(reverse) {
			fromDegrees = 0.0f;
			toDegrees = 180.0f;
		} else if(!reverse) {
			fromDegrees = 360.0f;
			toDegrees = 180.0f;
		} else {
			fromDegrees = 0.0f;
			toDegrees = 0.0f;
		}
		// The angle is interpolated and, past the midpoint, pulled back by 180 so the second half
		// looks like the back face turning in; e.g. with reverse false at time 0.75, 360 + (180 -
		// 360) * 0.75 = 225, minus 180 gives 45 degrees.
		float degrees = fromDegrees + (toDegrees - fromDegrees)
				* interpolatedTime;
		boolean overHalf = (interpolatedTime > 0.5f);
		if (overHalf) {
			degrees -= 180.0f;
		}

		// The depth is a tent over time: 0 at both ends and at most 155 at time 0.5; e.g. time
		// 0.75 gives 310 * (0.5 - 0.25) = 77.5.
		float depthZ = 310.0f * (0.5f - Math.abs(interpolatedTime - 0.5f));

		final Matrix matrix = t.getMatrix();

		camera.save();
		camera.translate(0.0f, 0.0f, depthZ);
		camera.rotateY(degrees);
		camera.getMatrix(matrix);
		camera.restore();

		// Pre and post translation move the pivot to the origin before the camera matrix and back
		// after, so the rotation turns about (pivotX, pivotY) and not the view's top-left corner.
		matrix.preTranslate(-pivotX, -pivotY);
		matrix.postTranslate(pivotX, pivotY);
	}

	public interface ProgressListener {
		void onProgress(float interpolatedTime);
	}
	
	private ProgressListener listener;
}
