/*
 * Renders a two-level bill statement. Each outer group is one BillStatementListData labelled by
 * its type, and each holds exactly one child row that hosts a nested InnerExpandableListView.
 * getChildView builds a fresh MonthBillAdapter for that nested list on each bind, expands all its
 * month groups and consumes their clicks so they stay open. Month groups show the month, the total
 * and a coloured repayment status. Their children show one spending category with an icon, a
 * progress bar of its share of the month total, and the amount, styled from the static
 * NewFragmentBillStatement.billTypeStyles map.
 */
package com.ralbemex.adapter;

import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralbemex.chazhengxin.R;
import com.ralbemex.credit.NewFragmentBillStatement;
import com.ralbemex.data.BillStatementListData;
import com.ralbemex.ui.InnerExpandableListView;
import com.ralbemex.util.Utility;

import java.util.ArrayList;
import java.util.List;

public class BillStatementAdapter extends BaseExpandableListAdapter {
    /**
     * Replaced wholesale by setBillStatements, which keeps the caller's list rather than copying
     * it.
     */
    private ArrayList<BillStatementListData> billStatements;
    private final Context context;

    public BillStatementAdapter(Context context) {
        billStatements = new ArrayList<>();
        this.context = context;
    }

    @Override
    public int getGroupCount() {
        return billStatements.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every statement group has one child: the row that holds the nested month list.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Row objects are not exposed here; the view methods read billStatements directly by
        // position.
        return null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent) {
        if (view == null){
            // Inflated without a parent, so the layout root's own layout parameters are not
            // applied.
            view = LayoutInflater.from(context).inflate(R.layout.item_group_bill_statement,null);
        }
        TextView tv_status = ViewHolderUtil.findView(view,R.id.tv_status);
        // Types 0, 1 and 2 pick the label; any other type leaves whatever text the recycled view
        // already held.
        switch (billStatements.get(groupPosition).getType()){
            case 0:
                tv_status.setText("未出消费");
                break;
            case 1:
                tv_status.setText("已出消费");
                break;
            case 2:
                tv_status.setText("过往消费");
                break;
        }
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup parent) {
        if (view == null){
            view = LayoutInflater.from(context).inflate(R.layout.child_bill_statement,parent,false);
        }
        BillStatementListData data = billStatements.get(groupPosition);
        InnerExpandableListView childView = ViewHolderUtil.findView(view,R.id.child_exp_list);
        // A new MonthBillAdapter is made on every bind, so the nested list always reflects this
        // group's current months.
        final MonthBillAdapter adapter = new MonthBillAdapter(data.getMonthBillDatas());
        childView.setAdapter(adapter);
        // Expands every month so all categories show without tapping.
        for (int ii=0;ii<adapter.getGroupCount();ii++){
            childView.expandGroup(ii);
        }
        childView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

                // Returning true consumes the click, so month groups cannot be collapsed.
                return true;
            }
        });

        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }


    public void setBillStatements(ArrayList<BillStatementListData> billStatements) {
        // Keeps the caller's list itself, so later edits to it appear on the next refresh; a null
        // list would make getGroupCount throw.
        this.billStatements = billStatements;
        notifyDataSetChanged();
    }

    class MonthBillAdapter extends BaseExpandableListAdapter{
        private List<BillStatementListData.MonthBillData> monthBills;

        public MonthBillAdapter(List<BillStatementListData.MonthBillData> monthBills) {
            // Copies the months into the adapter's own list; clear on a freshly made list has no
            // effect.
            this.monthBills = new ArrayList<>();
            this.monthBills.clear();
            this.monthBills.addAll(monthBills);
        }

        @Override
        public int getGroupCount() {
            return monthBills.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return monthBills.get(groupPosition).getBillDatas().size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return null;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return null;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return 0;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent) {
            if (view == null){
                view = LayoutInflater.from(context).inflate(R.layout.child_exp_group,null);
            }
            BillStatementListData.MonthBillData data = monthBills.get(groupPosition);
            TextView tv_month = ViewHolderUtil.findView(view,R.id.tv_month);
            View view_color = ViewHolderUtil.findView(view,R.id.view_color);
            TextView tv_status = ViewHolderUtil.findView(view,R.id.tv_status);
            TextView tv_money = ViewHolderUtil.findView(view,R.id.tv_money);
            View ll_status = ViewHolderUtil.findView(view,R.id.ll_statue);
            tv_month.setText(data.getMonth());
            // Repay statuses "1" to "3" each set their own colour on the marker and the label; any
            // other value hides the status row. getRepayStatus() must not be null for this switch.
            switch (data.getRepayStatus()){
                case "1":
                    ll_status.setVisibility(View.VISIBLE);
                    view_color.setBackgroundColor(context.getResources().getColor(R.color.billstatem_repay_1));
                    tv_status.setTextColor(context.getResources().getColor(R.color.billstatem_repay_1));
                    tv_status.setText("按时还清");
                    break;
                case "2":
                    ll_status.setVisibility(View.VISIBLE);
                    view_color.setBackgroundColor(context.getResources().getColor(R.color.billstatem_repay_2));
                    tv_status.setTextColor(context.getResources().getColor(R.color.billstatem_repay_2));
                    tv_status.setText("最低还款");
                    break;
                case "3":
                    ll_status.setVisibility(View.VISIBLE);
                    view_color.setBackgroundColor(context.getResources().getColor(R.color.billstatem_repay_3));
                    tv_status.setTextColor(context.getResources().getColor(R.color.billstatem_repay_3));
                    tv_status.setText("有次逾期");
                    break;
                default:
                    ll_status.setVisibility(View.GONE);
                    break;
            }
            tv_money.setText(data.getMoney());
            return view;
        }

        @Override
        public View getChildView(int LparentPosition, int childPosition, boolean isLastChild, View view, ViewGroup parent) {
            if (view == null){
                view = LayoutInflater.from(context).inflate(R.layout.child_exp_child,null);
            }
            BillStatementListData.BillData data = monthBills.get(LparentPosition).getBillDatas().get(childPosition);
            ImageView img= (ImageView) ViewHolderUtil.findView(view,R.id.billstatement_item_child_img);
            ProgressBar progressBar=(ProgressBar)ViewHolderUtil.findView(view,R.id.billstatement_item_child_progress);
            TextView typeTv=(TextView)ViewHolderUtil.findView(view,R.id.billstatement_item_child_type);
            TextView moneyTv=(TextView)ViewHolderUtil.findView(view,R.id.billstatement_item_child_money);
            String all = monthBills.get(LparentPosition).getMoney();
            String money = data.getMoney();
            // Share of the month total, as a fraction. With a total of "200" and money of "50",
            // pro is 0.25 and the bar shows 25. Both texts must parse as floats, because a failed
            // parse is not caught here; if either text is empty, pro stays 0.
            float pro=0;
            if(!TextUtils.isEmpty(all) && !TextUtils.isEmpty(money)){
                float allF=Float.parseFloat(all);
                float mo= Float.parseFloat(money);
                // share of this item in the month's total
                pro = mo / allF * 1.0f;
                Utility.ignoreResult("child_number","all=="+allF+"=="+"money="+mo+"pro="+100.0f * pro);
            }
            NewFragmentBillStatement.BillTypeStyle billTypeStyle= NewFragmentBillStatement.billTypeStyles.get(data.getConsumeTypeId());
            // Unknown category ids fall back to the style under key "1", which must exist.
            if (billTypeStyle == null){
                billTypeStyle = NewFragmentBillStatement.billTypeStyles.get("1");
            }
            progressBar.setProgressDrawable(createProgressDrawable(billTypeStyle.getTypeColor()));
            // Resetting to 0 first makes the next call a change of value, so the new progress
            // drawable gets its level even when a recycled bar already held the same progress.
            progressBar.setProgress(0);
            // Capped at 100: an item of 250 in a month of 200 gives 125, shown as 100. A total of
            // 0 makes pro infinite, whose int cast is then capped to 100; 0/0 gives NaN, which
            // casts to 0.
            progressBar.setProgress(Math.min(100, (int) (pro * 100)));
            img.setImageResource(billTypeStyle.getTypeIcon());
            typeTv.setText(data.getCosumeType());
            moneyTv.setText(data.getMoney());
            return view;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }
    }

    /**
     * Builds the bar fill: a rounded rectangle with radius 6 on each corner, in the given colour
     * resource, wrapped in a ClipDrawable that clips horizontally from the left, so the
     * ProgressBar's level shows only the filled share.
     */
    private ClipDrawable createProgressDrawable(int color) {
        ShapeDrawable shapeDrawable =
                new ShapeDrawable(new RoundRectShape(new float[]{6, 6, 6, 6, 6, 6, 6, 6}, null, null));
        shapeDrawable.getPaint().setColor(context.getResources().getColor(color));
        return new ClipDrawable(shapeDrawable, Gravity.LEFT, ClipDrawable.HORIZONTAL);
    }
}
