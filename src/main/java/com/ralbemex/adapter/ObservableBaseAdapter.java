package com.ralbemex.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

import java.util.LinkedList;
import java.util.List;

/**
 * Base DataAdapter that keeps the registered data set observers.
 */
public abstract class ObservableBaseAdapter implements DataAdapter{

    /**
     * Returns no drop-down view by default.
     *
     * @return null
     */
    @Override
    public View getDropDownView(View convertView, ViewGroup viewGroup) {
        return null;
    }

    /**
     * Registers an observer for data changes and/or selection changes.
     *
     * @param observer the observer to register
     */
    @Override
    public void registerObserver(DataSetObserver observer) {
        // Created on first registration. Unregistering before any registration does nothing.
        if (mObservers == null) {
            mObservers = new LinkedList<DataSetObserver>();
        }
        // Duplicates are not checked. Each remove drops only the first matching instance.
        mObservers.add(observer);
    }

    /**
     * Unregisters a previously registered observer
     *
     * @param observer the observer to unRegister
     */
    @Override
    public void unregisterObserver(DataSetObserver observer) {
         if(mObservers != null) {
            mObservers.remove(observer);
         }
    }

    /**
     * Notifies the registered observers that the data has changed.
     */
    protected void notifyObserversChanged() {
        if (mObservers != null) {
            for (DataSetObserver observer : new LinkedList<DataSetObserver>(mObservers)) {
                observer.onChanged();
            }
        }
    }

    private List<DataSetObserver> mObservers;
}
