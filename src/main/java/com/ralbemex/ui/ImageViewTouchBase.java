package com.ralbemex.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that shows a (possibly rotated) bitmap fitted to the view and lets subclasses zoom
 * and pan it. The shown matrix is the fit-to-view base matrix followed by the user's zoom/pan
 * matrix. Panning goes through onScroll and zooming through onZoom, so subclasses that draw
 * over the image can follow every move.
 */
public class ImageViewTouchBase extends ImageView {

    /** The bitmap shown and its rotation. */
    protected final RotatableBitmap displayedImage = new RotatableBitmap(null);

    /** Fits the bitmap into the view. */
    private final Matrix baseMatrix = new Matrix();
    /** The user's zoom and pan on top of the base matrix. */
    private final Matrix suppMatrix = new Matrix();
    private final Matrix displayMatrix = new Matrix();
    private final float[] matrixValues = new float[9];
    private float maxZoom = 1F;

    public ImageViewTouchBase(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
    }

    public ImageViewTouchBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    /** Shows the bitmap fitted to the view, with zoom and pan reset. */
    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        displayedImage.setBitmap(bitmap);
        displayedImage.setRotation(0);
        suppMatrix.reset();
        updateBaseMatrix();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (displayedImage.getBitmap() != null) {
            updateBaseMatrix();
        }
    }

    private void updateBaseMatrix() {
        Bitmap bitmap = displayedImage.getBitmap();
        float viewWidth = getWidth();
        float viewHeight = getHeight();
        baseMatrix.reset();
        if (bitmap != null && viewWidth > 0 && viewHeight > 0) {
            float w = displayedImage.getDisplayWidth();
            float h = displayedImage.getDisplayHeight();
            float scale = Math.min(viewWidth / w, viewHeight / h);
            baseMatrix.postConcat(displayedImage.getRotationMatrix());
            baseMatrix.postScale(scale, scale);
            baseMatrix.postTranslate((viewWidth - w * scale) / 2F, (viewHeight - h * scale) / 2F);
            // up to four times the size at which the bitmap shows pixel for pixel
            maxZoom = Math.max(1F, Math.max(w / viewWidth, h / viewHeight) * 4F);
        }
        setImageMatrix(getImageViewMatrix());
    }

    /** Base matrix followed by the zoom/pan matrix. */
    protected Matrix getImageViewMatrix() {
        displayMatrix.set(baseMatrix);
        displayMatrix.postConcat(suppMatrix);
        return displayMatrix;
    }

    /** The user zoom, 1 when the bitmap just fits the view. */
    protected float getScale() {
        suppMatrix.getValues(matrixValues);
        return matrixValues[Matrix.MSCALE_X];
    }

    /** Moves the image by the distance; every pan comes through here. */
    protected void onScroll(float distanceX, float distanceY) {
        suppMatrix.postTranslate(distanceX, distanceY);
        setImageMatrix(getImageViewMatrix());
    }

    protected void panBy(float dx, float dy) {
        onScroll(dx, dy);
    }

    /** Zooms to the scale (capped at the maximum) around the point; every zoom comes through here. */
    protected void onZoom(float scale, float centerX, float centerY) {
        if (scale > maxZoom) {
            scale = maxZoom;
        }
        float delta = scale / getScale();
        suppMatrix.postScale(delta, delta, centerX, centerY);
        setImageMatrix(getImageViewMatrix());
    }

    /** Zooms to the scale around the point, animated over durationMs. */
    protected void zoomTo(final float scale, final float centerX, final float centerY, final float durationMs) {
        final float startScale = getScale();
        final float step = (scale - startScale) / durationMs;
        final long startTime = SystemClock.uptimeMillis();
        post(new Runnable() {
            @Override
            public void run() {
                float elapsed = Math.min(durationMs, SystemClock.uptimeMillis() - startTime);
                onZoom(startScale + step * elapsed, centerX, centerY);
                if (elapsed < durationMs) {
                    post(this);
                } else {
                    center(true, true);
                }
            }
        });
    }

    /**
     * Pans so the image is centred on each asked axis where it is smaller than the view, and
     * leaves no gap at the edges where it is larger.
     */
    protected void center(boolean horizontal, boolean vertical) {
        Bitmap bitmap = displayedImage.getBitmap();
        if (bitmap == null) {
            return;
        }
        RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        getImageViewMatrix().mapRect(rect);
        float deltaX = 0;
        float deltaY = 0;
        if (vertical) {
            int viewHeight = getHeight();
            if (rect.height() < viewHeight) {
                deltaY = (viewHeight - rect.height()) / 2 - rect.top;
            } else if (rect.top > 0) {
                deltaY = -rect.top;
            } else if (rect.bottom < viewHeight) {
                deltaY = viewHeight - rect.bottom;
            }
        }
        if (horizontal) {
            int viewWidth = getWidth();
            if (rect.width() < viewWidth) {
                deltaX = (viewWidth - rect.width()) / 2 - rect.left;
            } else if (rect.left > 0) {
                deltaX = -rect.left;
            } else if (rect.right < viewWidth) {
                deltaX = viewWidth - rect.right;
            }
        }
        if (deltaX != 0 || deltaY != 0) {
            panBy(deltaX, deltaY);
        }
    }
}
