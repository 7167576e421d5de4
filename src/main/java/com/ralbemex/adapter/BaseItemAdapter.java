/*
 * Generic BaseAdapter that holds the item list, builds each row through CommonViewHolder from a
 * single layout id, and lets subclasses fill it via the bindView and bindViewAt hooks, called in
 * that order on every getView. When items are clickable, a row tap goes to openItem. By default
 * openItem starts activityClass with extras added by fillIntent, and it does nothing if no class
 * was given.
 */
package com.ralbemex.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseItemAdapter<T> extends BaseAdapter {

    /**
     * Public and taken from the caller without copying, so outside changes to the list show after
     * the next notifyDataSetChanged; a null list becomes an empty ArrayList.
     */
    public List<T> items;
    private boolean itemClickable = true;
    Context context;
    private Class activityClass;
    private int layoutId;

    public BaseItemAdapter(Context context, int layoutId, List<T> items) {
        this.items = items;
        this.context = context;
        this.layoutId = layoutId;

        if (this.items == null) {
            this.items = new ArrayList<T>();
        }
    }


    public BaseItemAdapter(Context context, int layoutId, List<T> items, boolean itemClickable) {
        this.items = items;
        this.context = context;
        this.layoutId = layoutId;
        this.itemClickable = itemClickable;
        if (this.items == null) {
            this.items = new ArrayList<T>();
        }
    }

    public BaseItemAdapter(Context context, int layoutId) {
        this(context, layoutId, null);
    }


    public BaseItemAdapter(Context context, Class activityClass, int layoutId) {
        this(context, layoutId, null);
        this.activityClass = activityClass;
    }

    /**
     * A null argument leaves the current items untouched; otherwise the items are cleared and
     * addItems appends and notifies, so an empty list clears the adapter.
     */
    public void replaceItems(List<T> items) {
        if (items != null) {
            this.items.clear();
            addItems(items);
        }
    }


    public void addItems(List<T> items) {
        if (items != null) {
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }


    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever items are inserted or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CommonViewHolder holder = CommonViewHolder.get(context, convertView, layoutId, parent, position);

        // The listener captures the position at bind time, and recycled rows get a new listener on
        // each getView.
        if (itemClickable) {
            holder.getRootView().setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    openItem(getItem(position), position);
                }
            });
        }
        bindView(holder, getItem(position));
        bindViewAt(holder, getItem(position), position);
        return holder.getRootView();
    }

    protected void bindView(CommonViewHolder holder, T obj) {

    }

    protected void bindViewAt(CommonViewHolder holder, T obj, int position) {

    }

    /**
     * override this method to open specify item
     *
     * @param obj
     * @param position
     */
    public void openItem(T obj, int position) {
        if (activityClass != null) {

            Intent intent = new Intent();
            intent.setClass(context, activityClass);
            fillIntent(intent, obj, position);
            context.startActivity(intent);
        }
    }

    public void fillIntent(Intent intent, T obj, int position) {

    }
}
