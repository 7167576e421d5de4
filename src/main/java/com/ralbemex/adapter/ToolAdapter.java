/*
 * Fills a grid of tool cells, four to a row, each with an icon and a name, and opens the tool's
 * page when a cell is tapped. getItemView draws border lines only on the first row and first
 * column. Entries without an id become blank, non-clickable fillers.
 */
package com.ralbemex.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.ToolInfo;
import com.ralbemex.util.Utility;

public class ToolAdapter extends BaseListAdapter<ToolInfo> {

    public ToolAdapter(Context context) {
        super(context);
    }

    @Override
    public View getItemView(final int position, View convertView, ViewGroup parent) {

        if(convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.tool_list_item, parent, false);
        }

        ImageView iconView = (ImageView) ViewHolderUtil.findView(convertView, R.id.toollist_item_img);
        TextView titleView = (TextView) ViewHolderUtil.findView(convertView, R.id.toollist_item_title);

        View topLineView = ViewHolderUtil.findView(convertView,R.id.toollist_item_top_line);
        View leftLineView = ViewHolderUtil.findView(convertView, R.id.toollist_item_left_line);
        ViewHolderUtil.findView(convertView, R.id.toollist_item_right_line);
        ViewHolderUtil.findView(convertView, R.id.toollist_item_bottom_line);

        {

            //第一行绘制上边框
            if(position < 4){
                // Only positions 0 to 3 get the top line, so position 4 starts the second row
                // without one.
                topLineView.setVisibility(View.VISIBLE);
            }else{
                topLineView.setVisibility(View.GONE);
            }

            //最左边一列绘制左边框
            if(position % 4 == 0){
                // Positions 0, 4, 8 and so on get the left line; position 5 gets neither the top
                // nor the left line.
                leftLineView.setVisibility(View.VISIBLE);
            }else{
                leftLineView.setVisibility(View.GONE);
            }

        }

        final ToolInfo itemData = items.get(position);

        if (TextUtils.isEmpty(itemData.getId())) {
            // An entry with an empty id is a filler: icon and title are hidden but still take
            // space, and the cell cannot be clicked.
            iconView.setVisibility(View.INVISIBLE);
            titleView.setVisibility(View.INVISIBLE);
            convertView.setClickable(false);
        } else {
            // Clickability and visibility are set again here because a recycled cell may have been
            // a filler before.
            convertView.setClickable(true);
            iconView.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.VISIBLE);

            iconView.setImageResource(itemData.getIcorn());
            titleView.setText(itemData.getName());
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tool id is the only value from this item passed to
                    // Utility.openPageByType.
                    Utility.openPageByType(context, "TOOL", "19", "", itemData.getId(), "");
                }
            });
        }

        return convertView;
    }

}
