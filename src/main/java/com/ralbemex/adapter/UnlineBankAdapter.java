/*
 * Shows a checkable list of banks whose selection is kept in a list of bank ids supplied by the
 * caller. Tapping a row toggles its checkbox and adds or removes the id in that same list. The
 * listener is then called with the list. Each row's check state is rebuilt from the list on every
 * bind, so recycled rows match the current selection.
 */
package com.ralbemex.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.RalbemexMap;
import com.ralbemex.data.UnlineBankData;

import java.util.ArrayList;

public class UnlineBankAdapter extends BaseListAdapter<UnlineBankData> {

	public interface OnSelectionChangedListener {
		public void onSelectionChanged(ArrayList<String> selectedBankIds);
	}

	/**
	 * This is the caller's list object, not a copy, so changes made here are visible to the
	 * caller.
	 */
	private ArrayList<String> selectedBankIds;
	private OnSelectionChangedListener listener;

	public UnlineBankAdapter(ArrayList<String> selectedIds, Context context,
			OnSelectionChangedListener listener) {
		super(context);
		this.selectedBankIds = selectedIds;
		this.listener = listener;
	}

	@Override
	public View getItemView(final int position, View view, ViewGroup vg) {
		if (view == null) {
			view = View.inflate(context, R.layout.unline_bank_item, null);
		}
		final CheckBox cb = (CheckBox) ViewHolderUtil.findView(view, R.id.check_bank);
        ImageView bankImg = (ImageView) ViewHolderUtil.findView(view, R.id.bank_img);
        TextView txtName = (TextView) ViewHolderUtil.findView(view, R.id.bank_name);
		TextView txtInfo = (TextView) ViewHolderUtil.findView(view, R.id.bank_info);
        
        // An empty bank id shows the "all banks" image. If RalbemexMap cannot supply a logo, the
        // round loading placeholder is shown instead.
        if(TextUtils.isEmpty(items.get(position).getBankId())){
            bankImg.setImageResource(R.drawable.applycarid_all);
        } else {
            try{
                bankImg.setImageResource(RalbemexMap.getBankLogoById(items.get(position).getBankId()));
            }catch(Exception e){
                bankImg.setImageResource(R.drawable.loading_default_round);
            }
        }
        
		txtInfo.setText(items.get(position).getDesc());
		cb.setChecked(selectedBankIds.contains("" + items.get(position).getBankId()));
        txtName.setText(items.get(position).getBankName());
        
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The current checkbox state decides the direction of the toggle. The contains
				// checks keep ids from being added twice and skip removing absent ones.
				if (cb.isChecked()) {
					cb.setChecked(false);
					if (selectedBankIds.contains(items.get(position).getBankId()))
						selectedBankIds.remove(items.get(position).getBankId());
				} else {
					cb.setChecked(true);
					if (!selectedBankIds.contains(items.get(position).getBankId()))
						selectedBankIds.add(items.get(position).getBankId());
				}
				// The listener must be non-null, and it receives the same list that this adapter
				// mutates.
				listener.onSelectionChanged(selectedBankIds);
			}
		});

		return view;
	}

}
