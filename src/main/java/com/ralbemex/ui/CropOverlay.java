package com.ralbemex.ui;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.ralbemex.chazhengxin.R;

/**
 * 裁剪窗口无论怎么拖动它都不会拖出预览窗口
 */
public class CropOverlay {
	/**
	 * Touch tolerance in view pixels around each edge, or around the circle's rim, used by
	 * getModeAt.
	 */
	private static final int HANDLE_RADIUS = 40;
	/**
	 * Despite the name, growBy uses this as the minimum width, and as the minimum height unless
	 * the ratio is fixed.
	 */
	private static final int CIRCLE_RADIUS = 25;
	/**
	 * Bit flags combined by getModeAt. Every handle result keeps the NONE bit, so a left-top
	 * corner is 1|2|8 = 11, which is the form growBy's switch cases expect; MOVE is returned on
	 * its own.
	 */
	private static final int NONE = 1, LEFT = 2, RIGHT = 4, TOP = 8, BOTTOM = 16, MOVE = 32;
	/**
	 * The crop in view coordinates, refreshed from imageRect through getMappedRect after each
	 * change.
	 */
	Rect cropRect;
	/**
	 * The crop in image coordinates. initialize keeps the caller's object, so edits here change
	 * the caller's rectangle as well.
	 */
	RectF imageRect;
	private RectF viewBounds;
	/**
	 * Width over height of imageRect at initialize time; growBy uses it to derive one axis from
	 * the other.
	 */
	private float aspectRatio;
	private boolean fixedRatio = false;
	private boolean circular = false;

	private final Paint shadePaintDark = new Paint();
	private final Paint shadePaintLight = new Paint();
	private final Paint borderPaint = new Paint();
	private Drawable handleWidth, handleHeight, handleTopLeft, handleBottomLeft, handleTopRight, handleBottomRight;
	private Drawable autoCropIndicator;
	View view;

	public CropOverlay(View view) {
		this.view = view;
	}

	private void loadDrawables() {
		Resources res = view.getResources();
		handleWidth = res.getDrawable(R.drawable.camera_crop_width);
		handleHeight = res.getDrawable(R.drawable.camera_crop_height);
		handleTopLeft = res.getDrawable(R.drawable.camera_crop_zs);
		handleBottomLeft = res.getDrawable(R.drawable.camera_crop_zx);
		handleTopRight = res.getDrawable(R.drawable.camera_crop_ys);
		handleBottomRight = res.getDrawable(R.drawable.camera_crop_yx);
		autoCropIndicator = res.getDrawable(R.drawable.indicator_autocrop);
	}

	boolean shaded;

	public boolean isShaded() {
		return shaded;
	}

	public void setShaded(boolean shaded) {
		this.shaded = shaded;
	}

	boolean disabled;

	enum DragMode {None, Move, Grow}

	private DragMode mode = DragMode.None;

	Matrix imageMatrix;

	protected void draw(Canvas canvas) {
		if (disabled) {
			return;
		}

		// save/restore limits the DIFFERENCE clip to the shade fill, so the border and handles
		// drawn afterwards are not clipped out of the crop area.
		canvas.save();
		Path clip = new Path();
		DashPathEffect dpe = new DashPathEffect(new float[]{10, 10}, 1f);
		borderPaint.setPathEffect(dpe);
		Rect viewDrawingRect = new Rect();
		view.getDrawingRect(viewDrawingRect);
		if (circular) {
			float width = cropRect.width(), height = cropRect.height();
			clip.addCircle(cropRect.left + width / 2f, cropRect.top + height / 2f,
					width / 2f, Path.Direction.CW);
			borderPaint.setColor(0xffef04d6);
		} else {
			clip.addRect(new RectF(cropRect), Path.Direction.CW);
			borderPaint.setColor(0xffffffff);
		}
		canvas.clipPath(clip, Region.Op.DIFFERENCE);

		// initialize gives both shade paints the same translucent grey.
		canvas.drawRect(viewDrawingRect, isShaded() ? shadePaintDark : shadePaintLight);
		canvas.restore();
		canvas.drawPath(clip, borderPaint);

		if (mode == DragMode.Grow && circular) {
			int iw = autoCropIndicator.getIntrinsicWidth();
			int ih = autoCropIndicator.getIntrinsicHeight();
			// Puts the indicator at the 45-degree point on the upper right of the circle: a width
			// of 200 gives radius 100 and cos(π/4)·100 ≈ 70.7, rounded to 71.
			int distToCenter = (int) Math.round(Math.cos(Math.PI / 4) * (cropRect.width() / 2.0));
			int cx = (cropRect.left + cropRect.width() / 2) + distToCenter - iw / 2;
			int cy = (cropRect.top + cropRect.height() / 2) - distToCenter - ih / 2;
			autoCropIndicator.setBounds(cx, cy, cx + autoCropIndicator.getIntrinsicWidth(),
					cy + autoCropIndicator.getIntrinsicHeight());
			autoCropIndicator.draw(canvas);
		}

		int left = cropRect.left, right = cropRect.right;
		int top = cropRect.top, bottom = cropRect.bottom;

		int hW = handleWidth.getIntrinsicWidth();
		// The side handle's height is capped at the crop height. With a crop 30 pixels tall and a
		// 40-pixel drawable, hWh is 15 instead of 20, so the handle does not overrun the box.
		int hWh = (handleWidth.getIntrinsicHeight() > bottom - top) ? (bottom - top) / 2 : handleWidth.getIntrinsicHeight() / 2;

		int hH = handleHeight.getIntrinsicHeight();
		int hHw = (handleHeight.getIntrinsicWidth() > right - left) ? (right - left) / 2 : handleHeight.getIntrinsicWidth() / 2;

		// All four corner handles are sized from the bottom-left drawable, and each is pushed
		// outward by hW, the side handle's width.
		int htlw = handleBottomLeft.getIntrinsicWidth();
		int htlh = handleBottomLeft.getIntrinsicHeight();

		int xmid = cropRect.left + (cropRect.right - cropRect.left) / 2;
		int ymid = cropRect.top + (cropRect.bottom - cropRect.top) / 2;

		handleWidth.setBounds(left - hW, ymid - hWh, left, ymid + hWh);
		handleWidth.draw(canvas);
		handleWidth.setBounds(right, ymid - hWh, right + hW, ymid + hWh);
		handleWidth.draw(canvas);
		handleHeight.setBounds(xmid - hHw, top - hH, xmid + hHw, top);
		handleHeight.draw(canvas);
		handleHeight.setBounds(xmid - hHw, bottom, xmid + hHw, bottom + hH);
		handleHeight.draw(canvas);

		handleTopLeft.setBounds(left - hW, top - hW, left + htlw - hW, top + htlh - hW);
		handleTopLeft.draw(canvas);
		handleBottomLeft.setBounds(left - hW, bottom - htlh + hW, left + htlw - hW, bottom + hW);
		handleBottomLeft.draw(canvas);
		handleTopRight.setBounds(right - htlw + hW, top - hW, right + hW, top + htlh - hW);
		handleTopRight.draw(canvas);
		handleBottomRight.setBounds(right - htlw + hW, bottom - htlh + hW, right + hW, bottom + hW);
		handleBottomRight.draw(canvas);
	}

	/**
	 * The view is only invalidated when the mode actually changes.
	 */
	public void setMode(DragMode mode) {
		if (mode != this.mode) {
			this.mode = mode;
			view.invalidate();
		}
	}

	/**
	 * Coordinates are in view space. For a circle centred at (200,200) with radius 100, a touch at
	 * (200,110) lies 90 from the centre. That is within 40 of the rim, and the vertical offset
	 * dominates above the centre, so it returns NONE|TOP = 9.
	 */
	public int getModeAt(float x, float y) {
		Rect r = getMappedRect();
		if (circular) {
			int centered = (int) Math.sqrt((x - r.centerX()) * (x - r.centerX()) + (y - r.centerY()) * (y - r.centerY()));
			int cropRadius = cropRect.width() / 2;
			if (Math.abs(centered - cropRadius) <= HANDLE_RADIUS) {
				if (Math.abs(y - r.centerY()) > Math.abs(x - r.centerX())) {
					return (y < r.centerY()) ? (NONE | TOP) : (NONE | BOTTOM);
				} else {
					return (x < r.centerX()) ? (NONE | LEFT) : (NONE | RIGHT);
				}
			} else if (centered < cropRadius) {
				return MOVE;
			}
			return NONE;
		}
		// A rectangle edge counts only if the touch is within HANDLE_RADIUS of it and inside the
		// other axis's span, also widened by HANDLE_RADIUS. Hits near a corner set two bits.
		boolean withinVertical = y >= r.top - HANDLE_RADIUS && y < r.bottom + HANDLE_RADIUS;
		boolean withinHorizontal = x >= r.left - HANDLE_RADIUS && x < r.right + HANDLE_RADIUS;
		int edges = NONE;
		if (Math.abs(r.left - x) < HANDLE_RADIUS && withinVertical) {
			edges |= LEFT;
		}
		if (Math.abs(r.right - x) < HANDLE_RADIUS && withinVertical) {
			edges |= RIGHT;
		}
		if (Math.abs(r.top - y) < HANDLE_RADIUS && withinHorizontal) {
			edges |= TOP;
		}
		if (Math.abs(r.bottom - y) < HANDLE_RADIUS && withinHorizontal) {
			edges |= BOTTOM;
		}
		// MOVE is chosen only when no edge was hit and the point is inside the rectangle;
		// otherwise a plain NONE means the touch is ignored.
		if (edges == NONE && r.contains((int) x, (int) y)) {
			edges = MOVE;
		}
		return edges;
	}

	/**
	 * View-pixel motion is scaled into image units by imageRect size over mapped size: an
	 * imageRect 500 wide shown 250 wide gives a factor of 2, so a 10-pixel drag becomes 20. For
	 * left and top handles the sign is flipped, so dragging outward always gives a positive
	 * growth.
	 */
	void applyDrag(int edges, float motionX, float motionY) {
		Rect r = getMappedRect();
		float motionHorizontal, motionVertical;
		if (edges != NONE) {
			if (edges == MOVE) {
				moveBy(imageRect.width() / r.width() * motionX, imageRect.height() / r.height() * motionY);
			} else {
				// Motion along an axis whose edges are not grabbed is dropped, so a side handle
				// only resizes along its own axis before growBy applies any ratio.
				motionHorizontal = (edges & (LEFT | RIGHT)) == 0 ? 0 : motionX;
				motionVertical = (edges & (TOP | BOTTOM)) == 0 ? 0 : motionY;
				growBy((((edges & LEFT) != 0) ? -1 : 1) * motionHorizontal * (imageRect.width() / r.width()),
						(((edges & TOP) != 0) ? -1 : 1) * motionVertical * (imageRect.height() / r.height()), edges);
			}
		}
	}

	void moveBy(float dx, float dy) {
		Rect before = new Rect(cropRect);
		// After the move, the first offset pushes the rectangle right or down if it left the
		// bounds on the left or top, and the second pulls it back if it passed the right or
		// bottom. With viewBounds.left 0 and imageRect.left at -15, it shifts by +15. The size
		// never changes.
		imageRect.offset(dx, dy);
		imageRect.offset(Math.max(0, viewBounds.left - imageRect.left),
				Math.max(0, viewBounds.top - imageRect.top));
		imageRect.offset(Math.min(0, viewBounds.right - imageRect.right),
				Math.min(0, viewBounds.bottom - imageRect.bottom));
		cropRect = getMappedRect();
		before.union(cropRect);
		before.inset(-10, -10);

		view.invalidate();
	}

	void growBy(float dx, float dy, int edge) {
		// With a fixed ratio, the non-zero axis drives the other: an aspect of 2 and dx 10 give dy
		// 5.
		if (fixedRatio) {
			if (dx != 0) {
				dy = dx / aspectRatio;
			} else if (dy != 0) {
				dx = dy * aspectRatio;
			}
		}
		RectF transformed = new RectF(imageRect);
		// Growth is capped so that twice the growth still fits the bounds: bounds 600 wide, width
		// 580 and dx 20 would reach 620, so dx becomes 10, and dy is recomputed if the ratio is
		// fixed.
		if (dx > 0 && (transformed.width() + 2 * dx) > viewBounds.width()) {
			dx = (viewBounds.width() - transformed.width()) / 2f;
			if (fixedRatio) {
				dy = dx / aspectRatio;
			}
		}
		if (dy > 0 && (transformed.height() + 2 * dy) > viewBounds.height()) {
			dy = (viewBounds.height() - transformed.height()) / 2f;
			if (fixedRatio) {
				dx = dy * aspectRatio;
			}
		}

		// edge values carry the NONE bit set by getModeAt
		switch (edge) {
			case (NONE | LEFT):
				transformed.set(imageRect.left - dx, imageRect.top - dy / 2f, imageRect.right, imageRect.bottom + dy / 2f);
				break;
			case (NONE | RIGHT):
				transformed.set(imageRect.left, imageRect.top - dy / 2f, imageRect.right + dx, imageRect.bottom + dy / 2f);
				break;
			case (NONE | TOP):
				transformed.set(imageRect.left - dx / 2f, imageRect.top - dy, imageRect.right + dx / 2f, imageRect.bottom);
				break;
			case (NONE | LEFT | TOP):
				transformed.set(imageRect.left - dx, imageRect.top - dy, imageRect.right, imageRect.bottom);
				break;
			case (NONE | RIGHT | TOP):
				transformed.set(imageRect.left, imageRect.top - dy, imageRect.right + dx, imageRect.bottom);
				break;
			case (NONE | BOTTOM):
				transformed.set(imageRect.left - dx / 2f, imageRect.top, imageRect.right + dx / 2f, imageRect.bottom + dy);
				break;
			case (NONE | LEFT | BOTTOM):
				transformed.set(imageRect.left - dx, imageRect.top, imageRect.right, imageRect.bottom + dy);
				break;
			case (NONE | RIGHT | BOTTOM):
				transformed.set(imageRect.left, imageRect.top, imageRect.right + dx, imageRect.bottom + dy);
				break;
		}

		// Widths below the minimum are padded equally on both sides: a width of 15 is inset by -5
		// per side to reach 25.
		if (transformed.width() < CIRCLE_RADIUS) {
			transformed.inset(-(CIRCLE_RADIUS - transformed.width()) / 2f, 0);
		}
		if (fixedRatio) {
			// With a fixed ratio the minimum height follows the ratio, so an aspect of 2 gives a
			// minimum height of 12.5.
			if (transformed.height() < (CIRCLE_RADIUS / aspectRatio)) {
				transformed.inset(0, -((CIRCLE_RADIUS / aspectRatio) - transformed.height()) / 2f);
			}
		} else {
			if (transformed.height() < CIRCLE_RADIUS) {
				transformed.inset(0, -(CIRCLE_RADIUS - transformed.height()) / 2f);
			}
		}

		// A rectangle that has moved outside the bounds is shifted back, not shrunk, and only one
		// side per axis is checked.
		if (transformed.left < viewBounds.left) {
			transformed.offset(viewBounds.left - transformed.left, 0);
		} else if (transformed.right > viewBounds.right) {
			transformed.offset(-(transformed.right - viewBounds.right), 0);
		}
		if (transformed.top < viewBounds.top) {
			transformed.offset(0, viewBounds.top - transformed.top);
		} else if (transformed.bottom > viewBounds.bottom) {
			transformed.offset(0, -(transformed.bottom - viewBounds.bottom));
		}

		imageRect.set(transformed);
		cropRect = getMappedRect();
		view.invalidate();
	}

	/**
	 * Returns the crop in image coordinates, with each side cast to int, which truncates toward
	 * zero.
	 */
	public Rect getCropRect() {
		return new Rect((int) imageRect.left, (int) imageRect.top,
				(int) imageRect.right, (int) imageRect.bottom);
	}

	/**
	 * Maps a copy of imageRect through the stored matrix and rounds each side to the nearest
	 * pixel.
	 */
	private Rect getMappedRect() {
		RectF result = new RectF(imageRect.left, imageRect.top, imageRect.right, imageRect.bottom);
		imageMatrix.mapRect(result);
		return new Rect(Math.round(result.left), Math.round(result.top), Math.round(result.right), Math.round(result.bottom));
	}

	/**
	 * Needed when imageRect is changed from outside, since this class keeps the same object rather
	 * than a copy.
	 */
	public void syncCropRect() {
		cropRect = getMappedRect();
	}

	/**
	 * A circular crop always forces a fixed ratio. The matrix is copied, so later changes to the
	 * caller's matrix have no effect until initialize runs again. The aspect ratio comes from
	 * imageRect's size at this moment.
	 */
	public void initialize(Matrix mImageMatrix, Rect boundsRect, RectF imageRect, boolean circular, boolean requiredFixedRatio) {
		if (circular) {
			requiredFixedRatio = true;
		}
		this.imageMatrix = new Matrix(mImageMatrix);
		this.imageRect = imageRect;
		this.viewBounds = new RectF(boundsRect);
		this.fixedRatio = requiredFixedRatio;
		this.circular = circular;
		this.aspectRatio = this.imageRect.width() / this.imageRect.height();
		this.cropRect = getMappedRect();
		this.shadePaintDark.setARGB(125, 50, 50, 50);
		this.shadePaintLight.setARGB(125, 50, 50, 50);
		this.borderPaint.setStrokeWidth(2);
		this.borderPaint.setStyle(Paint.Style.STROKE);
		this.borderPaint.setAntiAlias(true);
		this.mode = DragMode.None;
		loadDrawables();
	}
}
