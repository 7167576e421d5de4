/*
 * Shows quick-entry tiles whose list is replaced through setItems. Each tile takes a title color
 * that cycles through four colors by position. Its image is either a local drawable id encoded in
 * picUrl after a marker, or a URL loaded with the shared image options. Tapping a tile opens
 * TopicDetailActivity with the item's target as TOPIC_ID.
 */
package com.ralbemex.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralbemex.chazhengxin.R;
import com.ralbemex.credit.TopicDetailActivity;
import com.ralbemex.data.QuickEnterData;
import com.ralbemex.util.Utility;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;

public class QuickEnterAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<QuickEnterData> items;
	private DisplayImageOptions imageOptions;
	private static final int[] TITLE_COLORS = new int[]{R.color.voucher_topic_quick_title1_color,
		R.color.voucher_topic_quick_title2_color,
		R.color.voucher_topic_quick_title3_color,
		R.color.voucher_topic_quick_title4_color
		};
	
	public QuickEnterAdapter(Context context){
		this.context = context;
		items = new ArrayList<QuickEnterData>();
		
		imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.loading_default_square_mid).
				showImageOnFail(R.drawable.loading_default_square_mid).
				showImageForEmptyUri(R.drawable.loading_default_square_mid).
				cacheInMemory(true).
				cacheOnDisk(true).
				bitmapConfig(Bitmap.Config.RGB_565).
				build();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int arg0) {
		// This returns the position itself, not the QuickEnterData object.
		return arg0;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.topic_quick_item, parent, false);
		}
		TextView txtTitle = (TextView) ViewHolderUtil.findView(convertView, R.id.topic_quick_item_title);
		ImageView imgTitle =(ImageView) ViewHolderUtil.findView(convertView, R.id.topic_quick_item_img);
		
		txtTitle.setText(items.get(position).getTitle());
		
			// Colors repeat every four rows, so position 5 takes index 1, the second color.
			txtTitle.setTextColor(context.getResources().getColor(TITLE_COLORS[position % 4]));
		//设置图片
		if(!TextUtils.isEmpty(items.get(position).getPicUrl()) && items.get(position).getPicUrl().contains("local.ralbemex.img")){
			String dexRes =items.get(position).getPicUrl().replaceAll("local.ralbemex.img","");
			try{
			// Any parse or resource error is caught and ignored, which leaves the image view as it
			// was.
			imgTitle.setImageResource(Integer.valueOf(dexRes));
			}catch(Exception e){
				
			}
		}
		else
		Utility.displayImage2(imgTitle,
				items.get(position).getPicUrl(), R.drawable.loading_default_square_mid,
				imageOptions);
		
		//设置点击事件
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, TopicDetailActivity.class);
				// FLAG_ACTIVITY_NEW_TASK is required by Android when startActivity is called from
				// a non-Activity context.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("TOPIC_ID", items.get(position).getTarget());
				context.startActivity(intent);
			}
		});
		return convertView;
	}
	
	/**
	 * The list is copied into the adapter's own list, and notifyDataSetChanged is not called. The
	 * caller must call it to refresh the view.
	 */
	public void setItems(ArrayList<QuickEnterData> datas){
		items.clear();
		items.addAll(datas);
	}

}
