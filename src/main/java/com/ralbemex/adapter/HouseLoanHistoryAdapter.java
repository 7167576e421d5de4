/*
 * Shows saved house-loan calculation records. Each row fills nine text fields from one
 * HouseLoanHistoryData: the SD and GJJ values, the two year fields, the DEBX and DEBJ payments
 * with the DEBJ description, and the two total-interest figures.
 */
package com.ralbemex.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.HouseLoanHistoryData;

public class HouseLoanHistoryAdapter extends BaseListAdapter<HouseLoanHistoryData> {

    public HouseLoanHistoryAdapter(Context context) {
        super(context);
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A recycled row keeps its old text until each field below is set again, which is why
            // every field is written on every bind.
            convertView = LayoutInflater.from(context).inflate(R.layout.houseloan_history_item, parent, false);
        }
        TextView sdValue = (TextView) ViewHolderUtil.findView(convertView, R.id.houseloan_history_item_sdvalue);
        TextView gjjValue = (TextView) ViewHolderUtil.findView(convertView, R.id.houseloan_history_item_gjjvalue);
        TextView yearTextView = (TextView) ViewHolderUtil.findView(convertView, R.id.houseloan_history_item_year);
        TextView gjjyearTextView = (TextView) ViewHolderUtil.findView(convertView, R.id.houseloan_history_gjj_year);
        TextView debxPayTextView = (TextView) ViewHolderUtil.findView(convertView, R.id.houseloan_history_item_debx);
        TextView debjPayTextView = (TextView) ViewHolderUtil.findView(convertView, R.id.houseloan_history_item_debj);
        TextView debjPayDescTextView = (TextView) ViewHolderUtil.findView(convertView, R.id.houseloan_history_item_debjdesc);
        TextView debxTotalIntstTextView = (TextView) ViewHolderUtil.findView(convertView, R.id.houseloan_history_item_debxtotalintst);
        TextView debjTotalIntstTextView = (TextView) ViewHolderUtil.findView(convertView, R.id.houseloan_history_item_debjtotalintst);
        // Indexed by position within the list, so position must be below getCount.
        HouseLoanHistoryData houseLoanHistoryData = items.get(position);
        sdValue.setText(houseLoanHistoryData.getSdValue());
        gjjValue.setText(houseLoanHistoryData.getGjjValue());
        // An empty GJJ year shows "0". A null one shows "0" as well, so a recycled row keeps
        // no old text.
        if (houseLoanHistoryData != null) {
            if (!TextUtils.isEmpty(houseLoanHistoryData.getGJJyear())) {
                gjjyearTextView.setText(houseLoanHistoryData.getGJJyear());
            } else {
                gjjyearTextView.setText("0");
            }
        }
        // TextUtils.isEmpty is true for both null and "", so either case shows "0" instead of
        // leaving the previous row's year.
        if(!TextUtils.isEmpty(houseLoanHistoryData.getYear())) {
            yearTextView.setText(houseLoanHistoryData.getYear());
        }else {
            yearTextView.setText("0");
        }
        // These fields are set as given, with no fallback for empty values.
        debxPayTextView.setText(houseLoanHistoryData.getDebxPay());
        debjPayTextView.setText(houseLoanHistoryData.getDebjPay());
        debjPayDescTextView.setText(houseLoanHistoryData.getDebjDesc());
        debxTotalIntstTextView.setText(houseLoanHistoryData.getDebxtotalIntst());
        debjTotalIntstTextView.setText(houseLoanHistoryData.getDebjtotalIntst());
        return convertView;
    }
}
