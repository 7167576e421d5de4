/*
 * Supplies WheelItem views to a looping pager, each showing a WheelData entry's id as its image
 * and its name as its text.
 */
package com.ralbemex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ralbemex.data.WheelData;
import com.ralbemex.ui.widget.WheelItem;

public class WheelImageAdapter extends LoopPagerAdapter<WheelData> {
    private Context context;

    @Override
    public View createItemView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A WheelItem is created only when none is recycled; a reused one is rebound below.
            convertView = new WheelItem(parent.getContext());
        }
        WheelItem item = (WheelItem) convertView;
        item.setImage(items.get(position).getId());
        item.setText(items.get(position).getName());
        return convertView;
    }
}
