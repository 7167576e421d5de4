/*
 * Shows a single expandable group for a user's points total, whose children are the bank accounts
 * in a PointsData, one row per account. With no accounts, the group becomes a prompt that sends a
 * logged-in user to the bank list and hides the arrow; with accounts, it shows the total. A child
 * tap opens the list screen for that account's bank. The data starts as an empty PointsData and is
 * swapped in through setPointsData.
 */
package com.ralbemex.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralbemex.chazhengxin.R;
import com.ralbemex.credit.BankListActivity;
import com.ralbemex.credit.FontaListActivity;
import com.ralbemex.data.RalbemexMap;
import com.ralbemex.data.PointsAccountData;
import com.ralbemex.data.PointsData;
import com.ralbemex.util.Utility;

public class PointsAccountAdapter extends BaseExpandableListAdapter {

    /**
     * Starts non-null so that counts and the group view work before any data is set.
     */
    private PointsData pointsData = new PointsData();
    private Context context;

    public PointsAccountAdapter(Context c){
        context = c;
    }

    @Override
    public int getGroupCount() {
        // Exactly one group, whatever the data; the account rows are its children.
        return 1;
    }

    @Override
    public int getChildrenCount(int i) {
        // A null account list counts as zero children, the same as an empty one.
        return pointsData.getPointsAccountDataList()!=null && pointsData.getPointsAccountDataList().size()>0 ? pointsData.getPointsAccountDataList().size(): 0;
    }

    @Override
    public Object getGroup(int i) {
        return pointsData;
    }

    @Override
    public Object getChild(int i, int i1) {
        // Only the child index is used, since there is a single group.
        return pointsData.getPointsAccountDataList().get(i1);
    }

    @Override
    public long getGroupId(int i) {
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
            view = LayoutInflater.from(context).inflate(R.layout.pointslife_account_groupview, viewGroup, false);
        }
        final TextView tv = ViewHolderUtil.findView(view, R.id.account_title);
        ImageView arrowIv = ViewHolderUtil.findView(view, R.id.collect_sm_group_arrow);
        // Each branch resets what the other sets: the drawable and click listener are cleared when
        // accounts exist, so a recycled group view keeps neither the add icon nor the bank-list
        // shortcut.
        if(pointsData.getPointsAccountDataList()!=null && pointsData.getPointsAccountDataList().size()> 0){
            tv.setText(""+pointsData.getTotalPoints());
            arrowIv.setVisibility(View.VISIBLE);
            tv.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
            tv.setOnClickListener(null);
        }else{
            tv.setText("查询积分");
            arrowIv.setVisibility(View.GONE);
            tv.setCompoundDrawablesWithIntrinsicBounds(null,null,context.getResources().getDrawable(R.drawable.add_bigger),null);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utility.startActivityIfLoggedIn(context, BankListActivity.class, new Intent());
                }
            });
        }
        // b is the expanded flag: an expanded group shows the close arrow, and a collapsed one
        // shows the open arrow.
        if(b){
            arrowIv.setImageResource(R.drawable.expand_close);
        }else{
            arrowIv.setImageResource(R.drawable.expand_open);
        }
        return view;
    }

    @Override
    public View getChildView(int i, int i1, boolean b, View view, ViewGroup viewGroup) {
        if(view==null){
            view = LayoutInflater.from(context).inflate(R.layout.pointslife_account_childview, viewGroup, false);
        }
        ImageView logoIv = ViewHolderUtil.findView(view, R.id.account_bank_logo);
        TextView bankNameTv = ViewHolderUtil.findView(view, R.id.account_bankname);
        TextView pointsTv = ViewHolderUtil.findView(view,R.id.account_pointsnum);
        View dividerView = ViewHolderUtil.findView(view,R.id.divider);
        final PointsAccountData accountData = pointsData.getPointsAccountDataList().get(i1);
        logoIv.setImageResource(RalbemexMap.getBankLogoById(accountData.getBankId()));
        // The bank name and card number are joined with no separator.
        bankNameTv.setText(accountData.getBankName()+accountData.getCardNum());
        pointsTv.setText(""+accountData.getPoints());
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(context, FontaListActivity.class);
                it.putExtra("bankId", accountData.getBankId());
                context.startActivity(it);
            }
        });


        return view;
    }

    @Override
    public boolean isChildSelectable(int i, int i1) {
        return false;
    }

    /**
     * Only replaces the reference; no change notification is sent here, so the list redraws only
     * when notified elsewhere.
     */
    public void setPointsData(PointsData pointsData){
        this.pointsData = pointsData;
    }


}
