/*
 * Pages through coupon pictures, one ImageView per page, created when the pager asks for a page
 * and removed when it discards one. The ImageView itself is the page key, so isViewFromObject is a
 * plain identity check.
 */
package com.ralbemex.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.CouponData;
import com.ralbemex.util.Utility;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;

public class CouponPagerAdapter extends PagerAdapter {
	private DisplayImageOptions imageOptions;
	private Context context;
	private ArrayList<CouponData> coupons;

	public CouponPagerAdapter(Context con) {
		this.context = con;
		coupons = new ArrayList<CouponData>();
		imageOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.loading_defaul_rect_big)
		.showImageOnFail(R.drawable.loading_defaul_rect_big)
		.showImageForEmptyUri(R.drawable.loading_defaul_rect_big)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
	}
	
	@Override
	public int getCount() {
		return coupons.size();
	}
	
	@Override
    public boolean isViewFromObject(View view, Object o) {
        return o == view;
    }

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// A position at or past the count returns null and adds no view; with three coupons,
		// position 3 takes this path.
		ImageView v = null;
		if (position >= getCount())
			return v;
		CouponData currentCoupon = coupons.get(position);
		v = new ImageView(context);
		v.setScaleType(ImageView.ScaleType.FIT_CENTER);
		Utility.displayImage2(v, currentCoupon.getPicUrl(), R.drawable.loading_defaul_rect_big, imageOptions);
		container.addView(v);
		return v;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The object is always the ImageView that instantiateItem added.
		container.removeView((ImageView)object);
	}

	/**
	 * Does not notify the pager of the change. A null argument makes addAll throw
	 * NullPointerException after the clear.
	 */
	public void setCoupons(ArrayList<CouponData> aCoupons){
		coupons.clear();
		coupons.addAll(aCoupons);
	}
}
