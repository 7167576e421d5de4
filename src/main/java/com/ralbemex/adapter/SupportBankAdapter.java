/*
 * Shows each supported bank's logo and name in a card view and opens the online-banking import
 * screen for the tapped bank. The select-mode flag from the constructor is passed on to that
 * screen unchanged.
 */
package com.ralbemex.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralbemex.chazhengxin.R;
import com.ralbemex.credit.BankListActivity;
import com.ralbemex.credit.EbankImportActivity;
import com.ralbemex.data.BankInfo;
import com.ralbemex.data.RalbemexMap;
import com.ralbemex.data.SupportBankData;
import com.ralbemex.ui.CardInfoView;

public class SupportBankAdapter extends BaseListAdapter<SupportBankData> {

    private boolean isSelectMode = false;

    public SupportBankAdapter(Context context, boolean isSelectMode) {
        super(context);
        this.isSelectMode = isSelectMode;
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        final SupportBankData bank = items.get(position);
        if (convertView == null) {
            // The card's top and bottom sections are hidden only when the view is first made;
            // reused views keep that state.
            convertView = new CardInfoView(context);
            ((CardInfoView) convertView).getmInfoTop().setVisibility(View.GONE);
            ((CardInfoView) convertView).getmInfoBottom().setVisibility(View.GONE);
            ((CardInfoView) convertView).getmBankBottom().setVisibility(View.GONE);
        }
        // The logo is found by mapping the bank name to an id and the id to bank info; an unknown
        // name gives null, and the default square image is shown.
        final BankInfo bankInfo = RalbemexMap.getBankInfoById(RalbemexMap.getBankIdByName(bank.getBankName()));
        ImageView iv_bank_logo = ((CardInfoView) convertView).getmBankLogoView();
        if (bankInfo != null) {
            iv_bank_logo.setImageResource(bankInfo.getlogoResId());
        } else {
            iv_bank_logo.setImageResource(R.drawable.loading_default_square_mid);
        }
        ((CardInfoView) convertView).getmBankTop().setText(bank.getBankName());

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, EbankImportActivity.class);
                // The whole bank entry is passed under "SupportBankData", with the select-mode
                // flag under the card-limit key.
                intent.putExtra("SupportBankData", bank);
                intent.putExtra(BankListActivity.EXTRA_FROM_CARD_LIMIT, isSelectMode);
                context.startActivity(intent);
            }
        });
        return convertView;
    }
}
