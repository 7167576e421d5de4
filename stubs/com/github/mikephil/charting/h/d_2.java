/* Stand-in for the obfuscated MPAndroidChart class h.d_2 that the first commit's charting/h/f.java
 * returns: a point of chart values in double precision. */
package com.github.mikephil.charting.h;

public class d_2 {
    public final double x;
    public final double y;

    public d_2(double x, double y) {
        this.x = x;
        this.y = y;
    }
}
