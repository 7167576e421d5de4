/*
 * Lists PublishInfo entries as image cards showing a title and a view count, and tapping a card
 * opens WebActivity on its destination URL. setItems replaces the items and addItems appends to
 * them. Images load with rounded, cached options built once in the constructor. Normally every
 * bound row plays a scale animation, but after setAnimation(true, p) only row p animates, once,
 * and then the flag clears itself.
 */
package com.ralbemex.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralbemex.chazhengxin.R;
import com.ralbemex.credit.WebActivity;
import com.ralbemex.data.PublishInfo;
import com.ralbemex.util.AnimationHelper;
import com.ralbemex.util.Utility;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

public class PublishInfoAdapter extends BaseAdapter {
	
	private Context context;
	private ArrayList<PublishInfo> items;
	/**
	 * Corner radius in dp, converted to pixels for the rounded displayer.
	 */
	private int cornerRadius = 10;
	private DisplayImageOptions imageOptions;
	private ImageView imageView;
	private TextView titleView;
	private TextView viewCountView;
    /**
     * Static, so every instance of this adapter shares the pending-animation flag; both
     * setAnimation and getView write it.
     */
    public static boolean animating = false;
    private int animPosition;
	
	public PublishInfoAdapter(Context context){
		this.context = context;
		items = new ArrayList<PublishInfo>();
		imageOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.loading_defaul_rect_big) //resource or drawable
		.showImageOnFail(R.drawable.loading_defaul_rect_big) //resource or drawable
		.showImageForEmptyUri(R.drawable.loading_defaul_rect_big) //resource or drawable
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.displayer(new RoundedBitmapDisplayer(Utility.dpToPx(context, cornerRadius)))
		.build();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the PublishInfo at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
    
	public void setAnimation(boolean animating,int position){
        PublishInfoAdapter.animating = animating;
        animPosition = position;
	}
	
	@Override
	public View getView(final int position, View v, ViewGroup arg2) {
		if(v == null){
			v = LayoutInflater.from(context).inflate(R.layout.item_youhuilist, arg2,false);
		}
		
		final PublishInfo info = items.get(position);
		
		imageView = ViewHolderUtil.findView(v, R.id.youhui_item_img);
		titleView = ViewHolderUtil.findView(v, R.id.youhui_item_title);
		viewCountView = ViewHolderUtil.findView(v, R.id.youhui_item_look);
		Utility.displayImageChecked(context, imageView, info.getPicUrl(), R.drawable.loading_defaul_rect_big, imageOptions);
		titleView.setText(info.getTitle());
		viewCountView.setText(info.getViewcount());
		
		
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				// FLAG_ACTIVITY_NEW_TASK lets startActivity work even when the context is not an
				// Activity.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setClass(context, WebActivity.class);
				intent.putExtra("WEBPAGE_TITLE", info.getTitle());
				intent.putExtra("WEBPAGE_URL", info.getDestUrl());
				context.startActivity(intent);
			}
		});
		// while a single-item animation is pending only that item animates, otherwise every item does
		if(animating){
            if(position == animPosition){
                AnimationHelper.startScaleAnimation(
                        v);
                // Cleared once the target row has animated, so later binds go back to animating
                // every row; until then, other rows bound in the meantime do not animate.
                animating = false;
            }
        }else{
            AnimationHelper.startScaleAnimation(
                    v);
        }
		return v;
	}
	
	/**
	 * Appends without clearing. Neither this method nor setItems calls notifyDataSetChanged, so
	 * the caller must.
	 */
	public void addItems(ArrayList<PublishInfo> infos){
		items.addAll(infos);
	}
	
	public void setItems(ArrayList<PublishInfo> infos){
		items.clear();
		items.addAll(infos);
	}
}
