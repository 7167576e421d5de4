/*
 * Adapter for a filter list that draws each FilterItemData as a titled row in one of two styles
 * chosen at construction. Callers fill it with setItems, mark a row with setSelectedPosition and
 * register an OnFilterItemClickListener. getView then highlights the row whose position equals
 * selectedPosition and attaches a click handler. A row whose key is EDITBANK_KEY opens
 * MyCreditActivity instead of notifying the listener.
 */
package com.ralbemex.filter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralbemex.adapter.ViewHolderUtil;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.credit.MyCreditActivity;
import com.ralbemex.data.FilterItemData;

import java.util.ArrayList;

public class FilterListAdapter extends BaseAdapter
{
    private Context context;
    private ArrayList<FilterItemData> items;
    /**
     * True gives rows a left icon, no divider and a white background when selected; false gives a
     * visible divider and a selected text color instead.
     */
    private boolean compact;
    /**
     * Starts at 0, so the first row is highlighted until a caller sets another position; a value
     * that matches no row, such as -1, highlights none.
     */
    private int selectedPosition = 0;

    private OnFilterItemClickListener listener;


    public FilterListAdapter(Context context, boolean compact)
    {
        this.context = context;
        this.items = new ArrayList<FilterItemData>();
        this.compact = compact;
        this.selectedPosition = 0;
    }

    @Override
    public int getCount()
    {
        return items.size();
    }

    @Override
    public Object getItem(int position)
    {
        // Returns the position itself, not the FilterItemData at that position.
        return position;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        if (convertView == null)
        {
            convertView = LayoutInflater.from(context).inflate(R.layout.filter_list_item, parent, false);
        }

        final TextView titleView = (TextView) ViewHolderUtil.findView(convertView, R.id.filter_list_item_title);
        View dividerView = ViewHolderUtil.findView(convertView, R.id.filter_list_item_divider);
        titleView.setText(items.get(position).getTitle());

        if (compact)
        {
            if(items.get(position).getLeftIcorn()>0){
                titleView.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(items.get(position).getLeftIcorn())
                        ,null,null,null);
            }else{
                titleView.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
            }
            dividerView.setVisibility(View.GONE);
            if (this.selectedPosition == position)
            {
                convertView.setBackgroundResource(R.color.white);
            }
            else
            {
                convertView.setBackgroundResource(R.color.transparent);
            }
        }
        else
        {
            dividerView.setVisibility(View.VISIBLE);
            if (this.selectedPosition == position)
            {
                titleView.setTextColor(context.getResources().getColor(R.color.filter_item_selected_color));
                dividerView.setBackgroundResource(R.color.filter_item_selected_color);
            }
            else
            {
                titleView.setTextColor(context.getResources().getColor(R.color.filter_item_color));
                dividerView.setBackgroundResource(R.color.divider_color);
            }
        }

        convertView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                //如果是编辑银行
                if ("EDITBANK_KEY".equals(items.get(position).getKey()))
                {
                    Intent mbanksIntent = new Intent();
                    // startActivity needs this flag to succeed when context is not an Activity.
                    mbanksIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mbanksIntent.setClass(context, MyCreditActivity.class);
                    context.startActivity(mbanksIntent);
                }
                else
                {
                    // With no listener set, clicks on ordinary rows do nothing.
                    if (listener != null)
                    {
                        listener.onItemClick(position, items.get(position).getTitle(), items.get(position).getKey());
                    }
                }
            }
        });
        return convertView;
    }

    /**
     * Copies the given entries into the adapter's own list after clearing it, so later changes to
     * the caller's list are not seen; neither this nor setSelectedPosition calls
     * notifyDataSetChanged, so the caller must do that for a shown list to redraw.
     */
    public void setItems(ArrayList<FilterItemData> items)
    {
        this.items.clear();
        this.items.addAll(items);
    }

    public void setSelectedPosition(int selectedPosition)
    {
        this.selectedPosition = selectedPosition;
    }

    public void setOnItemClickListener(OnFilterItemClickListener listener)
    {
        this.listener = listener;
    }

    /**
     * Receives the clicked row's position with its title and key from FilterItemData.
     */
    public interface OnFilterItemClickListener
    {
        public void onItemClick(int position, String title, String key);
    }
}
