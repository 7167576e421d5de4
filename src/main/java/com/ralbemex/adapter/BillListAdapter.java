/*
 * Feeds a PinnedHeaderExpandableListView with bill periods as groups and their individual bills as
 * children, all read from the billGroups list that setBills fills. getGroupView and
 * configureHeader draw the same period fields. getGroupView fills a row, while configureHeader
 * fills the pinned header view it is given and reads expansion from the stored list view. The
 * header interface methods keep an int state per group, keyed by position, and report whether a
 * child is the last in its group. setBills does not notify the list itself.
 */
package com.ralbemex.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.NewBillData;
import com.ralbemex.ui.CustomTextView;
import com.ralbemex.ui.PinnedHeaderExpandableListView;
import com.ralbemex.util.Utility;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class BillListAdapter extends BaseExpandableListAdapter implements PinnedHeaderExpandableListView.ExpandableHeaderAdapter{
    private Context context;
    private ArrayList<NewBillData> billGroups;
    /**
     * Group state per position, keyed by the position written as a decimal string; positions never
     * set read back as 1 in getGroupState.
     */
    private LinkedHashMap<String, Integer> groupStates = new LinkedHashMap<>();
    /**
     * Kept so configureHeader can ask whether a group is expanded, since that method receives no
     * isExpanded flag.
     */
    private PinnedHeaderExpandableListView listView;
    public BillListAdapter(Context cont,PinnedHeaderExpandableListView listView){
        this.context=cont;
        billGroups=new ArrayList<>();
        this.listView=listView;
    }

    @Override
    public int getGroupCount() {
        return billGroups.size();
    }

    @Override
    public int getChildrenCount(int i) {
        // A negative group position yields no children; getChildState passes its group position
        // straight through, so a negative position there counts as zero children.
        if (i < 0) {
            return 0;
        } else {
            return billGroups.get(i).getBills().size();
        }
    }

    @Override
    public Object getGroup(int i) {
        return billGroups.get(i);
    }

    @Override
    public Object getChild(int i, int i1) {
        return billGroups.get(i).getBills().get(i1);
    }

    @Override
    public long getGroupId(int i) {
        // Ids are plain positions and hasStableIds is false, so an id names a row only until the
        // data changes.
        return i;
    }

    @Override
    public long getChildId(int i, int i1) {
        return i1;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int i, boolean b, View view, ViewGroup viewGroup) {
        if(view==null){
            view= LayoutInflater.from(context).inflate(R.layout.bill_item_parent,viewGroup,false);
        }

        View rl_margin = view.findViewById(R.id.rl_margin);
        // The first group sits flush at the top; later groups get a 10-pixel top margin, since
        // setMargins takes pixels. Both branches set the margin because a recycled view may carry
        // the other value.
        if(i == 0){
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rl_margin.getLayoutParams();
            params.setMargins(0,0,0,0);
            rl_margin.setLayoutParams(params);
        }else{
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rl_margin.getLayoutParams();
            params.setMargins(0,10,0,0);
            rl_margin.setLayoutParams(params);
        }

        TextView monthTv= (TextView) ViewHolderUtil.findView(view,R.id.bill_item_parent_month);

        TextView statusTv = (TextView) ViewHolderUtil.findView(view,R.id.tv_status);
        TextView timeTv = (TextView) ViewHolderUtil.findView(view,R.id.tv_time);

        TextView moneyTv= (TextView) ViewHolderUtil.findView(view,R.id.bill_item_parent_money);
        ImageView arrowImg= (ImageView) ViewHolderUtil.findView(view,R.id.bill_item_parent_arrow);
        TextView timeTv2 = (TextView) ViewHolderUtil.findView(view, R.id.tv_time2);

        NewBillData billGroup=billGroups.get(i);
        monthTv.setText(billGroup.getMonth());
        // The same date range goes into two views; only one of them is shown, chosen by status
        // below.
        timeTv.setText(billGroup.getStartDate() + "-" + billGroup.getEndDate());
        timeTv2.setText(billGroup.getStartDate() + "-" + billGroup.getEndDate());

        monthTv.setText(billGroup.getMonth());
        // Status "3" shows the 未出 label and the tv_time view; any other status, including null,
        // hides the label and shows tv_time2 instead.
        statusTv.setVisibility("3".equals(billGroup.getStatus()) ? View.VISIBLE : View.GONE);
        statusTv.setText("3".equals(billGroup.getStatus()) ? "未出" : "");
        if ("3".equals(billGroup.getStatus())){
            timeTv.setVisibility(View.VISIBLE);
            timeTv2.setVisibility(View.GONE);
        }else {
            timeTv.setVisibility(View.GONE);
            timeTv2.setVisibility(View.VISIBLE);
        }
        moneyTv.setText(billGroup.getMoney());
        // b is the isExpanded flag: expanded groups show the up arrow, collapsed ones the down
        // arrow.
        if (b) {
            arrowImg.setImageResource(R.drawable.card_item_parent_up);
        } else {
            arrowImg.setImageResource(R.drawable.card_item_parent_down);
        }

        return view;
    }

    @Override
    public View getChildView(int i, int i1, boolean b, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.bill_item_child, viewGroup, false);
        }

        View all_top_line = ViewHolderUtil.findView(view, R.id.bill_item_child_alltopline);
        View all_btm_line = ViewHolderUtil.findView(view, R.id.bill_item_child_allbtmline);
        View btm_line = ViewHolderUtil.findView(view, R.id.bill_item_child_btmline);
        TextView dayTv = (TextView) ViewHolderUtil.findView(view, R.id.bill_item_child_day);
        CustomTextView descTv = (CustomTextView) ViewHolderUtil.findView(view, R.id.bill_item_child_desc);
        TextView moneyTv = (TextView) ViewHolderUtil.findView(view, R.id.bill_item_child_money);
        TextView typeTv = (TextView) ViewHolderUtil.findView(view, R.id.bill_item_child_type);
        NewBillData.BillsBean bill = billGroups.get(i).getBills().get(i1);
        // b is isLastChild here: the last row of a group shows all_btm_line, every other row shows
        // btm_line. The i1 == 0 test below likewise gives only the first row the top line.
        if (b){
            all_btm_line.setVisibility(View.VISIBLE);
            btm_line.setVisibility(View.GONE);
        }else {
            all_btm_line.setVisibility(View.GONE);
            btm_line.setVisibility(View.VISIBLE);
        }
        if (i1 == 0){
            all_top_line.setVisibility(View.VISIBLE);
        }else {
            all_top_line.setVisibility(View.GONE);
        }
        // An empty or null amount stays 0. The text "null" passes the test but fails to parse, and
        // the parse exception is swallowed, so it also shows as 0. Only positive values get a "+"
        // in front: "12.5" becomes "+" plus the formatted 12.5, while "-3" and "0" are shown by
        // formatting alone.
        String money=bill.getImoney();
        float momeyFloat=0;
        if(!TextUtils.isEmpty(money)||"null".equals(money)){
            try{
                momeyFloat=Float.parseFloat(money);
            }catch(Exception e){
            }
        }
        if(momeyFloat>0){
            money="+"+ Utility.formatFloatTwoDecimals(momeyFloat);
        }else {
            money=""+Utility.formatFloatTwoDecimals(momeyFloat);
        }
        moneyTv.setText(money);
        descTv.setText(bill.getCdesc());
        typeTv.setText(bill.getIcosttype());
        dayTv.setText(bill.getCtradedate());
        return view;
    }

    @Override
    public boolean isChildSelectable(int i, int i1) {
        return false;
    }

    @Override
    public int getChildState(int groupPosition, int childPosition) {
        // Returns 2 for the last child of a group and 1 for every other. With three bills, child 2
        // gives 2 and children 0 and 1 give 1; with no bills the count is 0, so only child
        // position -1 would give 2.
        if (childPosition == getChildrenCount(groupPosition) -1){
            return 2;
        }
        else{
            return 1;
        }
    }

    @Override
    public void configureHeader(View header, int groupPosition, int childPosition, int alpha) {
        // Groups whose import type is "1" hide the pinned header. A negative group position leaves
        // the header untouched, neither hidden nor filled.
        if(groupPosition >= 0 && "1".equals(billGroups.get(groupPosition).getImporttype())){//邮箱
            Utility.ignoreResult("configureHeader","邮箱");
            header.setVisibility(View.GONE);
        }else{
            if(groupPosition >= 0 ){
                header.setVisibility(View.VISIBLE);
                TextView monthTv = (TextView) ViewHolderUtil.findView(header, R.id.bill_item_parent_month);
                TextView statusTv = (TextView) ViewHolderUtil.findView(header,R.id.tv_status);
                TextView timeTv = (TextView) ViewHolderUtil.findView(header,R.id.tv_time);
                TextView billDayTv = (TextView) ViewHolderUtil.findView(header, R.id.bill_item_parent_billday);
                TextView moneyTv = (TextView) ViewHolderUtil.findView(header, R.id.bill_item_parent_money);
                ImageView arrowImg = (ImageView) ViewHolderUtil.findView(header, R.id.bill_item_parent_arrow);
                ViewHolderUtil.findView(header,R.id.ll_month);
                TextView timeTv2 = (TextView) ViewHolderUtil.findView(header, R.id.tv_time2);
                NewBillData billGroup = billGroups.get(groupPosition);
                monthTv.setText(billGroup.getMonth());
                // getStatus() must not be null here, since switching on a null String throws
                // NullPointerException. Every status other than "3" gets the same label, and the
                // label is visible only for "3" anyway.
                switch (billGroup.getStatus()){
                    case "1":
                        statusTv.setText("已出");
                        break;
                    case "2":
                        statusTv.setText("已出");
                        break;
                    case "3":
                        statusTv.setText("未出");
                        break;
                    default:
                        statusTv.setText("已出");
                        break;
                }
                statusTv.setVisibility("3".equals(billGroup.getStatus()) ? View.VISIBLE : View.GONE);

                timeTv.setText(billGroup.getStartDate() + "-" + billGroup.getEndDate());
                timeTv2.setText(billGroup.getStartDate() + "-" + billGroup.getEndDate());
                if ("3".equals(billGroup.getStatus())){
                    timeTv.setVisibility(View.VISIBLE);
                    timeTv2.setVisibility(View.GONE);
                }else {
                    timeTv.setVisibility(View.GONE);
                    timeTv2.setVisibility(View.VISIBLE);
                }
                moneyTv.setText(billGroup.getMoney());
                // Expansion is read from the list itself, because this header receives no
                // expansion flag the way getGroupView does.
                if (listView.isGroupExpanded(groupPosition)) {
                    arrowImg.setImageResource(R.drawable.card_item_parent_up);
                } else {
                    arrowImg.setImageResource(R.drawable.card_item_parent_down);
                }
            }
        }
    }

    @Override
    public void setGroupExpanded(int groupPosition, int flag) {
        // Overwrites any earlier flag stored for the same position.
        groupStates.put(groupPosition + "", flag);
    }

    @Override
    public int getGroupState(int groupPosition) {
        Utility.ignoreResult("getGroupClickStatus",groupStates.get(groupPosition+"")+"--");
        // Unboxes the stored Integer; positions never passed to setGroupExpanded read as 1.
        return groupStates.get(groupPosition + "") == null ? 1 : groupStates.get(groupPosition + "");
    }

    public void setBills(ArrayList<NewBillData> bills){
        // Copies the given elements into the adapter's own list, so later changes to the caller's
        // list are not seen; a null argument makes addAll throw NullPointerException.
        // notifyDataSetChanged is not called here, so the list redraws only when that is called
        // elsewhere.
        billGroups.clear();
        billGroups.addAll(bills);
    }
}
