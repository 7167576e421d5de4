/*
 * Lists coupons with a rounded picture, title, expiry date, price and a collect button; getView
 * looks up each row's views through ViewHolderUtil. Tapping collect sends a collect request
 * through AccountSyncTask, but only once the login check passes. The reply arrives on the handler
 * field, which shows a toast for message 9001. Tapping elsewhere on a row opens
 * CouponDetailActivity with the whole list and the tapped index, so the list from setCoupons must
 * stay in the order shown.
 */
package com.ralbemex.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralbemex.chazhengxin.R;
import com.ralbemex.credit.CouponDetailActivity;
import com.ralbemex.data.CouponData;
import com.ralbemex.net.AccountSyncTask;
import com.ralbemex.util.AppConfig;
import com.ralbemex.util.Utility;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.HashMap;

public class CouponListAdapter extends BaseAdapter {
	private DisplayImageOptions imageOptions;
	private Context context;
	private ArrayList<CouponData> coupons;

	public CouponListAdapter(Context con) {
		this.context = con;
		coupons = new ArrayList<CouponData>();
		// The image options are built once and shared by every row. They use one placeholder for
		// loading, failure and empty URLs, cache in memory and on disk, decode to RGB_565 and
		// round corners by 4 dp converted to pixels.
		imageOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.loading_default_square_mid)
		.showImageOnFail(R.drawable.loading_default_square_mid)
		.showImageForEmptyUri(R.drawable.loading_default_square_mid)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.displayer(new RoundedBitmapDisplayer(Utility.dpToPx(context, 4.0F)))
		.build();
	}

	@Override
	public int getCount() {
		return coupons.size();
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
			convertView = LayoutInflater.from(context).inflate(R.layout.couponlist_item, parent, false);
		}
		final CouponData coupon = coupons.get(position);
		ImageView pic = ViewHolderUtil.findView(convertView, R.id.couponlist_item_pic);
		TextView title = ViewHolderUtil.findView(convertView, R.id.couponlist_item_title);
		TextView date = ViewHolderUtil.findView(convertView, R.id.couponlist_item_date);
		TextView price = ViewHolderUtil.findView(convertView, R.id.couponlist_item_price);
		final TextView collect = ViewHolderUtil.findView(convertView, R.id.couponlist_item_collect);
		Utility.displayImage2(pic, coupon.getPicUrl(), R.drawable.loading_default_square_mid, imageOptions);
		title.setText(Utility.toHalfWidth(coupon.getTitle()));
		date.setText("有效期至"+coupon.getDate());
		price.setText(coupon.getPrice());
		// The listener captures this row's coupon and button, so it is replaced on every bind to
		// match whatever coupon the recycled row now shows.
		collect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only when startActivityIfLoggedIn returns true is the coupon collected. The
				// button and the coupon's "1" collected flag change at once, without waiting for
				// the server reply, and AppConfig's new-favor flag is set to true.
				if(Utility.startActivityIfLoggedIn(context, null, new Intent())){
					collectStore(coupon.getCouponId());
					coupon.setCollected("1");
					collect.setText("已收藏");
					collect.setTextColor(context.getResources().getColor(R.color.text_gray));
					collect.setClickable(false);
					collect.setBackgroundResource(R.drawable.big_round_rect_graystroke);
					AppConfig.getInstance(context).setNewFavor(true);
				}
			}
		});
		// Only the exact string "1" counts as collected; null, empty or, for example, "0" gives
		// the clickable 收藏 state. Both branches reset the text, color, background and
		// clickability, so a recycled row never keeps the previous coupon's state.
		if(TextUtils.isEmpty(coupon.getCollected()) || !"1".equals(coupon.getCollected())){
			collect.setText("收藏");
			collect.setTextColor(context.getResources().getColor(R.color.favorate_delete_bg));
			collect.setClickable(true);
			collect.setBackgroundResource(R.drawable.upfavorable_nodata_selector);
		}else{
			collect.setText("已收藏");
			collect.setTextColor(context.getResources().getColor(R.color.text_gray));
			collect.setBackgroundResource(R.drawable.big_round_rect_graystroke);
			collect.setClickable(false);
		}
		convertView.setBackgroundResource(R.drawable.common_btn_selector);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The detail screen gets the whole coupon list under COUPONDETAIL_LIST and the
				// tapped index under COUPONDETAIL_CURRENID. For example, tapping the third row
				// sends index 2.
				Intent it = new Intent(context, CouponDetailActivity.class);
				it.putExtra("COUPONDETAIL_LIST", coupons);
				it.putParcelableArrayListExtra("COUPONDETAIL_LIST", coupons);
				it.putExtra("COUPONDETAIL_CURRENID", position);
				context.startActivity(it);
			}
		});
		return convertView;
	}
	
	/**
	 * Replaces the contents in place without notifying, so rows change only after
	 * notifyDataSetChanged is called. A null argument makes addAll throw NullPointerException
	 * after the list has already been cleared.
	 */
	public void setCoupons(ArrayList<CouponData> aCoupons){
		coupons.clear();
		coupons.addAll(aCoupons);
	}
	
	public void collectStore(String couponId){
		// Each call sends its own request, also while an earlier one is still running.
		String url = AppConfig.getInstance(context).getCheapCollectAddUrl();
		// The request carries the app id and access token from AppConfig, the coupon id under the
		// storeId key, and collectType fixed to "1".
		HashMap<String, String> params = new HashMap<String, String>();
		String appId = AppConfig.getInstance(context).getAtlAppId();
		String accessToken = AppConfig.getInstance(context).getAtlToken();
		params.put("appId", appId);
		params.put("accessToken", accessToken);
		params.put("storeId", couponId);
		params.put("collectType", "1");
		new AccountSyncTask(context, handler, url, params).start();
	}
	
	/**
	 * Built with the no-argument constructor, the Handler binds to the Looper of the thread that
	 * creates the adapter, so AccountSyncTask's messages are handled there. Any message code other
	 * than 9001 is ignored.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 9001:
				Toast.makeText(context, "收藏成功", Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
		}
	};
}
