/*
 * Gives list adapters a shared item list with null-safe counting, and leaves row building to
 * getItemView in subclasses. It also offers ways to replace, append or clear items: replaceItems
 * and clearItems notify observers, while resetItems and appendItems do not and skip a null list.
 */
package com.ralbemex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter<T> extends BaseAdapter {
    public Context context;
    public List<T> items;
    public LayoutInflater inflater;

    public BaseListAdapter(Context context, List<T> items) {
        // Keeps the caller's list itself, so later changes through either reference are seen by
        // both.
        this.items = items;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public BaseListAdapter(Context context) {
        this.items = new ArrayList<>();
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int i) {
        // With no list, returns the boxed Integer 0 rather than an item.
        return items == null ? 0 : items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return items == null ? 0 : i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getItemView(position, convertView, parent);
    }

    public abstract View getItemView(int position, View convertView, ViewGroup parent);

    public void replaceItems(List<T> list) {
        // Unlike resetItems, a null argument is not checked and makes addAll throw after clearing.
        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
    }

    public void resetItems(List<T> list) {
        if (list != null) {
            items.clear();
            items.addAll(list);
        }
    }

    public void appendItems(List<T> list) {
        if (list != null) {
            items.addAll(list);
        }
    }

    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    public List<T> getItems() {
        return items;
    }
}
