package com.ralbemex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.BankSaleItemData;
import com.ralbemex.util.Utility;

import java.util.ArrayList;

/**
 * List adapter for bank offer rows: a logo and a text, with optional keyword highlighting applied
 * on each bind.
 */
public class BankSaleAdapter2 extends BaseAdapter {

	private Context context;
	private ArrayList<BankSaleItemData> items;
	private ImageView logoView;
	private TextView contentView;
	private String keyword = "";
	private boolean highlight;
	
	public BankSaleAdapter2 (Context context) {
		this.context = context;
		items = new ArrayList<BankSaleItemData>();
	}
	
	@Override
	public int getCount() {
		return items.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.bank_sale_item, parent, false);
		}
		logoView = (ImageView)ViewHolderUtil.findView(convertView,R.id.banksale_item_logo);
		contentView = (TextView)ViewHolderUtil.findView(convertView,R.id.banksale_item_content);
		// A negative logo id means there is no drawable, so the square placeholder is shown
		// instead.
		if (items.get(position).getBkLogo() < 0) {
			logoView.setImageResource(R.drawable.loading_default_square_mid);
		} else {
			logoView.setImageResource(items.get(position).getBkLogo());
		}		
		contentView.setText(items.get(position).getSaleContent());
		// Reset on every bind, because a recycled row may come from any earlier position.
		contentView.setClickable(false);
		contentView.setBackgroundResource(R.color.transparent);
		// 如果需要高亮关键字，做对应的textview设置
		if (highlight){
			Utility.highlightAllMatches(contentView,keyword);
		}
		return convertView;
	}
	
	
	/**
	 * Copies the entries into the adapter's own list. Callers must call notifyDataSetChanged
	 * afterwards. A null list throws.
	 */
	public void replaceItems(ArrayList<BankSaleItemData> itemList) {
		items.clear();
		items.addAll(itemList);
	}
	
	
	/**
	 * Takes effect only on the next bind. Nothing is refreshed here.
	 */
	public void setHighlight(boolean highlight, String keyword) {
		this.highlight = highlight;
		this.keyword = keyword;
	}

	
	
	
}
