/*
 * Single-column filter list. It inflates a layout holding one ListView, highlights the clicked row
 * and passes that row's title and value to an OnSingleItemClickListener. setData loads rows and
 * then resizes the list's container: a short list wraps its rows, and a long one stops at a fixed
 * height. Subclasses override initViews to plug in another adapter.
 */
package com.ralbemex.filter;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.FilterItemData;

import java.util.ArrayList;

public class FilterViewSingle extends RelativeLayout implements FilterActionListener {

    public FilterSingleListAdapter adapter;
    public ListView listView;
    public OnSingleItemClickListener itemClickListener;
    private Context context;

    public FilterViewSingle(Context context) {
        super(context);
        this.context = context;
        // initViews is overridable and runs inside this constructor, so an override runs before
        // any subclass constructor body.
        initViews(context);
    }

    public FilterViewSingle(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews(context);
    }

    public FilterViewSingle(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initViews(context);
    }


    //产生子类的筛选条件列表
    protected void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.single_filter_list, this,
                true);
        listView = (ListView) findViewById(R.id.single_listView);
        adapter = new FilterSingleListAdapter(context);
        adapter.setOnItemClickListener(new FilterSingleListAdapter.OnSingleFilterItemClickListener() {
            @Override
            public void onItemClick(int position, String title, String value) {
                adapter.setSelectedPosition(position);
                adapter.notifyDataSetChanged();
                // Cuts the title at the first "(" only when that is not the first character.
                // "朝阳(12)" becomes "朝阳", while "(12)" stays whole.
                if (!TextUtils.isEmpty(title) && title.indexOf("(") > 0){
                    title = title.substring(0, title.indexOf("("));
                }
                // itemClickListener must be set through setOnSingleFilterItemClick before any
                // click.
                itemClickListener.onItemClick(title, value);
            }
        });
        listView.setAdapter(adapter);
    }

    public void setData(ArrayList<FilterItemData> items) {
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
        // Height depends on the row count, so it is recomputed after each data change.
        adjustHeight();
    }

    public void setOnSingleFilterItemClick(OnSingleItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setSelected(int position) {
        adapter.setSelectedPosition(position);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onConfirm() {

    }

    @Override
    public void onCancel() {
    }
    //获取筛选条件列表的adapter

    public FilterSingleListAdapter getAdapter() {
        return adapter;
    }

    /**
     * 计算列表所有子项与分隔线的总高度
     */
    public int measureListHeight() {
        // Creates every row once through getView and measures it with unspecified size. For
        // example, 3 rows of 40 px with 1 px dividers give 40*3 + 1*2 = 122.
        int height = 0;
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null || listAdapter.getCount() <= 0) {
            return height;
        } else {
            int totalHeight = 0;
            for (int i = 0; i < listAdapter.getCount(); i++) {
                View listItem = listAdapter.getView(i, null, listView);
                listItem.measure(0, 0);
                totalHeight += listItem.getMeasuredHeight();
            }
            totalHeight += listView.getDividerHeight() * (listAdapter.getCount() - 1);
            return totalHeight;
        }
    }

    public void adjustHeight() {
        int maxHeight = (int) context.getResources().getDimension(R.dimen.filter_main_height_size);
        // LayoutParams here is RelativeLayout.LayoutParams, inherited by this class, so the list's
        // parent must be a LinearLayout placed inside a RelativeLayout.
        LayoutParams params = (LayoutParams) ((LinearLayout) listView.getParent()).getLayoutParams();
        int actualHeight = measureListHeight();
        // Below the dimension cap the container wraps its rows; at or above it, the container is
        // fixed to the cap and the list scrolls inside.
        if (actualHeight < maxHeight) {
            params.height = LayoutParams.WRAP_CONTENT;
        } else {
            params.height = maxHeight;
        }
        ((LinearLayout) listView.getParent()).setLayoutParams(params);
    }


    public interface OnSingleItemClickListener {
        void onItemClick(String title, String value);
    }

}
