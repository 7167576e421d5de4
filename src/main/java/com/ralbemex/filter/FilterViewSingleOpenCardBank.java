/*
 * Same single-choice list as FilterViewSingle, with initViews overridden to use BankFilterAdapter.
 * Click handling and title trimming copy the base class.
 */
package com.ralbemex.filter;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ListView;

import com.ralbemex.chazhengxin.R;

public class FilterViewSingleOpenCardBank extends FilterViewSingle {

    public FilterViewSingleOpenCardBank(Context context) {
        super(context);
    }

    public FilterViewSingleOpenCardBank(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FilterViewSingleOpenCardBank(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    //产生子类的筛选条件列表
    @Override
    protected void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.single_filter_list, this,
                true);
        listView = (ListView) findViewById(R.id.single_listView);
        // The second argument is a colour resource id, passed as the id itself rather than a
        // resolved colour.
        adapter = new BankFilterAdapter(context, R.color.import_theme_color);
        adapter.setOnItemClickListener(new FilterSingleListAdapter.OnSingleFilterItemClickListener() {
            @Override
            public void onItemClick(int position, String title, String value) {
                adapter.setSelectedPosition(position);
                adapter.notifyDataSetChanged();
                if (!TextUtils.isEmpty(title) && title.indexOf("(") > 0){
                    title = title.substring(0, title.indexOf("("));
                }
                // A missing OnSingleItemClickListener makes this throw a NullPointerException, as
                // in the base class.
                itemClickListener.onItemClick(title, value);
            }
        });
        listView.setAdapter(adapter);
    }
}
