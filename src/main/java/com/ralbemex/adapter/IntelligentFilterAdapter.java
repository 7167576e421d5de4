/*
 * Shows the options of one filter as selectable chips in a RecyclerView and reports taps to a
 * listener. The adapter never changes selection itself: a tap sends a clone of the item with its
 * selected flag flipped. A chip's look therefore changes only after the caller updates the data
 * behind itemList and the row is rebound.
 */
package com.ralbemex.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.IntelligentFilterData;
import com.ralbemex.data.IntelligentFilterItemData;
import com.ralbemex.ui.IntelligentFilterItemTextView;

import java.util.ArrayList;
import java.util.List;

public class IntelligentFilterAdapter extends RecyclerView.Adapter {

    private Context context;
    private IntelligentFilterData filterData;
    private List<IntelligentFilterItemData> itemList;
    private OnFilterItemClickListener listener;

    public IntelligentFilterAdapter(Context context, IntelligentFilterData filterData) {
        this.context = context;
        this.filterData = filterData;
        // A null filter becomes an empty one and a null item list an empty list, so getItemCount
        // and bindItem need no null checks.
        if(this.filterData == null){
            this.filterData = new IntelligentFilterData();
        }
        this.itemList = this.filterData.getItemDataList();
        if(this.itemList == null){
            this.itemList = new ArrayList<>();
        }
    }


    @Override
    public int getItemCount() {
        return itemList.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The view type is ignored; every row uses the same layout.
        return newViewHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder u, int i) {
        // The cast holds because every holder is made by newViewHolder.
        bindItem((FilterItemViewHolder) u, i);
    }

    public void setOnItemClickListener(OnFilterItemClickListener l) {
        this.listener = l;
    }

    public FilterItemViewHolder newViewHolder(ViewGroup parent, int viewType) {
        return new FilterItemViewHolder(LayoutInflater.from(context).inflate(R.layout.intelligent_filter_item, parent, false));
    }

    public void bindItem(FilterItemViewHolder holder, int position) {
        final IntelligentFilterItemData item = itemList.get(position);
        holder.titleView.setText(item.getItemName());
        ViewGroup.LayoutParams layoutParams = holder.titleView.getLayoutParams();
        // With a single column the chip gets the fixed width from the dimension resource; with any
        // other column count it fills its cell.
        if(filterData.getColumNum() == 1){
            layoutParams.width = (int) context.getResources().getDimension(R.dimen.intelligent_filter_item_max_width);
        }else {
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        holder.titleView.setLayoutParams(layoutParams);

        // Both background and text colour are set for either state, so a recycled holder never
        // keeps the other state's look.
        if (item.isSelected()) {
            holder.titleView.setBackgroundResource(R.drawable.intelligen_filter_item_selected_bg);
            holder.titleView.setTextColor(context.getResources().getColor(R.color.white));
        } else {
            holder.titleView.setBackgroundResource(R.drawable.intelligen_filter_item_normal_bg);
            holder.titleView.setTextColor(context.getResources().getColor(R.color.apply_card_common));
        }

        holder.titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clones so the bound item keeps its current flag; with no listener set, the tap
                // has no effect.
                IntelligentFilterItemData newData = item.clone();
                newData.setIsSelected(!item.isSelected());
                if (listener != null) {
                    listener.onFilterItemSelected(newData);
                }
            }
        });
    }

    class FilterItemViewHolder extends RecyclerView.ViewHolder {

        IntelligentFilterItemTextView titleView;

        public FilterItemViewHolder(View itemView) {
            super(itemView);
            titleView = (IntelligentFilterItemTextView) itemView.findViewById(R.id.filter_item_text);
        }

    }

    public interface OnFilterItemClickListener {
        void onFilterItemSelected(IntelligentFilterItemData itemData);
    }
}
