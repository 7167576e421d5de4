/*
 * Wraps a non-empty color array and a stroke width in a ShapeDrawable drawn by ColorBarShape; a
 * null or empty array yields null.
 */
package com.ralbemex.ui;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;

public final class ShapeDrawableFactory {
    public static Drawable createShapeDrawable(final int[] colorBar, final float strokeWidth) {

        if ((colorBar == null) || (colorBar.length == 0))
            return null;

        return new ShapeDrawable( new ColorBarShape(strokeWidth, colorBar) );

    }
}
