/*
 * Binds each credit account to a list row that shows its name, its last update date and its report
 * count, and opens the report screen for that account when the row is tapped. The row views are
 * found on every bind, whether the layout was just inflated or recycled. They are stored in fields
 * that only ever hold the row bound last.
 */
package com.ralbemex.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralbemex.chazhengxin.R;
import com.ralbemex.credit.CreditInfoReportActivity;
import com.ralbemex.data.CreditInfoAccountData;

import java.text.SimpleDateFormat;

public class CreditAccountAdapter extends BaseListAdapter<CreditInfoAccountData> {
    private TextView nameView;
    private TextView dateView;
    private TextView rightView;
    /**
     * One formatter serves every row's date, writing a zero-padded year-month-day.
     */
    private final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");

    public CreditAccountAdapter(Context context) {
        super(context);
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) convertView = inflater.inflate(R.layout.account_list_item, parent, false);

        // The account is final so the click listener captures this row's data. The listener is
        // replaced on every bind, so a recycled row opens its current account.
        final CreditInfoAccountData account = items.get(position);
        nameView = ViewHolderUtil.findView(convertView, R.id.name);
        dateView = ViewHolderUtil.findView(convertView, R.id.date);
        rightView = ViewHolderUtil.findView(convertView, R.id.right);

        this.nameView.setText(account.getAccount());
        // The date is set only when an update time exists; otherwise the row shows the layout's
        // "日期", as a new row does.
        if (account.getLastUpdateTime() != null) {
            this.dateView.setText(DATE_FORMAT.format(account.getLastUpdateTime()));

        } else {
            this.dateView.setText("日期");
        }
        // With reports, state 500 appends the pending-request note to the count. With a count of 0
        // or below, "更多" is shown whatever the state.
        if (account.getReportNum() > 0) {
            if (account.getState() == 500) {
                this.rightView.setText(account.getReportNum() + "份(最新报告申请中)");
            } else {
                this.rightView.setText(account.getReportNum() + "份");
            }
        } else {
            this.rightView.setText("更多");
        }
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, CreditInfoReportActivity.class);
                // The whole account object travels as the "accountData" extra to
                // CreditInfoReportActivity.
                intent.putExtra("accountData", account);
                context.startActivity(intent);
            }
        });
        return convertView;
    }
}
