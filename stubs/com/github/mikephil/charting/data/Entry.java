/* Stand-in for MPAndroidChart's Entry: one value at an x index (which picks its x label).
 * The obfuscated build the first commit's charting/h/f.java was written against calls this class
 * d.o, with f() = getXIndex() and d_() = getVal(); see d/o.java. */
package com.github.mikephil.charting.data;

public class Entry {
    private final float val;
    private final int xIndex;

    public Entry(float val, int xIndex) {
        this.val = val;
        this.xIndex = xIndex;
    }

    public float getVal() {
        return val;
    }

    public int getXIndex() {
        return xIndex;
    }
}
