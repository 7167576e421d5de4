package com.ralbemex.ui.widget;

/**
 * Hears a WheelView's current item change, whether by scrolling or by setCurrentItem.
 */
public interface OnWheelChangedListener {
    /**
     * @param wheel    the wheel whose item changed
     * @param oldValue the index of the previous item
     * @param newValue the index of the new item
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
