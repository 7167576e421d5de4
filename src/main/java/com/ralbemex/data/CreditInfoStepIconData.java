/*
 * Pairs a step name with two drawables, drawable and doneDrawable, for callers to choose between.
 * The empty constructor leaves all three fields null.
 */
package com.ralbemex.data;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

public class CreditInfoStepIconData implements Serializable {

    private Drawable drawable;

    private String stepName;

    private Drawable doneDrawable;

    public CreditInfoStepIconData() {
    }

    /**
     * Takes the two drawables before the name, in an order that differs from the field
     * declarations. Passing the drawables swapped still compiles without error.
     */
    public CreditInfoStepIconData(Drawable drawable,Drawable doneDrawable, String stepName){
        this.drawable=drawable;
        this.doneDrawable=doneDrawable;
        this.stepName=stepName;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    public String getStepName() {
        return stepName;
    }

    public void setStepName(String stepName) {
        this.stepName = stepName;
    }

    public Drawable getDoneDrawable() {
        return doneDrawable;
    }

    public void setDoneDrawable(Drawable doneDrawable) {
        this.doneDrawable = doneDrawable;
    }


}
