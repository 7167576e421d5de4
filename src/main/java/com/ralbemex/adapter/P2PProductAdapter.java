/*
 * Shows each financial product's name, its yearly rate with a percent sign and its daily profit.
 * Tapping a row opens the detail screen with the whole list serialised to JSON plus the tapped
 * product's id.
 */
package com.ralbemex.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.credit.P2PDetailActivity;
import com.ralbemex.data.FinancialProductBean;

public class P2PProductAdapter extends BaseListAdapter<FinancialProductBean> {

    public P2PProductAdapter(Context context) {
        super(context);
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) convertView = LayoutInflater.from(context).inflate(R.layout.p2p_product_item, null);

        TextView title = ViewHolderUtil.findView(convertView, R.id.p2p_item_title);
        TextView yearRate = ViewHolderUtil.findView(convertView, R.id.p2p_yearrate);
        TextView dayRate = ViewHolderUtil.findView(convertView, R.id.p2p_dayrate);
        final FinancialProductBean proBean = items.get(position);
        title.setText(proBean.getPName());
        yearRate.setText(proBean.getYearRate() + "%");
        // Joining with an empty string makes the argument a String, so the value is shown as text
        // and is never read as a resource id.
        dayRate.setText("" + proBean.getDayProfit());
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, P2PDetailActivity.class);
                // FLAG_ACTIVITY_NEW_TASK lets startActivity run even when context is not an
                // Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The list is serialised when the row is tapped, so the detail screen gets the
                // items as they are then. PRODUCT_ID_KEY picks the product within that list.
                intent.putExtra("ALL_PRODUCT_KEY", new Gson().toJson(items));
                intent.putExtra("PRODUCT_ID_KEY", proBean.getPid());
                context.startActivity(intent);
            }
        });
        return convertView;
    }
}
