/* Stand-in for the obfuscated MPAndroidChart utility class h.h that the first commit's
 * charting/h/j.java calls: a(dp) converts density-independent pixels to pixels. */
package com.github.mikephil.charting.h;

import android.content.res.Resources;

public final class h {
    private h() {
    }

    public static float a(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }
}
