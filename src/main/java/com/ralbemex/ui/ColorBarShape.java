/*
 * Draws a horizontal bar cut into equal-width segments, one per colour, along the shape's vertical
 * middle.
 */
package com.ralbemex.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.shapes.Shape;

/**
 * 按颜色数量等分宽度，在垂直居中处依次画出各色线段
 */
public class ColorBarShape extends Shape {

    private float strokeWidth;
    private int[] colors;
    public ColorBarShape(float strokeWidth, int[] colors){
        this.strokeWidth = strokeWidth;
        this.colors = colors;
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        float percent = 1.0f/colors.length;
        paint.setStrokeWidth(strokeWidth);
        int colorsNumber = 0;
        for(int c: colors){
            paint.setColor(c);
            // Segment i spans i/n to (i+1)/n of the width: with 4 colours and width 200, the
            // second runs from 50 to 100.
            canvas.drawLine(colorsNumber*percent*getWidth(),getHeight()/2.0f,getWidth() * (++colorsNumber*percent),getHeight()/2.0f,paint);
        }


    }


}
