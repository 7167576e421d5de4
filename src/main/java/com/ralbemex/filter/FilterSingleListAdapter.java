/*
 * Base adapter for a single-choice filter list: each FilterItemData becomes a row with a title, an
 * optional left icon and a divider, and the row at selectedPosition is colored as chosen. Its
 * fields are public, so BankFilterAdapter and OcardFilterAdapter can override getView and still
 * use the same items, selection and listener. Callers load rows with setItems, mark one with
 * setSelectedPosition and learn of clicks through OnSingleFilterItemClickListener.
 */
package com.ralbemex.filter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralbemex.adapter.ViewHolderUtil;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.FilterItemData;

import java.util.ArrayList;
import java.util.List;

public class FilterSingleListAdapter extends BaseAdapter
{
    public Context context;
    public ArrayList<FilterItemData> items;
    /**
     * Defaults to 0, so the first row shows as selected until changed; getView compares it with
     * each position, and nothing here checks it against the item count.
     */
    public int selectedPosition = 0;

    public OnSingleFilterItemClickListener listener;

    public FilterSingleListAdapter(Context context)
    {
        this.context = context;
        this.items = new ArrayList<FilterItemData>();
    }

    @Override
    public int getCount()
    {
        return items.size();
    }

    @Override
    public Object getItem(int position)
    {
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
            convertView = LayoutInflater.from(context).inflate(R.layout.filter_single_list_item, parent, false);
        }

        final TextView titleView = (TextView) ViewHolderUtil.findView(convertView, R.id.filter_single_list_item_title);
        View dividerView = ViewHolderUtil.findView(convertView, R.id.filter_single_list_item_divider);
        titleView.setText(items.get(position).getTitle());

        // Only a positive value is used as a drawable resource id; any other value clears the
        // icon, so a recycled row does not keep the previous row's icon.
        if(items.get(position).getLeftIcorn()>0){
            titleView.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(items.get(position).getLeftIcorn())
                    , null, null, null);
        } else {
            titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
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

    /**
     * Clears, then copies; passing in the list returned by getItems would empty that list before
     * the copy and leave no rows.
     */
    public void setItems(ArrayList<FilterItemData> items)
    {
        this.items.clear();
        this.items.addAll(items);
    }
    /**
     * Returns the backing list itself, so changes made through it alter what the adapter shows.
     */
    public List<FilterItemData> getItems(){
        return items;
    }

    public void setSelectedPosition(int selectedPosition)
    {
        this.selectedPosition = selectedPosition;
    }

    public void setOnItemClickListener(OnSingleFilterItemClickListener listener)
    {
        this.listener = listener;
    }

    public interface OnSingleFilterItemClickListener
    {
        public void onItemClick(int position, String title, String key);
    }
}
