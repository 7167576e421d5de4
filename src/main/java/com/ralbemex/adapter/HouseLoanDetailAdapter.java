/*
 * Feeds an expandable list in which each group has a title and a list of per-period repayment
 * rows. It also serves a pinned-header list view: configureHeader writes the current group's title
 * into the pinned header, and getChildState tells the view when to push it. Groups are copied in
 * by setGroups, and every group and child lookup indexes into that list and each group's item
 * data.
 */
package com.ralbemex.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.HouseLoanDetailData;
import com.ralbemex.ui.PinnedHeaderExpandableListView;

import java.util.ArrayList;

public class HouseLoanDetailAdapter extends BaseExpandableListAdapter implements PinnedHeaderExpandableListView.ExpandableHeaderAdapter {

    private Context context;
    private ArrayList<HouseLoanDetailData> groups;

    public HouseLoanDetailAdapter(Context context) {
        this.context = context;
        this.groups = new ArrayList<>();
    }

    public void setGroups(ArrayList<HouseLoanDetailData> groups) {
        // Copies the given groups and does not notify observers, so the caller must refresh the
        // list; a null argument makes addAll throw after clearing.
        this.groups.clear();
        this.groups.addAll(groups);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int i) {
        // Throws IndexOutOfBoundsException for a group index outside the list given to setGroups.
        return groups.get(i).getItemData().size();
    }

    @Override
    public Object getGroup(int i) {
        return groups.get(i);
    }

    @Override
    public Object getChild(int i, int i1) {
        return groups.get(i).getItemData().get(i1);
    }

    @Override
    public long getGroupId(int i) {
        // All ids are 0, which is why hasStableIds reports false.
        return 0;
    }

    @Override
    public long getChildId(int i, int i1) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int i, boolean b, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.houseloan_detail_item_parent, viewGroup, false);
        }
        TextView detailTitleView = (TextView) ViewHolderUtil.findView(view, R.id.houseloan_detail_item_title);
        detailTitleView.setText(groups.get(i).getTitle());
        return view;
    }

    @Override
    public View getChildView(int i, int i1, boolean b, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.houseloan_detail_item_child, viewGroup, false);
        }
        TextView stageTextView = (TextView) ViewHolderUtil.findView(view, R.id.houseloan_detail_item_child_stage);
        TextView monthLoanView = (TextView) ViewHolderUtil.findView(view, R.id.houseloan_detail_item_child_monthbenjin);
        TextView monthInterestView = (TextView) ViewHolderUtil.findView(view, R.id.houseloan_detail_item_child_monthlixi);
        TextView monthRepayView = (TextView) ViewHolderUtil.findView(view, R.id.houseloan_detail_item_child_monthrepay);
        TextView leftLoanView = (TextView) ViewHolderUtil.findView(view, R.id.houseloan_detail_item_child_leftbenjin);
        HouseLoanDetailData.HouseLoanItemDetailData itemDetailData = groups.get(i).getItemData().get(i1);
        stageTextView.setText(itemDetailData.getMonth());
        // Only the exact string "0.00" counts as paid off and shows a fixed label instead of the
        // amount; "0" or "0.0" is shown as written.
        if (TextUtils.equals(itemDetailData.getBenjinMonth(), "0.00")) {
            monthLoanView.setText("已还完");
        } else {
            monthLoanView.setText(itemDetailData.getBenjinMonth());
        }

        if (TextUtils.equals(itemDetailData.getLixiMonth(), "0.00")) {
            monthInterestView.setText("已还完");
        } else {
            monthInterestView.setText(itemDetailData.getLixiMonth());
        }

        // Set on every bind, like the fields above, so a recycled row never keeps another period's
        // values.
        leftLoanView.setText(itemDetailData.getLeftBenjin());
        monthRepayView.setText(itemDetailData.getRepayMonth());
        return view;
    }

    @Override
    public boolean isChildSelectable(int i, int i1) {
        // Child rows cannot be selected.
        return false;
    }

    @Override
    public int getGroupState(int groupPosition) {
        return 0;
    }

    // The last child of a group pushes the pinned header up (2); other children keep it visible (1).
    @Override
    public int getChildState(int groupPosition, int childPosition) {
        return childPosition == getChildrenCount(groupPosition) - 1 ? 2
                : 1;
    }

    /**
     * Does nothing when the pinned-header view reports an expansion.
     */
    @Override
    public void setGroupExpanded(int groupPosition, int childPosition) {

    }

    @Override
    public void configureHeader(View header, int groupPosition, int childPosition, int alpha) {
        // Looks the title view up in the header each time, and ignores childPosition and alpha.
        TextView titleView = (TextView) header.findViewById(R.id.houseloan_detail_item_title);
        titleView.setText(groups.get(groupPosition).getTitle());
    }
}
