/*
 * Overlays CropOverlay highlights on a zoomable, pannable image and keeps each overlay's matrix
 * and crop rect in step with it: layout (once a bitmap is shown) and zoom copy the image matrix
 * into every overlay, while scrolling translates each overlay's matrix by the scroll distance.
 * While the owning CropActivity is not busy, a down picks a highlight and drag mode, moves feed
 * deltas to it and pan to keep it in view, and an up zooms toward it. The fields downX, downY,
 * activeEdge and activeHighlight are shared by onTouchEvent and the double-tap listener.
 */
package com.ralbemex.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.ralbemex.credit.CropActivity;

import java.util.ArrayList;

public class CropImageView extends ImageViewTouchBase {
	/**
	 * Must hold a CropActivity before any touch arrives, because onTouchEvent casts it to read the
	 * busy flag.
	 */
	public Context context;
	float downX, downY;
	int activeEdge;

	public ArrayList<CropOverlay> highlights = new ArrayList<CropOverlay>();
	CropOverlay activeHighlight = null;
	DoubleTapListener doubleTapListener;

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (displayedImage.getBitmap() != null) {
			for (CropOverlay hl : highlights) {
				hl.imageMatrix.set(getImageMatrix());
				hl.syncCropRect();
				// Shaded highlights are zoomed to again after each layout so the selection stays
				// framed at the new size.
				if (hl.shaded) {
					zoomToHighlight(hl);
				}
			}
		}
	}

	@Override
	protected void onZoom(float scale, float centerX, float centerY) {
		super.onZoom(scale, centerX, centerY);
		for (CropOverlay hl : highlights) {
			hl.imageMatrix.set(getImageMatrix());
			hl.syncCropRect();
		}
	}

	@Override
	protected void onScroll(float distanceX, float distanceY) {
		super.onScroll(distanceX, distanceY);

		for (int i = 0; i < highlights.size(); i++) {
			CropOverlay hl = highlights.get(i);
			// Scrolling shifts the image by this same distance, so translating each overlay's
			// matrix keeps it aligned without copying the image matrix again.
			hl.imageMatrix.postTranslate(distanceX, distanceY);
			hl.syncCropRect();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!((CropActivity) context).busy) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Only the first highlight in list order that the touch hits becomes active; the
				// break skips any later overlapping ones.
				for (int i = 0; i < highlights.size(); i++) {
					CropOverlay hl = highlights.get(i);
					int edge = hl.getModeAt(event.getX(), event.getY());
					// 1 means the touch missed this highlight
					if (edge != 1) {
						activeEdge = edge;
						activeHighlight = hl;
						downX = event.getX();
						downY = event.getY();
						// 32 means the touch is inside the rect and moves it
						activeHighlight.setMode((edge == 32)
								? CropOverlay.DragMode.Move
								: CropOverlay.DragMode.Grow);
						break;
					}
				}
				break;

			case MotionEvent.ACTION_UP:
				if (activeHighlight != null) {
					zoomToHighlight(activeHighlight);
					activeHighlight.setMode(CropOverlay.DragMode.None);
				}
				activeHighlight = null;
				break;

			case MotionEvent.ACTION_MOVE:
				if (activeHighlight != null) {
					// The delta runs from the previous move event, not from the down point,
					// because downX and downY are reset after each step.
					activeHighlight.applyDrag(activeEdge, event.getX() - downX, event.getY() - downY);
					downX = event.getX();
					downY = event.getY();
					keepInside(activeHighlight);
				}
				break;
			}

			// An up always recentres the image, and a move recentres only at scale 1, so an
			// unzoomed image stays centred.
			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				center(true, true);
				break;
			case MotionEvent.ACTION_MOVE:
				if (getScale() == 1F) {
					center(true, true);
				}
				break;
			}

			if (gestureDetector != null) {
				gestureDetector.onTouchEvent(event);
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Pans so the rect lies within the view bounds, with left and top corrections taking priority.
	 * Example: getLeft() 0 and rect left -20 give dx 20; with the left edge inside, rect right
	 * 1100 and getRight() 1080 give dx -20.
	 */
	private void keepInside(CropOverlay hl) {
		Rect r = hl.cropRect;
		int dx = Math.max(0, getLeft() - r.left);
		int dr = Math.min(0, getRight() - r.right);
		int dy = Math.max(0, getTop() - r.top);
		int db = Math.min(0, getBottom() - r.bottom);
		if (dx == 0)
			dx = dr;
		if (dy == 0)
			dy = db;
		if (dx != 0 || dy != 0)
			panBy(dx, dy);
	}

	private void zoomToHighlight(CropOverlay hl) {
		Rect r = hl.cropRect;
		float w = r.width();
		float h = r.height();
		// Aims for the rect to span 60% of the view on its tighter axis, scaled from the current
		// scale and never below 1. Example: view 1000x800, rect 200x100 at scale 1 gives min(3,
		// 4.8) = 3; (3-1)/3 = 0.67 exceeds 0.1, so it zooms over 300 ms around imageRect's centre
		// mapped to the screen. A 600-wide rect gives 1.0 and no zoom.
		float newScale = Math.min(getWidth() / w * 0.6F, getHeight() / h * 0.6F);
		newScale = Math.max(1F, newScale * getScale());
		if (Math.abs(newScale - getScale()) / newScale > .1) {
			float[] coords = new float[] { hl.imageRect.centerX(), hl.imageRect.centerY() };
			Matrix m = getImageMatrix();
			m.mapPoints(coords);
			zoomTo(newScale, coords[0], coords[1], 300F);
		}
		keepInside(hl);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (int i = 0; i < highlights.size(); i++) {
			highlights.get(i).draw(canvas);
		}
	}

	public void addHighlight(CropOverlay hl) {
		highlights.add(hl);
		invalidate();
	}

	public void removeHighlight(CropOverlay hl) {
		if (highlights.contains(hl)) {
			highlights.remove(hl);
		}
		invalidate();
	}

	public interface DoubleTapListener {
		public void onDoubleTapHighlight();
	}

	GestureDetector gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			// Only a double tap inside a rect (mode 32) selects it in Move mode and notifies the
			// listener; the return value is still the base listener's.
			for (int i = 0; i < highlights.size(); i++) {
				CropOverlay hl = highlights.get(i);
				int mode = hl.getModeAt(e.getX(), e.getY());
				// only a double tap inside the rect (32) selects it
				if (mode != 32) {
					continue;
				} else {
					activeEdge = mode;
					activeHighlight = hl;
					downX = e.getX();
					downY = e.getY();
					activeHighlight.setMode(CropOverlay.DragMode.Move);
					if (doubleTapListener != null) {
						doubleTapListener.onDoubleTapHighlight();
					}
					break;
				}
			}
			return super.onDoubleTap(e);
		}
	});

	public void setOnDoubleTapListener(DoubleTapListener listener) {
		doubleTapListener = listener;
	}

	/**
	 * Runs the same overlay resync as any other zoom.
	 */
	public void zoomAt(float zoom, float x, float y) {
		onZoom(zoom, x, y);
	}
}
