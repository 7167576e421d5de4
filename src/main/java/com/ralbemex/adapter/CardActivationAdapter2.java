/*
 * Shows each card activation entry as a CardInfoView reduced to bank logo and bank name. A tap
 * opens OcActivationWayDetailActivity with the bank's name, id and activation detail.
 */
package com.ralbemex.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.ralbemex.chazhengxin.R;
import com.ralbemex.credit.OcActivationWayDetailActivity;
import com.ralbemex.data.CardActivationData;
import com.ralbemex.data.RalbemexMap;
import com.ralbemex.ui.CardInfoView;
import com.ralbemex.util.Utility;

public class CardActivationAdapter2 extends BaseListAdapter<CardActivationData> {

    public CardActivationAdapter2(Context context) {
        super(context);
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        final CardActivationData item = items.get(position);
        View view = convertView;
        if (view == null) {
            // The three sections are hidden only when the view is created. Recycled views keep
            // that state because they come back through this method.
            view = new CardInfoView(context);
            ((CardInfoView) view).getmInfoTop().setVisibility(View.GONE);
            ((CardInfoView) view).getmInfoBottom().setVisibility(View.GONE);
            ((CardInfoView) view).getmBankBottom().setVisibility(View.GONE);
        }
        //从HuishuakaMap获取匹配银行信息
        RalbemexMap.getBankInfoById(item.getIbankid());
        // No display options are passed here, so the loader's defaults apply.
        Utility.displayImageAllowNetwork(((CardInfoView) view).getmBankLogoView(), item.getCbankicon(), R.drawable.loading_default_round, null);
        ((CardInfoView) view).getmBankTop().setText(item.getCbankname());

        // Set on every bind so a recycled view opens the entry it now shows.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(context, OcActivationWayDetailActivity.class);
                intent.putExtra("bankName", item.getCbankname());
                intent.putExtra("bankId", item.getIbankid());
                intent.putExtra("detailData", item.getCactivation());
                context.startActivity(intent);
            }
        });
        return view;
    }

}
