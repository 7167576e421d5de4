/*
 * Two-level filter with a parent list and a child list, where groupedItems.get(i) holds the
 * children of items.get(i). parentPosition is the parent being browsed, while selectedParent and
 * selectedChild keep the committed choice, so looking at another parent does not lose the
 * highlighted child. A choice is committed and reported through OnFilterSelectedListener by
 * clicking a parent that has no children or by clicking a child. setFilterViewListener must be
 * called before the user clicks.
 */
package com.ralbemex.filter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.FilterItemData;

import java.util.ArrayList;

public class FilterViewMulti extends LinearLayout implements FilterActionListener {

    private ListView parentList;
    private ListView childList;
    private FilterListAdapter parentAdapter;
    private FilterListAdapter childAdapter;
    private OnFilterSelectedListener listener;
    private ArrayList<FilterItemData> items = new ArrayList<FilterItemData>();
    private ArrayList<ArrayList<FilterItemData>> groupedItems = new ArrayList<ArrayList<FilterItemData>>();

    /**
     * The browsed parent. It differs from selectedParent while the user views another parent's
     * children without choosing one.
     */
    private int parentPosition = 0;
    private int selectedParent = 0;
    private int selectedChild = 0;
    private String selectedText = "全部";

    public FilterViewMulti(Context context) {
        super(context);
        initViews(context);
    }

    public FilterViewMulti(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    /**
     * Sets both the browsed and the committed positions; firstPosition must be a valid index into
     * the data given to setData.
     */
    public void selectPosition(int firstPosition, int childPostion) {


        this.selectedParent = firstPosition;
        this.parentPosition = firstPosition;
        this.selectedChild = childPostion;

        ArrayList<FilterItemData> childs = groupedItems.get(selectedParent);
        childAdapter.setItems(childs);

        parentAdapter.setSelectedPosition(selectedParent);
        childAdapter.setSelectedPosition(selectedChild);

        parentAdapter.notifyDataSetChanged();
        childAdapter.notifyDataSetChanged();
    }

    //产生整个listView
    private void initViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_region, this, true);

        parentList = (ListView) findViewById(R.id.parent_listView);
        childList = (ListView) findViewById(R.id.child_listView);

        parentAdapter = new FilterListAdapter(context, true);
        parentList.setAdapter(parentAdapter);
        parentAdapter.setOnItemClickListener(new FilterListAdapter.OnFilterItemClickListener() {
            @Override
            public void onItemClick(int position, String title, String typeKey) {

                final ArrayList<FilterItemData> childs = groupedItems.get(position);

                parentPosition = position;
                parentAdapter.setSelectedPosition(position);
                parentAdapter.notifyDataSetChanged();

                // A parent with no children is itself the choice. selectedChild -1 leaves no child
                // highlighted, and the reported typeKey is empty.
                if (childs.size() < 1) {
                    selectedText = title;
                    selectedParent = position;
                    selectedChild = -1;
                    listener.onFilterSelected(title, items.get(position).getKey(), "");
                }
                // With parent 1 and child 3 committed, opening parent 0 highlights nothing, and
                // returning to parent 1 highlights child 3 again.
                if (selectedParent == position) {
                    childAdapter.setSelectedPosition(selectedChild);
                } else {
                    childAdapter.setSelectedPosition(-1);
                }
                if (childs.size() > 0)
                    childList.setSelection(0);
                childAdapter.setItems(childs);
                childAdapter.notifyDataSetChanged();
            }
        });

        childAdapter = new FilterListAdapter(context, false);
        childList.setAdapter(childAdapter);
        childAdapter.setOnItemClickListener(new FilterListAdapter.OnFilterItemClickListener() {
            @Override
            public void onItemClick(int position, String title, String typeKey) {
                selectedText = title;
                selectedChild = position;
                // The parent being browsed becomes the committed parent only at this point.
                selectedParent = parentPosition;
                childAdapter.setSelectedPosition(position);
                childAdapter.notifyDataSetChanged();
                // Reports the child's title, the key of its parent and the child's typeKey.
                listener.onFilterSelected(title, items.get(selectedParent).getKey(), typeKey);
            }
        });
    }

    /**
     * The contents are copied into this view's own lists; selectedParent and selectedChild are
     * left unchanged.
     */
    public void setData(ArrayList<FilterItemData> items, ArrayList<ArrayList<FilterItemData>> groupItems) {
        this.items.clear();
        this.items.addAll(items);//父项
        groupedItems.clear();
        groupedItems.addAll(groupItems);//子项
        if (parentPosition >= groupedItems.size()) {
            parentPosition = 0;
        }
        if (this.items.size() > 0) {
            // parentPosition is kept across calls while it is still in range for the new data,
            // and otherwise goes back to the first parent.
            parentAdapter.setSelectedPosition(parentPosition);
            parentAdapter.setItems(this.items);
            parentAdapter.notifyDataSetChanged();
        }
        if (groupedItems.size() > 0) {
            // Shows the children of the browsed parent, so groupItems needs an entry at that
            // index.
            childAdapter.setItems(groupedItems.get(parentPosition));
            childAdapter.notifyDataSetChanged();
        }
    }

    public String getShowText() {
        return "";
    }

    public void setFilterViewListener(OnFilterSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Left empty because selections are already reported on click.
     */
    @Override
    public void onConfirm() {

    }

    @Override
    public void onCancel() {

    }
}
