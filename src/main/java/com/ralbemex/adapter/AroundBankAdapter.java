/*
 * Shows nearby points of interest from the map search library as rows with a bank logo, name,
 * address and distance, and opens the map screen for a tapped row. addItems appends a further page
 * of results and replaceItems swaps in a new search; both refresh the list. The logo is chosen by
 * matching the point's title against the app's bank table.
 */
package com.ralbemex.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.credit.LBSMapActivity;
import com.ralbemex.data.BankInfo;
import com.ralbemex.data.RalbemexMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AroundBankAdapter extends BaseAdapter {
	private final Context context;
	private List<PoiItem> poiItems;

	public AroundBankAdapter(Context context){
		this.context = context;
		poiItems = new ArrayList<>();
	}

	@Override
	public int getCount() {
		return poiItems.size();
	}

	@Override
	public Object getItem(int i) {
		return null;
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_around_bank, null);
		}
		ImageView iv_logo = ViewHolderUtil.findView(convertView, R.id.img_icon);
		TextView tv_name = ViewHolderUtil.findView(convertView, R.id.tv_name);
		TextView tv_address = ViewHolderUtil.findView(convertView, R.id.tv_address);
		TextView tv_distance = ViewHolderUtil.findView(convertView, R.id.tv_distance);
		final PoiItem poiItem = poiItems.get(position);
		iv_logo.setImageResource(getBankLogoResId(poiItem.getTitle()));
		tv_name.setText(poiItem.getTitle());
		tv_address.setText(poiItem.getSnippet());
		// Distance is shown as the raw value followed by "m", e.g. 350 becomes "350m".
		tv_distance.setText(poiItem.getDistance() + "m");
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LatLonPoint latLonPoint = poiItem.getLatLonPoint();
				Intent intent = new Intent();
				intent.setClass(context, LBSMapActivity.class);
				// The new-task flag lets the start succeed when the adapter's context is not an
				// activity.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("SHOP_NAME", poiItem.getTitle());
				// The map screen receives the position as one "latitude,longitude" string, e.g.
				// "31.2,121.5".
				intent.putExtra("GPS_VALUE", latLonPoint.getLatitude()+","+latLonPoint.getLongitude());
				context.startActivity(intent);
			}
		});

		return convertView;
	}

	public void addItems(List<PoiItem> newItems) {
		poiItems.addAll(newItems);
		notifyDataSetChanged();
	}

	public void replaceItems(List<PoiItem> newItems) {
		poiItems.clear();
		poiItems.addAll(newItems);
		notifyDataSetChanged();
	}


	/**
	 * 根据银行名获取logo id
	 */
	private int getBankLogoResId(String bankName) {
		// Starts from the default round image, which is kept when no bank name in the table
		// appears in the title. Each entry whose name appears in the title overwrites the result,
		// so with several matches the last one in map order wins. When the title contains the
		// fixed name in the second check, the logo for id "9" replaces any other match on every
		// pass.
		int resId = R.drawable.loading_default_round;
		Map<String, BankInfo> bankMap = RalbemexMap.getAllBankList();
		for (Map.Entry<String, BankInfo> entry : bankMap.entrySet()) {
			BankInfo temp = entry.getValue();
			if (bankName.contains(temp.getName()))
				resId = temp.getlogoResId();
			if(bankName.contains("浦东发展银行")){
				resId = RalbemexMap.getBankLogoById("9");
			}
		}
		return resId;
	}
}
