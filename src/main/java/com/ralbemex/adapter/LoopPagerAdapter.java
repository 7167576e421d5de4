package com.ralbemex.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ralbemex.util.ListUtils;

import java.util.List;

public abstract class LoopPagerAdapter<T>  extends BaseAdapter {
    protected List<T> items = null;
    protected boolean loop = false;
    protected int visibleCount = 5;
    protected boolean selectable = false;
    private int selectedPosition = -1;


    public final void setSelectedPosition(int selectedPosition){
        this.selectedPosition = selectedPosition;
    }


    @Override
    public int getCount() {
        // Looping reports a practically endless count and maps positions by modulo. Otherwise
        // visibleCount/2 blank slots pad each end: 3 items with visibleCount 5 give 7 slots (2
        // blank, 3 items, 2 blank). A null or empty list gives 0.
        return loop ? Integer.MAX_VALUE : ((!ListUtils.isEmpty(items)) ? items.size() + visibleCount - 1 : 0);
    }

    @Override
    public final long getItemId(int p) {
        return ListUtils.isEmpty(items)?p:(p%items.size());
    }

    @Override
    public final T getItem(int p) {
        return ListUtils.isEmpty(items)?null:items.get(p%items.size());
    }

    @Override
    public boolean areAllItemsEnabled() {
        return !selectable;
    }

    @Override
    public boolean isEnabled(int p) {
        // selectedPosition is an item index. Outside loop mode it is shifted by the leading
        // padding, visibleCount/2.
        return selectable &&
                ( loop ?
                (p%items.size()==selectedPosition) :
                (p==selectedPosition+visibleCount/2));

    }

    /**
     * Looping needs a non-empty list, because the position is taken modulo its size.
     */
    @Override
    public final View getView(int p, View cv, ViewGroup parent) {
        int index;
        if (loop) {
            index = p % items.size();
        } else if (p < visibleCount / 2) {
            index = -1;
        } else if (p >= visibleCount / 2 + items.size()) {
            index = -1;
        } else {
            index = p - visibleCount / 2;
        }
        View view;
        if (index == -1) {
            // Item 0 is bound only to get a view of the right size for a padding slot.
            view = createItemView(0, cv, parent);
        } else {
            view = createItemView(index, cv, parent);
        }
        // when not looping, the padding slots at both ends stay invisible
        if (!loop) {
            if (index == -1) {
                view.setVisibility(View.INVISIBLE);
            } else {
                view.setVisibility(View.VISIBLE);
            }
        }
        return view;
    }

    public final LoopPagerAdapter setSelectable(boolean selectable) {
        // Notifies only on an actual change, whereas setVisibleCount and setItems always notify.
        if(selectable!=this.selectable){
            this.selectable = selectable;
            super.notifyDataSetChanged();
        }
        return this;
    }

    public final LoopPagerAdapter setLoop(boolean loop){
        if(loop!=this.loop){
            this.loop = loop;
            super.notifyDataSetChanged();
        }
        return this;
    }
    public final LoopPagerAdapter setVisibleCount(int visibleCount){
        this.visibleCount = visibleCount;
        super.notifyDataSetChanged();
        return this;
    }

    public final LoopPagerAdapter setItems(List<T> items){
        this.items = items;
        super.notifyDataSetChanged();
        return this;
    }

    /**
     * Final so subclasses cannot change how notification works. The setters above notify through
     * super.
     */
    @Override
    @Deprecated
    public final void notifyDataSetChanged(){
        super.notifyDataSetChanged();
    }

    @Override
    @Deprecated
    public final void notifyDataSetInvalidated(){
        super.notifyDataSetInvalidated();
    }

    protected abstract View createItemView(int p, View cv, ViewGroup parent);
}
