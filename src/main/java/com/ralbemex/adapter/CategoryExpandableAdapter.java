/*
 * Feeds an animated expandable list whose groups are decoration categories and whose children are
 * each category's per-subcategory summaries. Group rows show the category's total, percent and
 * record count. Each group's add icon opens the record-taking screen with the whole category list
 * and the tapped group's index. Tapping a child row narrows that category's records to the child's
 * subcategory and hands them, with the child's name, to the RecordSelectListener if one is set.
 * The category list is held by reference and refilled in place by updateCategories, which then
 * redraws the list.
 */
package com.ralbemex.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralbemex.chazhengxin.R;
import com.ralbemex.credit.DecorationTakeRecordActivity;
import com.ralbemex.data.DecorationCategoryData;
import com.ralbemex.data.DecorationItemRecordData;
import com.ralbemex.data.DecorationSummaryData;
import com.ralbemex.ui.AnimatedExpandableListView;
import com.ralbemex.util.Utility;

import java.util.ArrayList;
import java.util.List;

public class CategoryExpandableAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {
    private Context context;
    private List<DecorationCategoryData> categories;
    private RecordSelectListener listener;

    public CategoryExpandableAdapter(Context context, List<DecorationCategoryData> categories) {
        this.context = context;
        // The caller's list is kept, not copied, so updateCategories clears and refills that same
        // list object. A null list is replaced by an empty ArrayList, so the count and lookup
        // methods never see null.
        this.categories = categories;
        if(this.categories == null){
            this.categories = new ArrayList<>();
        }
    }

    public void updateCategories(List<DecorationCategoryData> categoryList){
        if(categoryList != null){
            // The copy is taken before clear() so that passing the adapter's own list back in does
            // not empty it. A null argument leaves both the data and the view untouched.
            List<DecorationCategoryData> copy = new ArrayList<>(categoryList);
            categories.clear();
            categories.addAll(copy);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getGroupCount() {
        return categories.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return categories.get(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Group and child ids are only positions, which matches hasStableIds returning false.
        return groupPosition;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.decoration_summary_list_group_item, parent, false);
        }
        ImageView categoryLogo = ViewHolderUtil.findView(convertView, R.id.logo);
        ImageView indicatorIcon = ViewHolderUtil.findView(convertView, R.id.arrow);
        ImageView addIcon = ViewHolderUtil.findView(convertView, R.id.add);

        TextView categoryName = ViewHolderUtil.findView(convertView, R.id.name);
        TextView categoryPercent = ViewHolderUtil.findView(convertView, R.id.percent);
        TextView categoryTotal = ViewHolderUtil.findView(convertView, R.id.total);
        TextView recordNum = ViewHolderUtil.findView(convertView, R.id.recordNum);


        final DecorationCategoryData category = categories.get(groupPosition);
        if (isExpanded) {
            indicatorIcon.setImageResource(R.drawable.icon_arrow_up);
        } else {
            indicatorIcon.setImageResource(R.drawable.icon_arrow_down);
        }
        categoryName.setText(category.getName());
        // The percent is shown as the raw number with a percent sign, so 25 becomes "25%". The
        // record count below gets the unit 笔 appended in the same way.
        categoryPercent.setText(category.getPercent() + "%");
        categoryLogo.setImageResource(category.getLogoDrawableId());
        categoryTotal.setText(Utility.formatWanAmount(category.getTotal()));
        recordNum.setText(category.getRecordNum() + "笔");

        /**
         * 选择分类进入记一笔界面
         */
        addIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, DecorationTakeRecordActivity.class);
                // The cast relies on the backing list being an ArrayList. Passing the whole list
                // plus this group's index lets the next screen open with this category chosen.
                intent.putParcelableArrayListExtra("decoration_category_list", (ArrayList) categories);
                intent.putExtra("decoration_category_index", groupPosition);
                context.startActivity(intent);
            }
        });

        return convertView;
    }

    @Override
    public int getRealChildrenCount(int groupPosition) {
        // A category with no summary list counts as having zero children, so getChild and
        // getRealChildView are reached only for categories whose list is non-null.
        return categories.get(groupPosition).getSummaryDataList() == null ? 0 :
                categories.get(groupPosition).getSummaryDataList().size();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return categories.get(groupPosition).getSummaryDataList().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getRealChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.decoration_summary_list_child_item, parent, false);
        }
        TextView name = ViewHolderUtil.findView(convertView, R.id.name);
        TextView recordNum = ViewHolderUtil.findView(convertView, R.id.record_size);
        TextView totalExpenditure = ViewHolderUtil.findView(convertView, R.id.total_price);

        final DecorationSummaryData summary = categories.get(groupPosition).getSummaryDataList().get(childPosition);
        name.setText(summary.getName());
        recordNum.setText(summary.getRecordSize() + "笔");
        totalExpenditure.setText(Utility.formatWanAmount(summary.getTotalExpenditure()));
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // The records come from the group's full record list, not from the summary, so
                    // the listener receives the individual entries behind this summary row.
                    listener.onRecordsSelected(filterBySubCategory(
                            categories.get(groupPosition).getRecordDataList(), summary.getSubCategoryId()), summary.getName());
                }
            }
        });

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * 过滤子分类的流水
     */
    public List<DecorationItemRecordData> filterBySubCategory(List<DecorationItemRecordData> recordDataList, long subCategoryId) {
        List<DecorationItemRecordData> result = new ArrayList<>();
        // Input order is kept: for records with subcategory ids 3, 5, 3 and subCategoryId 3, the
        // result holds the first and third records. A new list is returned on each call, so the
        // caller can change it without touching the category's own records.
        for (DecorationItemRecordData decorationItemRecordData : recordDataList) {
            if (decorationItemRecordData.getSubCategoryId() == subCategoryId) {
                result.add(decorationItemRecordData);
            }
        }
        return result;
    }

    public void setListener(RecordSelectListener listener) {
        this.listener = listener;
    }

    public interface RecordSelectListener {
        void onRecordsSelected(List<DecorationItemRecordData> dataList, String name);
    }
}
