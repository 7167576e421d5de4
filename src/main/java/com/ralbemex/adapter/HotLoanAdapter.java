/*
 * Shows hot loan offers with logo, name, fee, label and applicant count, and opens the loan's page
 * in WebActivity when a row is tapped.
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
import com.ralbemex.credit.WebActivity;
import com.ralbemex.data.BeanYouyuMainData;
import com.ralbemex.util.AppConfig;
import com.ralbemex.util.Utility;

public class HotLoanAdapter extends BaseListAdapter<BeanYouyuMainData.HotLoanBean> {

    public HotLoanAdapter(Context c) {
        super(c);
    }

    @Override
    public View getItemView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.youyumain_loan_item, parent, false);
        }
        ImageView imageV = ViewHolderUtil.findView(convertView, R.id.youyumain_loan_item_logo);
        TextView titleV = ViewHolderUtil.findView(convertView, R.id.youyumain_loan_item_title);
        TextView descV = ViewHolderUtil.findView(convertView, R.id.youyumain_loan_item_desc);
        TextView labelV = ViewHolderUtil.findView(convertView, R.id.youyumain_loan_item_label);
        TextView applyNumV = ViewHolderUtil.findView(convertView, R.id.youyumain_loan_item_applynum);
        final BeanYouyuMainData.HotLoanBean loan = items.get(position);
        Utility.displayImage2(imageV, loan.getPicUrl(), R.drawable.loading_default_square_mid, null);
        titleV.setText(loan.getLoanName());
        // The label view gets the loan description and the desc view gets the monthly fee.
        labelV.setText(loan.getLoanDesc());
        descV.setText(loan.getMonthlyFee());
        // The applicant count is followed by a fixed suffix meaning people who applied
        // successfully.
        applyNumV.setText(loan.getApplyNum() + "人成功申请");

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, WebActivity.class);
                // NEW_TASK lets startActivity run from a context that is not an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("WEBPAGE_TITLE", loan.getLoanName());
                // For loans whose name contains 有鱼, the package name and the AppConfig source are
                // appended as query parameters. Because the suffix starts with "&", the URL must
                // already carry a query string: one ending in "?id=7" becomes
                // "?id=7&bm=<package>&source=<source>". Other loans use their URL unchanged.
                if (loan.getLoanName().contains("有鱼")) {
                    intent.putExtra("WEBPAGE_URL", loan.getLoanUrl() + "&bm="+context.getPackageName()+"&source=" + AppConfig.getInstance(context).getSource());
                } else {
                    intent.putExtra("WEBPAGE_URL", loan.getLoanUrl());
                }
                context.startActivity(intent);
            }
        });
        return convertView;
    }
}
