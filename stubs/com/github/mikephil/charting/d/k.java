/* Stand-in for the obfuscated MPAndroidChart class d.k that the first commit's charting/h/f.java
 * uses: a candle entry, whose high b() is the y used to place it; kept as the entry's value. */
package com.github.mikephil.charting.d;

public class k extends o {
    public k(float high, int xIndex) {
        super(high, xIndex);
    }

    public float b() {
        return d_();
    }
}
