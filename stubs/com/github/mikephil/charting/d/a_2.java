/* Stand-in for the obfuscated MPAndroidChart class d.a_2 that the first commit's charting/h/f.java
 * uses: bar chart data, with c() = the number of data sets (bars per group) and a() = the space
 * between groups, in bar widths. */
package com.github.mikephil.charting.d;

public class a_2 {
    private final int dataSetCount;
    private final float groupSpace;

    public a_2(int dataSetCount, float groupSpace) {
        this.dataSetCount = dataSetCount;
        this.groupSpace = groupSpace;
    }

    public float a() {
        return groupSpace;
    }

    public int c() {
        return dataSetCount;
    }
}
