/*
 * Shows bank branch addresses with their distance. Each row has a call button, and its name also
 * opens the map screen when the branch has usable coordinates.
 */
package com.ralbemex.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ralbemex.chazhengxin.R;
import com.ralbemex.credit.LBSMapActivity;
import com.ralbemex.data.BankAddrData;
import com.ralbemex.util.Utility;

public class BankAddrAdapter extends BaseListAdapter<BankAddrData>{
	
	private TextView nameView;
	private TextView distanceView;
	private View callView;
	
	public BankAddrAdapter(Context context) {
		super(context);
	}
	
	@Override
	public View getItemView(int position, View convertView, ViewGroup parent) {
		final BankAddrData addr = items.get(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.bank_addr_item, parent, false);
		}
		nameView = ViewHolderUtil.findView(convertView, R.id.other_shop_item_address);
		distanceView = ViewHolderUtil.findView(convertView, R.id.distance);
		callView = ViewHolderUtil.findView(convertView, R.id.other_shop_item_call);
		nameView.setText(addr.getCnetpointname());
		distanceView.setText(addr.getDistance());
		// Both coordinates must be above zero; otherwise the listener is cleared so a reused row
		// does not keep the previous branch's map link.
		if (addr.getClng() > 0 && addr.getClat() > 0) {
			nameView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(context, LBSMapActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("SHOP_NAME", addr.getCnetpointname());
					// Sent as "latitude,longitude", the same form AroundBankAdapter uses for the
					// map screen.
					intent.putExtra("GPS_VALUE", addr.getClat()+","+addr.getClng());
					context.startActivity(intent);
				}
			});
		} else {
			nameView.setOnClickListener(null);
		}
		callView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String tempNum = addr.getCphone();
				// An empty or null number shows a toast instead of dialing.
				if (TextUtils.isEmpty(tempNum)) {
					Toast.makeText(context, "未获取到电话信息", Toast.LENGTH_SHORT).show();
					return;
				}
				// Dashes are stripped before dialing, e.g. "010-12345678" becomes "01012345678".
				tempNum = tempNum.replaceAll("-", "");
				Utility.callPhone(context, tempNum);
			}
		});

		return convertView;
	}
}
