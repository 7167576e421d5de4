package com.ralbemex.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.ralbemex.adapter.TextWheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The wheel picker (com.ralbemex.ui.WheelView) fed through a text adapter: the adapter gives the
 * items, the current item is read and set by index, and every change of the current item is
 * reported to the changing listeners.
 */
public class WheelView extends com.ralbemex.ui.WheelView {

    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    /** True while new items are loaded, when the reset to the first item is no user change. */
    private boolean loading;

    public WheelView(Context context) {
        super(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Shows the adapter's items; the first one becomes current. */
    public void setViewAdapter(TextWheelAdapter adapter) {
        ArrayList<String> texts = new ArrayList<String>();
        for (int i = 0; i < adapter.getItemsCount(); i++) {
            CharSequence text = adapter.getItemText(i);
            texts.add(text == null ? "" : text.toString());
        }
        loading = true;
        setData(texts);
        loading = false;
    }

    public int getCurrentItem() {
        return getSelected();
    }

    public void setCurrentItem(int index) {
        setDefault(index);
    }

    public void setVisibleItems(int count) {
        setItemNumberShow(count);
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    @Override
    protected void onSelectedChanged(int oldIndex, int newIndex) {
        if (loading) {
            return;
        }
        for (OnWheelChangedListener listener : changingListeners) {
            listener.onChanged(this, oldIndex, newIndex);
        }
    }
}
