/*
 * A Drawable that paints the money bitmap, decoded once from the item view's resources. Intrinsic
 * sizes are not overridden, so the base Drawable's -1 halves to 0 in integer division, and the
 * bitmap is drawn at the canvas origin. Alpha and color filter calls are ignored, and getOpacity
 * returns 0.
 */
package com.ralbemex.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.ralbemex.chazhengxin.R;

public class MoneyDrawable extends Drawable {
    private final Bitmap moneyBitmap;
    private final Paint paint;

    public MoneyDrawable(View itemView) {
        moneyBitmap = BitmapFactory.decodeResource(itemView.getResources(), R.drawable.money);
        paint = new Paint();
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawBitmap(moneyBitmap,getIntrinsicWidth()/2,getIntrinsicHeight()/2,paint);
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return 0;
    }
}
