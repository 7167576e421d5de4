/*
 * Lists search results by name in one of two row layouts, chosen once by viewType, and opens a
 * page for the tapped result. A name of "提额" in layout 1 opens GonglueActivity with tab key 1.
 * Every other tap goes through Utility.openPageByType with the result's icon number and id.
 */
package com.ralbemex.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralbemex.chazhengxin.R;
import com.ralbemex.credit.GonglueActivity;
import com.ralbemex.data.ToolInfo;
import com.ralbemex.util.Utility;

import java.util.ArrayList;

public class SearchResultAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList<ToolInfo> items;
    private final int viewType;

    public SearchResultAdapter(Context context, int viewType, ArrayList<ToolInfo> items) {
        this.context = context;
        this.viewType = viewType;
        // Keeps the caller's list itself, so the count and clicks follow its current contents.
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View result;
        if (convertView == null) {
            // viewType is final, so a recycled row always came from the same layout as a new one.
            if (viewType == 1) {
                convertView = LayoutInflater.from(context).inflate(R.layout.search_listview_item, null);
            } else {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.search_listview_item_two, null);
            }
        }
        // In layout 1 the inflated root is the TextView itself; otherwise the name goes in the
        // child with id img_view.
        if (viewType == 1) {
            ((TextView) convertView).setText(items.get(position)
                    .getName());
            result = convertView;
        } else {
            ((TextView) convertView.findViewById(R.id.img_view)).setText(items.get(position)
                    .getName());
            result = convertView;

        }
        result.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (viewType == 1 && "提额".equals(items.get(position).getName())) {
                    Intent intent = new Intent(context, GonglueActivity.class);
                    intent.putExtra("KEY_GONGLUE_TAB", 1);
                    context.startActivity(intent);
                } else {
                    // getIcorn() + "" turns the icon value into a string; the two empty strings
                    // fill the remaining arguments.
                    Utility.openPageByType(context,
                            "SEARCH",
                            items.get(position).getIcorn() + "", "",
                            items.get(position).getId(),"");
                }
            }
        });
        return result;
    }
}
