package com.ralbemex.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.ralbemex.chazhengxin.R;
import com.ralbemex.credit.NewBankServerHallActivity;
import com.ralbemex.data.BankServerData;
import com.ralbemex.ui.CardInfoView;
import com.ralbemex.util.Utility;

import java.util.List;

/**
 * One card per bank. Tapping a card opens that bank's service hall.
 */
public class BankServerAdapter extends BaseListAdapter<BankServerData> {
	
	public BankServerAdapter(Context context, List<BankServerData> items) {
		super(context, items);
	}

	@Override
	public View getItemView(int position, View convertView, ViewGroup parent) {
		final BankServerData bankServer = items.get(position);
		if (convertView == null) {
			// These sections are hidden once, when the card is created, and recycled cards keep
			// them hidden.
			convertView = new CardInfoView(context);
			((CardInfoView)convertView).getmInfoTop().setVisibility(View.GONE);
			((CardInfoView)convertView).getmInfoBottom().setVisibility(View.GONE);
			((CardInfoView)convertView).getmBankBottom().setVisibility(View.GONE);
		}
		Utility.displayImageAllowNetwork(((CardInfoView)convertView).getmBankLogoView(), bankServer.getCbankicon(), R.drawable.loading_default_round, null);
		((CardInfoView)convertView).getmBankTop().setText(bankServer.getCbankname());
		// Replaced on every bind so the listener captures the bank shown now, not the one first
		// bound to a recycled card.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, NewBankServerHallActivity.class);
				intent.putExtra("KEY_BANKID", bankServer.getIbankid());
				// Needed because the adapter's context may not be an Activity.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
				Utility.ignoreResult("banklist", "banklist===" + bankServer.getIbankid());
			}
		});
		return convertView;
	}



}
