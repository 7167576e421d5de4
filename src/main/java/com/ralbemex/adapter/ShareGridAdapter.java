/*
 * Feeds a grid of share targets from an ArticleData list. It inflates share_grid_item only when no
 * recycled cell is given, and on every getView call it refills that cell's icon and title for the
 * position.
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
import com.ralbemex.data.ArticleData;

import java.util.ArrayList;

/**
 * Cells of the share sheet: each target's icon (ArticleData.getPic) above its name
 * (ArticleData.getTitle). The list is shown as given.
 */
public class ShareGridAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<ArticleData> items;

	public ShareGridAdapter(Context context, ArrayList<ArticleData> items) {
		this.context = context;
		// A null list becomes an empty one, so getCount returns 0 instead of failing.
		this.items = items == null ? new ArrayList<ArticleData>() : items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public ArticleData getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it changes if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled cell keeps its inflated layout; only the icon and title below are set again.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.share_grid_item, parent, false);
		}
		ArticleData item = items.get(position);
		((ImageView) ViewHolderUtil.findView(convertView, R.id.share_item_icon)).setImageDrawable(item.getPic());
		((TextView) ViewHolderUtil.findView(convertView, R.id.share_item_title)).setText(item.getTitle());
		return convertView;
	}
}
