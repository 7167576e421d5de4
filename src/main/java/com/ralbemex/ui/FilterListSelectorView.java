package com.ralbemex.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.FilterItemData;
import com.ralbemex.filter.FilterSingleListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Title text with a drop-down arrow. A click opens a list of filter items below the anchor
 * (setAboveView, else this view); choosing one shows its title here and reports its key.
 * While the view is not clickable the list does not open.
 */
public class FilterListSelectorView extends TextView {

    public interface OnFilterListener {
        void onFilterSelected(String key);
    }

    private final FilterSingleListAdapter adapter;
    private PopupWindow popupWindow;
    private View aboveView;
    private OnFilterListener filterListener;
    private String defaultKey;
    private String defaultValue;

    public FilterListSelectorView(Context context) {
        this(context, null);
    }

    public FilterListSelectorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FilterListSelectorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setGravity(Gravity.CENTER);
        setCompoundDrawablesWithIntrinsicBounds(null, null, context.getResources().getDrawable(R.drawable.arrow_down_white), null);
        adapter = new FilterSingleListAdapter(context);
        adapter.setSelectedPosition(-1);
        adapter.setOnItemClickListener(new FilterSingleListAdapter.OnSingleFilterItemClickListener() {
            @Override
            public void onItemClick(int position, String title, String key) {
                adapter.setSelectedPosition(position);
                adapter.notifyDataSetChanged();
                setText(title);
                dismiss();
                if (filterListener != null) {
                    filterListener.onFilterSelected(key);
                }
            }
        });
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    dismiss();
                } else {
                    showList();
                }
            }
        });
    }

    /** The list drops down under this view instead of under the selector itself. */
    public void setAboveView(View aboveView) {
        this.aboveView = aboveView;
    }

    public void setOnFilterListener(OnFilterListener listener) {
        this.filterListener = listener;
    }

    /**
     * Marks the item with this key as chosen when the list is set, and tells the listener that this
     * key is the filter now (the screen loads its first page for it).
     */
    public void setDefaultKey(String key) {
        this.defaultKey = key;
        if (filterListener != null) {
            filterListener.onFilterSelected(key);
        }
    }

    /** Shows this title and marks the item with this title as chosen when the list is set. */
    public void setDefaultValue(String value) {
        this.defaultValue = value;
        setText(value);
    }

    public void setFilterDataList(List<FilterItemData> items) {
        adapter.setItems(new ArrayList<FilterItemData>(items));
        int selected = -1;
        for (int i = 0; i < items.size(); i++) {
            FilterItemData item = items.get(i);
            if ((defaultKey != null && defaultKey.equals(item.getKey()))
                    || (defaultValue != null && defaultValue.equals(item.getTitle()))) {
                selected = i;
                break;
            }
        }
        adapter.setSelectedPosition(selected);
        adapter.notifyDataSetChanged();
        // the default item is the filter in force: the listener loads for it
        if (selected >= 0 && filterListener != null) {
            filterListener.onFilterSelected(items.get(selected).getKey());
        }
    }

    private void showList() {
        if (adapter.getCount() == 0) {
            return;
        }
        if (popupWindow == null) {
            LinearLayout content = new LinearLayout(getContext());
            content.setOrientation(LinearLayout.VERTICAL);
            ListView listView = new ListView(getContext());
            listView.setBackgroundColor(0xFFFFFFFF);
            listView.setAdapter(adapter);
            content.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // the dimmed rest of the screen closes the list
            View shade = new View(getContext());
            shade.setBackgroundColor(0x66000000);
            shade.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            content.addView(shade, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
            popupWindow = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);
        }
        popupWindow.showAsDropDown(aboveView != null ? aboveView : this);
    }

    /** Closes the list if it is open. */
    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }
}
