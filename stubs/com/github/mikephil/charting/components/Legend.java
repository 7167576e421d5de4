/* Stand-in for MPAndroidChart's Legend: one entry per x label of the chart data, a form (square or
 * circle) in the data set's colour for that index, then the label. Below the chart the entries run in
 * a row xEntrySpace apart; right of the chart they stand in a column yEntrySpace apart. Sizes are dp.
 * Obfuscated calls in the first commit, pointed at these members in place: a(float) = setTextSize,
 * a(int) = setTextColor, b(float) = setFormSize, c(float) = setXEntrySpace, d(float) = setYEntrySpace,
 * a(LegendPosition) = setPosition, a(LegendForm) = setForm. */
package com.github.mikephil.charting.components;

import android.graphics.Color;

public class Legend {

    public enum LegendPosition {
        BELOW_CHART_LEFT, RIGHT_OF_CHART_CENTER
    }

    public enum LegendForm {
        SQUARE, CIRCLE
    }

    private LegendPosition position = LegendPosition.BELOW_CHART_LEFT;
    private LegendForm form = LegendForm.SQUARE;
    private float textSize = 10f;
    private int textColor = Color.BLACK;
    private float formSize = 8f;
    private float xEntrySpace = 6f;
    private float yEntrySpace = 0f;

    public LegendPosition getPosition() {
        return position;
    }

    public void setPosition(LegendPosition position) {
        this.position = position;
    }

    public LegendForm getForm() {
        return form;
    }

    public void setForm(LegendForm form) {
        this.form = form;
    }

    public float getTextSize() {
        return textSize;
    }

    public void setTextSize(float dp) {
        this.textSize = dp;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int color) {
        this.textColor = color;
    }

    public float getFormSize() {
        return formSize;
    }

    public void setFormSize(float dp) {
        this.formSize = dp;
    }

    public float getXEntrySpace() {
        return xEntrySpace;
    }

    public void setXEntrySpace(float dp) {
        this.xEntrySpace = dp;
    }

    public float getYEntrySpace() {
        return yEntrySpace;
    }

    public void setYEntrySpace(float dp) {
        this.yEntrySpace = dp;
    }
}
