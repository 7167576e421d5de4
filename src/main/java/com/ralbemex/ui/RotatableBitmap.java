package com.ralbemex.ui;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class RotatableBitmap {
	private Bitmap bitmap;
	private int rotation = 0;

	public RotatableBitmap() {
	}

	public RotatableBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		this.rotation = 0;
	}

	public void setRotation(int rotation) {
		this.rotation = rotation;
	}

	public int getRotation() {
		return rotation;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap b) {
		bitmap = b;
	}

	/**
	 * Needs a non-null bitmap when rotation is non-zero.
	 */
	public Matrix getRotationMatrix() {
		// Rotation happens around the center and then the rotated
		// image is positioned such that it fills the display
		Matrix m = new Matrix();
		if (rotation != 0) {
			int cx = bitmap.getWidth() / 2;
			int cy = bitmap.getHeight() / 2;
			m.preTranslate(-cx, -cy);
			m.postRotate(rotation);
			m.postTranslate(getDisplayWidth() / 2, getDisplayHeight() / 2);
		}
		return m;
	}

	/**
	 * True for odd multiples of 90, e.g. 90 or 270, but not 180. Integer division maps 100 to one
	 * quarter turn.
	 */
	public boolean isQuarterTurn() {
		int quarterTurns = rotation / 90;
		return ((quarterTurns % 2) != 0);
	}

	// Return the dimension of the BitmapView on the display in order to contain the
	// rotated image
	public int getDisplayHeight() {
		// A quarter turn swaps width and height, so the box fits the rotated image.
		return (isQuarterTurn() ? bitmap.getWidth() : bitmap.getHeight());
	}

	public int getDisplayWidth() {
		return (isQuarterTurn() ? bitmap.getHeight() : bitmap.getWidth());
	}

}
