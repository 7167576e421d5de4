/*
 * Fills a grid of coupon shops, three per row, each cell with a rounded logo, the shop title and a
 * colored "共 N 张券" count line. N is the shop's subtitle string, which the click handler also
 * parses. A count below one shows a toast; otherwise CouponListActivity opens with the shop's
 * target and title.
 */
package com.ralbemex.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralbemex.chazhengxin.R;
import com.ralbemex.credit.CouponListActivity;
import com.ralbemex.data.MainQuickData;
import com.ralbemex.util.Utility;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

public class CouponShopAdapter extends BaseAdapter  {
	private DisplayImageOptions imageOptions;
	private Context context;
	private ArrayList<MainQuickData> shops;

	public CouponShopAdapter(Context con) {
		this.context = con;
		shops = new ArrayList<MainQuickData>();
		// These image options are shared by all cells. They use one placeholder for loading,
		// failure and empty URLs, cache in memory and on disk, decode to RGB_565 and round corners
		// by 4 dp.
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
		return shops.size();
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
			convertView = LayoutInflater.from(context).inflate(R.layout.coupon_shop_item, parent, false);
		}
		final MainQuickData shop = shops.get(position);
		ImageView pic = ViewHolderUtil.findView(convertView, R.id.coupon_shop_item_logo);
		TextView title = ViewHolderUtil.findView(convertView, R.id.coupon_shop_item_name);
		TextView subtitle = ViewHolderUtil.findView(convertView, R.id.coupon_shop_item_slogan);
		View rightDivider = ViewHolderUtil.findView(convertView, R.id.coupon_shop_item_rightdivider);
		//position为每行3列，0，1，2，后面不显示右边框
		int currPosition = position % 3;
		// Position 4 gives 4 % 3 = 1, so its divider shows. Position 5 gives 2, so its divider is
		// INVISIBLE, which still takes its space and keeps the cells the same width.
		if(currPosition < 2){
			rightDivider.setVisibility(View.VISIBLE);
		}else{
			rightDivider.setVisibility(View.INVISIBLE);
		}
		Utility.displayImage2(pic, shop.getPicUrl(), R.drawable.loading_default_square_mid, imageOptions);
		title.setText(shop.getTitle());
		// Three spans are joined: the fixed words in text_gray around the count in credit_red. A
		// subtitle of "12" reads 共12张券 with only 12 in red.
		SpannableStringBuilder ssb = new SpannableStringBuilder();
		SpannableString slate = new SpannableString("共");
		slate.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.text_gray)), 0, slate.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ssb.append(slate);
		// A null subtitle is shown as an empty count.
		slate = new SpannableString(shop.getSubTitle() == null ? "" : shop.getSubTitle());
		slate.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.credit_red)), 0, slate.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ssb.append(slate);
		slate = new SpannableString("张券");
		slate.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.text_gray)), 0, slate.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ssb.append(slate);
		
		subtitle.setText(ssb);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Integer.valueOf throws on null, empty or non-numeric text such as "12张". The
				// catch leaves couponCount at 0, so those shops get the toast just like a count of
				// 0.
				int couponCount = 0;
				try{
					couponCount = Integer.valueOf(shop.getSubTitle());
				}catch(Exception e){}
				if(couponCount < 1){
					Toast.makeText(context, "暂无可用的优惠券", Toast.LENGTH_SHORT).show();
					return;
				}
				Intent it = new Intent(context, CouponListActivity.class);
				it.putExtra("COUPON_SHOPID", shop.getTarget());
				it.putExtra("COUPON_SHOPNAME", shop.getTitle());
				context.startActivity(it);
			}
		});
		return convertView;
	}
	
	/**
	 * Replaces the contents without notifying the grid. A null argument makes addAll throw
	 * NullPointerException after the clear.
	 */
	public void setShops(ArrayList<MainQuickData> aCoupons){
		shops.clear();
		shops.addAll(aCoupons);
	}
}
