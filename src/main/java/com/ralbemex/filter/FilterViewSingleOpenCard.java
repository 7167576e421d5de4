/*
 * Same single-choice list as FilterViewSingle, with initViews overridden to use
 * OcardFilterAdapter. Click handling, including cutting the title at its first "(", matches the
 * base class.
 */
package com.ralbemex.filter;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ListView;

import com.ralbemex.chazhengxin.R;

public class FilterViewSingleOpenCard extends FilterViewSingle {

    public FilterViewSingleOpenCard(Context context) {
        super(context);
    }

    public FilterViewSingleOpenCard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FilterViewSingleOpenCard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    //产生子类的筛选条件列表
    @Override
    protected void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.single_filter_list, this,
                true);
        // Both listView and adapter must be assigned here, since setData, setSelected and
        // adjustHeight in the base class use these fields.
        listView = (ListView) findViewById(R.id.single_listView);
        adapter = new OcardFilterAdapter(context);
        adapter.setOnItemClickListener(new FilterSingleListAdapter.OnSingleFilterItemClickListener() {
            @Override
            public void onItemClick(int position, String title, String value) {
                adapter.setSelectedPosition(position);
                adapter.notifyDataSetChanged();
                if (!TextUtils.isEmpty(title) && title.indexOf("(") > 0){
                    title = title.substring(0, title.indexOf("("));
                }
                itemClickListener.onItemClick(title, value);
            }
        });
        listView.setAdapter(adapter);
    }
}
