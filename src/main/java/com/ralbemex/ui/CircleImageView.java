/*
 * Draws the image itself rather than letting ImageView do it. onDraw fits the largest circle into
 * the padded area, turns the drawable into a bitmap through toBitmap, and paints that bitmap
 * through a shader whose matrix scales and shifts it to cover the inner circle. The border, read
 * from attributes once in the constructor, is stroked as a ring just outside that inner circle, so
 * the image and the ring stay within the padded area.
 */
package com.ralbemex.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ralbemex.credit.AttrIds;

/**
 * ImageView that shows its image cropped to a centred circle (centre-crop), with an optional
 * ring of border_width in border_color around it. Used for user avatars.
 */
public class CircleImageView extends ImageView {

    private int borderWidth;
    private int borderColor;
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix shaderMatrix = new Matrix();

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        borderColor = Color.WHITE;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, AttrIds.StyleableAttrs.CircleImageView);
            borderWidth = a.getDimensionPixelSize(AttrIds.StyleableAttrs.CircleImageView_border_width, 0);
            borderColor = a.getColor(AttrIds.StyleableAttrs.CircleImageView_border_color, borderColor);
            a.recycle();
        }
        borderPaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Without a drawable, or with no room inside the padding, nothing is drawn, not even the
        // border.
        if (drawable == null || width <= 0 || height <= 0) {
            return;
        }
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;
        float outerRadius = Math.min(width, height) / 2f;
        // The image circle shrinks by the border width so the ring sits around the image rather
        // than on top of it.
        float imageRadius = outerRadius - borderWidth;

        Bitmap bitmap = toBitmap(drawable);
        if (bitmap != null && imageRadius > 0) {
            BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            // centre-crop the bitmap onto the circle's square
            float diameter = imageRadius * 2;
            // The larger scale makes the bitmap cover the circle's square on both axes. For
            // example, a 100x100 view with border 4 gives diameter 92; a 200x100 bitmap then gets
            // max(0.46, 0.92) = 0.92, becoming 184x92, and the x shift of 50 - 92 = -42 crops both
            // sides evenly.
            float scale = Math.max(diameter / bitmap.getWidth(), diameter / bitmap.getHeight());
            shaderMatrix.setScale(scale, scale);
            shaderMatrix.postTranslate(cx - bitmap.getWidth() * scale / 2f, cy - bitmap.getHeight() * scale / 2f);
            shader.setLocalMatrix(shaderMatrix);
            bitmapPaint.setShader(shader);
            canvas.drawCircle(cx, cy, imageRadius, bitmapPaint);
        }
        if (borderWidth > 0) {
            borderPaint.setColor(borderColor);
            borderPaint.setStrokeWidth(borderWidth);
            // The stroke is centred on its path, so moving in by half the border width puts the
            // ring exactly between imageRadius and outerRadius.
            canvas.drawCircle(cx, cy, outerRadius - borderWidth / 2f, borderPaint);
        }
    }

    private Bitmap toBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables with no intrinsic size, such as plain colours, are rendered at the view's own
        // size instead.
        int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : getWidth();
        int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : getHeight();
        // Returning null skips the image, but onDraw still draws the border.
        if (w <= 0 || h <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(c);
        return bitmap;
    }
}
