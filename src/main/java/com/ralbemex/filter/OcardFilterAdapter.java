/*
 * Variant of FilterSingleListAdapter that inflates its own row layout and marks the selected row
 * in common_blue instead of the base selected color. It keeps the parent's items,
 * selectedPosition, listener and context, so loading rows and changing the selection still go
 * through the parent's setters. A click on any row passes its position, title and key to the
 * listener when one is set.
 */
package com.ralbemex.filter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralbemex.adapter.ViewHolderUtil;
import com.ralbemex.chazhengxin.R;

public class OcardFilterAdapter extends FilterSingleListAdapter
{

    public OcardFilterAdapter(Context context)
    {
        super(context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        if (convertView == null)
        {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.filter_single_list_item_ocard, parent, false);
        }

        final TextView titleView = (TextView) ViewHolderUtil.findView(convertView, R.id.filter_single_list_item_title);
        View dividerView = ViewHolderUtil.findView(convertView, R.id.filter_single_list_item_divider);
        titleView.setText(items.get(position).getTitle());

        // Same icon rule as the base: a positive id is loaded, and any other value clears the
        // icon.
        if(items.get(position).getLeftIcorn()>0){
            titleView.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(items.get(position).getLeftIcorn())
                    , null, null, null);
        } else {
            titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
        // The text color and divider are set in both branches so a recycled row does not keep the
        // highlight of the row it last showed.
        if (this.selectedPosition == position)
        {
            titleView.setTextColor(context.getResources().getColor(R.color.common_blue));
            dividerView.setBackgroundResource(R.color.common_blue);
        }
        else
        {
            titleView.setTextColor(context.getResources().getColor(R.color.filter_item_color));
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
