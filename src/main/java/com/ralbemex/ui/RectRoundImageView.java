/*
 * An ImageView that clips its drawing to a rectangle with 4 dp rounded corners, then strokes the
 * same outline with a 2 px paint. The path is rebuilt whenever the size changes, and onDraw relies
 * on it being current.
 */
package com.ralbemex.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.ralbemex.chazhengxin.R;
import com.ralbemex.util.Utility;

public class RectRoundImageView extends ImageView {

    Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Path clipPath = new Path();
    
    public RectRoundImageView(Context context) {
        super(context);
        initPaint();
    }

    public RectRoundImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    public RectRoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    private void initPaint() {
    	borderPaint.setStrokeWidth(2);
    	borderPaint.setStyle(Paint.Style.STROKE);
    	borderPaint.setColor(getResources().getColor(R.color.transparent));
        // From Honeycomb up to, but not including, Jelly Bean MR2, the view uses a software layer,
        // because clipPath is not supported under hardware acceleration on those levels.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The path is reset before the new outline is added, so only the outline for the current
        // size remains, spanning the view from (0,0) to (w,h).
        clipPath.reset();
        RectF rect = new RectF();
        rect.set(0, 0, w, h);
        clipPath.addRoundRect(rect, Utility.dpToPx(getContext(), 4), Utility.dpToPx(getContext(), 4), Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
    	// The canvas state is saved before clipping and restored after the image draws, so the
    	// border stroke is drawn without the clip.
    	int level = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(level);
        canvas.drawPath(clipPath, borderPaint);
    }
}
