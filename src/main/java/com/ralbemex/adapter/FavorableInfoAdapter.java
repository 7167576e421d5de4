package com.ralbemex.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.FavorableInfoData;
import com.ralbemex.util.Utility;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

public class FavorableInfoAdapter extends BaseAdapter {

	private final Context context;
	private List<FavorableInfoData> items;
	private DisplayImageOptions imageOptions;

	/**
	 * The list is kept by reference, so changes made outside show up on the next refresh.
	 */
	public FavorableInfoAdapter(Context context, ArrayList<FavorableInfoData> items) {
		this.context = context;
		this.items = items;

		// The same square placeholder is used while loading, on failure and for an empty URL.
		// RGB_565 halves bitmap memory by dropping alpha. Corners are rounded by 4dp.
		imageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.loading_default_square_mid)
				.showImageOnFail(R.drawable.loading_default_square_mid)
				.showImageForEmptyUri(R.drawable.loading_default_square_mid).cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new RoundedBitmapDisplayer(Utility.dpToPx(context, 4.0F)))
				.build();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.bank_favorable_infolist_item, null);
		}
		ImageView thumbImg = (ImageView) ViewHolderUtil.findView(convertView,R.id.article_img);
		View imgLayout = ViewHolderUtil.findView(convertView,R.id.ll_img);
		Utility.displayImage2(thumbImg, items.get(position).getCpicurl(), R.drawable.loading_default_square_mid, imageOptions);
		// Only the first item gets a 10dp left inset. The else branch clears it because a recycled
		// view may have been position 0.
		if (position==0) {
			imgLayout.setPadding(Utility.dpToPx(context, 10.0F), 0, 0, 0);
		} else {
			imgLayout.setPadding(0, 0, 0, 0);
		}
		return convertView;
	}

	/**
	 * Keeps the caller's list itself, not a copy, and does not refresh. Call notifyDataSetChanged
	 * afterwards.
	 */
	public void setItems(ArrayList<FavorableInfoData> items) {
		this.items = items;
	}
}
