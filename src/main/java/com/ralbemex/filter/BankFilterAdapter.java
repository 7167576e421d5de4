/*
 * Draws one row of a single-choice filter list for bank entries, with a title, a subtitle, an
 * optional left icon and a divider. It uses the items, selectedPosition, listener and context held
 * by FilterSingleListAdapter, so setItems and setSelectedPosition on the parent decide what this
 * getView draws. The row at selectedPosition takes the color passed to the constructor, and a
 * click on any row reports its position, title and key to the listener.
 */
package com.ralbemex.filter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralbemex.adapter.ViewHolderUtil;
import com.ralbemex.chazhengxin.R;

public class BankFilterAdapter extends FilterSingleListAdapter
{

    /**
     * Color resource id, not a resolved color: it goes through getColor for both texts and
     * straight into setBackgroundResource for the divider.
     */
    private int selectedColor;

    public BankFilterAdapter(Context context,int color)
    {
        super(context);
        selectedColor=color;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        if (convertView == null)
        {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.filter_single_list_item_ocard_bank, parent, false);
        }

        final TextView titleView = (TextView) ViewHolderUtil.findView(convertView, R.id.filter_single_list_item_title);
        final TextView subtitleView = (TextView) ViewHolderUtil.findView(convertView, R.id.filter_single_list_item_subtitle);
        View dividerView = ViewHolderUtil.findView(convertView, R.id.filter_single_list_item_divider);
        titleView.setText(items.get(position).getTitle());
        subtitleView.setText(items.get(position).getSubTitle());

        // The icon and colors are set in both branches because a recycled convertView still
        // carries the drawable and colors of the row it last showed.
        if(items.get(position).getLeftIcorn()>0){
            titleView.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(items.get(position).getLeftIcorn())
                    , null, null, null);
        } else {
            titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
        if (this.selectedPosition == position)
        {
            titleView.setTextColor(context.getResources().getColor(selectedColor));
            subtitleView.setTextColor(context.getResources().getColor(selectedColor));
            dividerView.setBackgroundResource(selectedColor);
        }
        else
        {
            titleView.setTextColor(context.getResources().getColor(R.color.filter_item_color));
            subtitleView.setTextColor(context.getResources().getColor(R.color.read_color));
            dividerView.setBackgroundResource(R.color.divider_color);
        }
        convertView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (listener != null)
                {
                    listener.onItemClick(position, items.get(position).getTitle(), items.get(position).getKey());
                }
            }
        });
        return convertView;
    }
}
