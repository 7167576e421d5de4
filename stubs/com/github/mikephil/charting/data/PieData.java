/* Stand-in for MPAndroidChart's PieData: the x labels (the legend's labels, by index) and the data
 * set, with the size in dp (0 hides them) and colour of the value labels drawn on the slices.
 * Obfuscated calls in the first commit, pointed at these members in place:
 * a(float) = setValueTextSize, b(int) = setValueTextColor; d.s = PieData. */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.List;

public class PieData {
    private final List<String> xVals;
    private final PieDataSet dataSet;
    private float valueTextSize = 10f;
    private int valueTextColor = Color.BLACK;

    public PieData(List<String> xVals, PieDataSet dataSet) {
        this.xVals = xVals;
        this.dataSet = dataSet;
    }

    public List<String> getXVals() {
        return xVals;
    }

    public PieDataSet getDataSet() {
        return dataSet;
    }

    public void setValueTextSize(float dp) {
        this.valueTextSize = dp;
    }

    public float getValueTextSize() {
        return valueTextSize;
    }

    public void setValueTextColor(int color) {
        this.valueTextColor = color;
    }

    public int getValueTextColor() {
        return valueTextColor;
    }
}
