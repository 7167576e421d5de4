/*
 * Shows one tappable row per bank for opening a card, with the bank name and a logo loaded through
 * Utility. Tapping a row that has a link opens that link in WebActivity, titled with the bank
 * name.
 */
package com.ralbemex.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.ralbemex.chazhengxin.R;
import com.ralbemex.credit.WebActivity;
import com.ralbemex.data.OpenCardData;
import com.ralbemex.ui.CardInfoView;
import com.ralbemex.util.Utility;

import java.util.List;

public class OpenCardAdapter<T> extends BaseListAdapter<T> {
    public OpenCardAdapter(Context context, List<T> items) {
        super(context, items);
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        // Items are cast to OpenCardData whatever T is, so the list must hold only that type.
        final OpenCardData card = (OpenCardData) items.get(position);
        View v = convertView;
        if(v == null) {
            // The top and bottom info parts are hidden only when the view is created. Reused views
            // are expected to be CardInfoView instances built here.
            v = new CardInfoView(context);
            ((CardInfoView)v).getmInfoBottom().setVisibility(View.GONE);
            ((CardInfoView)v).getmInfoTop().setVisibility(View.GONE);
        }
        ((CardInfoView)v).getmBankTop().setText(card.getmBankName());
        ((CardInfoView)v).getmBankBottom().setVisibility(View.GONE);

        Utility.displayImageAllowNetwork(((CardInfoView)v).getmBankLogoView(), card.getBankIcon(), R.drawable.loading_default_round, null);

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(card.getmLinkUrl() != null && !TextUtils.isEmpty(card.getmLinkUrl())) {
                    Intent intent = new Intent();
                    intent.putExtra("WEBPAGE_TITLE", card.getmBankName());
                    intent.putExtra("WEBPAGE_URL", card.getmLinkUrl());
                    intent.setClass(context, WebActivity.class);
                    // NEW_TASK lets startActivity work when the stored context is not an Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            }
        });

        return v;
    }
}
