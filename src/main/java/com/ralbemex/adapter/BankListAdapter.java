/*
 * Shows a list of banks with a logo, a name and a follow marker, and lets a tap on a row flip that
 * bank's focus flag. setBanks copies the given list and moves followed banks ahead of the rest.
 * getView binds each row through a view holder cached in the row's tag. It also installs a click
 * listener that changes the flag on the shared BankInfo object, redraws the list and reports the
 * bank to the OnBankFocusListener given at construction.
 */
package com.ralbemex.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.BankInfo;
import com.ralbemex.data.RalbemexMap;

import java.util.ArrayList;
import java.util.List;

public class BankListAdapter extends BaseAdapter {
	private Context context;
	private OnBankFocusListener focusListener;
	private int mode;
	private List<BankInfo> bankList;
	
	/**
	 * The listener is called on every row tap without a null check, so onF has to be non-null.
	 */
	public BankListAdapter(Context context, int mode, OnBankFocusListener onF) {
		this.context = context;
		this.mode = mode;
		this.bankList = new ArrayList<BankInfo>();
		focusListener = onF;
	}

	/**
	 * A null list is ignored and the current rows stay. Each followed bank is inserted at index 0,
	 * so followed banks come out in reverse input order: A, B (followed), C (followed), D becomes
	 * C, B, A, D.
	 */
	public void setBanks(List<BankInfo> banks){
		if(banks != null){
			bankList.clear();
			bankList.addAll(banks);
			ArrayList<BankInfo> beginList = new ArrayList<BankInfo>();
			for(BankInfo b: bankList){
				if(b.getIsFocus()){
					beginList.add(0, b);
					continue;
				}
				beginList.add(b);
			}
			bankList.clear();
			bankList.addAll(beginList);
			notifyDataSetChanged();
		}
	}
	
	private boolean focusEnabled = false;
	
	/**
	 * Stores the flag and triggers a rebind of every visible row.
	 */
	public void setFocusEnabled(boolean isEnable){
		focusEnabled = isEnable;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return bankList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	BankViewHolder holder = null;
	
	@Override
	public View getView(final int position,  View convertView, ViewGroup parent) {
		// Reused rows carry their holder in the view tag, so findViewById runs only when a row is
		// first inflated.
		holder = null;
		if(convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_bank_newlist, parent, false);
			holder = new BankViewHolder();
			holder.logo = (ImageView) convertView.findViewById(R.id.image);
			holder.focusImage = (ImageView) convertView.findViewById(R.id.is_focus_image);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.focusText = (TextView) convertView.findViewById(R.id.is_focus_text);
			convertView.setTag(holder);
		} else {
			holder = (BankViewHolder) convertView.getTag();
		}
		final BankInfo bank = bankList.get(position);
		String name = bank.getName();
		holder.name.setText(name);
		holder.name.setTextColor(context.getResources().getColor(R.color.credit_black));
		holder.logo.setImageResource(RalbemexMap.getBankLogoBySimplename(bank.getShortName()));
		holder.logo.setClickable(false);
		// Both branches set the text, icon and color, so a recycled row never keeps the previous
		// bank's marker.
		if(bank.getIsFocus()) {
			holder.focusText.setText("已关注");
			holder.focusImage.setImageResource(R.drawable.yiguanzhu);
			holder.focusText.setTextColor(context.getResources().getColor(R.color.read_color));
		} else {
			holder.focusText.setText("关注");
			holder.focusImage.setImageResource(R.drawable.guanzhu);
			holder.focusText.setTextColor(context.getResources().getColor(R.color.credit_no_focus_color));
		}
		
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The flag is flipped on the BankInfo itself, so the caller's objects see the
				// change. notifyDataSetChanged redraws rows from the flag, but the followed-first
				// order is only rebuilt when setBanks runs again.
				Log.i("onClick", "======"+bank.getIsFocus()+"==position==="+position);
				Log.i("onClick", "===mBanks.size()==="+bankList.size());
				if(bank.getIsFocus()) {
					updateFocusView(false);
					bank.setIsFocus(false);
				} else {
					updateFocusView(true);
					bank.setIsFocus(true);
				}
				notifyDataSetChanged();
				focusListener.onFocusToggled(bank);
			}
		});
		return convertView;
	}


	private void updateFocusView(boolean isFocus) {
		holder.focusText.setText(isFocus ? "已关注" : "关注");
		holder.focusImage.setImageResource(isFocus ? R.drawable.yiguanzhu : R.drawable.guanzhu);
	}
	class BankViewHolder {
		ImageView logo;
		ImageView focusImage;
		TextView name;
		TextView focusText;
	}
	
	
	public interface OnBankFocusListener{
		public void onFocusToggled(BankInfo bValue);
		
	}
}
