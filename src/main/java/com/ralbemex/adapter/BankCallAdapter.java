/*
 * Lists a bank's service contacts: type 0 entries are phone lines, and any other type is a
 * text-message service. The row icon and second line depend on that type, and a tap either dials
 * the number or starts a message to it.
 */
package com.ralbemex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.BankCallData;
import com.ralbemex.util.Utility;

import java.util.ArrayList;

public class BankCallAdapter extends BaseAdapter{
	
	private Context context;
	
	private ArrayList<BankCallData.BankInfo> callInfos;
	
	public BankCallAdapter(Context context){
		this.context	= context;
		this.callInfos	= new ArrayList<BankCallData.BankInfo>();
	}

	@Override
	public int getCount() {
		return callInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.bankcall_item, parent, false);
		}
		TextView tv_bankcall_item_name  = ViewHolderUtil.findView(convertView, R.id.bankcall_item_name);
		TextView tv_bankcall_item_num   = ViewHolderUtil.findView(convertView, R.id.bankcall_item_num);
		ImageView iv_server_type        = ViewHolderUtil.findView(convertView, R.id.server_type);

		tv_bankcall_item_name.setText(callInfos.get(position).getTitle());
		// Type 0 shows the phone number; other types show their content text, while a tap still
		// uses the phone number.
		if (callInfos.get(position).getType() == 0) {
			iv_server_type.setImageResource(R.drawable.detail_call);
			tv_bankcall_item_num.setText(callInfos.get(position).getPhonenum());
		} else {
			iv_server_type.setImageResource(R.drawable.detail_msg);
			tv_bankcall_item_num.setText(callInfos.get(position).getContent());
		}

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (callInfos.get(position).getType() == 0) {
					Utility.callPhone(context, callInfos.get(position).getPhonenum());
				} else {
					// A message entry sends its preset msg text to the stored phone number, not to
					// the displayed content.
					Utility.sendSms(context, callInfos.get(position).getPhonenum(), callInfos.get(position).getMsg());
				}
			}
		});
		return convertView;
	}

	public void setItems(ArrayList<BankCallData.BankInfo> bankInfoArrayList ) {
		// The given entries are copied into the adapter's own list after clearing it, so later
		// changes to the caller's list do not reach the rows.
		callInfos.clear();
		callInfos.addAll(bankInfoArrayList);
	}

}
