/*
 * Shows two horizontal bars for each comparison entry, one for its DEBX payment value and one for
 * its DEBJ value. Each bar is filled in proportion to the larger of the two, and the amount and
 * unit are written on the bar.
 */
package com.ralbemex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.HouseLoanCPResultData;
import com.ralbemex.ui.HorizontalProgressBar;

public class HouseLoanCpAdapter extends BaseListAdapter<HouseLoanCPResultData> {

    public HouseLoanCpAdapter(Context context) {
        super(context);
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.houseloancp_item, parent, false);
        }
        TextView titleView = (TextView) ViewHolderUtil.findView(convertView, R.id.houseloancp_item_title);
        HorizontalProgressBar debxProgressBar = (HorizontalProgressBar) ViewHolderUtil.findView(convertView, R.id.houseloancp_item_debx_process);
        HorizontalProgressBar debjProgressBar = (HorizontalProgressBar) ViewHolderUtil.findView(convertView, R.id.houseloancp_item_debj_process);
        HouseLoanCPResultData data = items.get(position);
        titleView.setText(data.getTitle());

        int maxDebx = 0;
        int maxDebj = 0;
        try {
            double debxDouble = Double.valueOf(data.getDebxValue());
            double debjDouble = Double.valueOf(data.getDebjValue());
            // Example: DEBX 5000 and DEBJ 4000 give a max of 5000, so DEBX gets 100 and DEBJ gets
            // (int)(4000*100/5000) = 80. If both are 0, both equal the max and get 100, so for
            // non-negative values the division only runs with a nonzero max.
            double maxDouble = Math.max(debxDouble, debjDouble);
            if (debxDouble == maxDouble) {
                maxDebx = 100;
            } else if (debjDouble == 0) {
                maxDebx = 100;
            } else {
                maxDebx = (int) (debxDouble * 100 / maxDouble);
            }
            if (debjDouble == maxDouble) {
                maxDebj = 100;
            } else if (debjDouble == 0) {
                maxDebj = 100;
            } else {
                maxDebj = (int) (debjDouble * 100 / maxDouble);
            }
            debxProgressBar.setProgress(maxDebx);
            debjProgressBar.setProgress(maxDebj);
        } catch (Exception ex) {
            // Reached when either string fails to parse, including null, which makes
            // Double.valueOf throw; both bars then sit at half.
            maxDebx = 50;
            maxDebj = 50;
            debxProgressBar.setProgress(maxDebx);
            debjProgressBar.setProgress(maxDebj);
        }

        String sign = "¥";
        // The label uses the raw value strings, not the parsed numbers.
        debxProgressBar.setTextContent(sign + data.getDebxValue() + data.getPayUnit());
        debjProgressBar.setTextContent(sign + data.getDebjValue() + data.getPayUnit() + "  " + data.getOtherValue());
        return convertView;
    }
}
