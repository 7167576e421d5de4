/* Stand-in for MPAndroidChart's PieDataSet: the slices' entries and colours (used in turn, by
 * entry position), the gap between slices in degrees, and the selection shift in pixels (how far a
 * selected slice would move out; the pie leaves that much room around itself).
 * Obfuscated calls in the first commit, pointed at these members in place:
 * b(float) = setSliceSpace, a(List<Integer>) = setColors, c(float) = setSelectionShift. */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class PieDataSet {
    private final List<Entry> yVals;
    private List<Integer> colors = new ArrayList<Integer>();
    private float sliceSpace;
    private float selectionShift;

    /** The label names the set in charts with several sets; a pie has one, so it is not shown. */
    public PieDataSet(List<Entry> yVals, String label) {
        this.yVals = yVals;
        colors.add(Color.rgb(140, 234, 255));
    }

    public List<Entry> getYVals() {
        return yVals;
    }

    public void setColors(List<Integer> colors) {
        this.colors = colors;
    }

    public int getColor(int index) {
        return colors.get(index % colors.size());
    }

    public void setSliceSpace(float degrees) {
        this.sliceSpace = degrees;
    }

    public float getSliceSpace() {
        return sliceSpace;
    }

    public void setSelectionShift(float shift) {
        this.selectionShift = shift;
    }

    public float getSelectionShift() {
        return selectionShift;
    }
}
