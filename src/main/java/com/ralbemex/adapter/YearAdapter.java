/*
 * Supplies a looping pager with rows that name each WheelData entry, using the tax_year layout.
 * The first time, createItemView inflates a row and stores a holder in its tag. Later calls reuse
 * the tagged holder to set the entry's name.
 */
package com.ralbemex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.WheelData;

public class YearAdapter extends LoopPagerAdapter<WheelData>{
    private Context context;

    public YearAdapter(Context context){
        this.context = context;
    }

    @Override
    protected View createItemView(int position, View convertView, ViewGroup parent) {
        YearItemHolder holder = null;
        if(convertView == null){
            holder = new YearItemHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.tax_year, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.item_name);
            convertView.setTag(holder);
        } else {
            holder = (YearItemHolder) convertView.getTag();
        }

        // Position maps straight to the item index, with no offset for a leading row.
        holder.nameView.setText(items.get(position).getName());

        return convertView;
    }

    static class YearItemHolder{
        TextView nameView;
    }
}
