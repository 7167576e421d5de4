/*
 * Shows the coupons passed in the launching intent one page at a time and lets the user mark the
 * shown coupon as collected. onCreate hands the list to the pager adapter, binds a coupon and
 * moves to the start index. The page listener then keeps the texts, the collect button and the
 * arrows in step with the selected page. Collecting starts a network task, sets the coupon's local
 * flag to "1" and broadcasts COUPON_REFRESH with the pager position, which CouponListActivity
 * listens for.
 */
package com.ralbemex.credit;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;
import android.widget.Toast;

import com.ralbemex.adapter.CouponPagerAdapter;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.CouponData;
import com.ralbemex.net.AccountSyncTask;
import com.ralbemex.util.AppConfig;
import com.ralbemex.util.Utility;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 优惠券详情页
 */
public class CouponDetailActivity extends BaseActivity implements OnClickListener {

	private View prevButton, nextButton;
	private TextView titleView, dateView, priceView, collectView;
	private ViewPager viewPager;
	private CouponPagerAdapter pagerAdapter;
	/**
	 * Comes from the intent extra and is null when that extra is missing. The page listener,
	 * updateArrows and the collect click all read it.
	 */
	private ArrayList<CouponData> coupons;
	private int currentIndex = 0;

	private AccountSyncTask collectTask;

	/**
	 * Created during activity construction on the main thread and passed to the collect task. Only
	 * what 9001 has an effect, a success toast.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 9001:
				Toast.makeText(CouponDetailActivity.this, "收藏成功", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coupondetail);
		initViews();
		coupons = getIntent().getParcelableArrayListExtra("COUPONDETAIL_LIST");
		// A missing or empty list only shows an error toast, and the pager is left without pages.
		if (coupons == null || coupons.size() < 1) {
			showToastResId(R.string.friendly_error_toast);
		} else {
			// The start index defaults to 0. The first coupon is bound before the pager is moved
			// to this index.
			currentIndex = getIntent().getIntExtra("COUPONDETAIL_CURRENID", 0);
			pagerAdapter.setCoupons(coupons);
			pagerAdapter.notifyDataSetChanged();
			bindCoupon(coupons.get(0));
			viewPager.setCurrentItem(currentIndex);
			updateArrows(currentIndex);
		}
	}

	private void initViews() {
		prevButton = findViewById(R.id.coupon_detail_pre);
		prevButton.setOnClickListener(this);
		nextButton = findViewById(R.id.coupon_detail_next);
		nextButton.setOnClickListener(this);
		findViewById(R.id.coupondetail_back).setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.coupon_detail_title);
		dateView = (TextView) findViewById(R.id.coupon_detail_date);
		priceView = (TextView) findViewById(R.id.coupon_detail_price);
		collectView = (TextView) findViewById(R.id.coupon_detail_collect);

		viewPager = (ViewPager) findViewById(R.id.coupondetail_viewpager);
		pagerAdapter = new CouponPagerAdapter(this);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				updateArrows(arg0);
				titleView.setText(coupons.get(arg0).getTitle());
				bindCoupon(coupons.get(arg0));
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	/**
	 * Replaces the collect listener on every call, so a tap always acts on the coupon bound last.
	 */
	private void bindCoupon(final CouponData coupon) {
		titleView.setText(coupon.getTitle());
		dateView.setText("有效期至" + coupon.getDate());
		priceView.setText(coupon.getPrice());
		collectView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Runs only when the login helper returns true. The flag is set and the view
				// rebound at once, without waiting for the network reply, so the button turns gray
				// and unclickable.
				if (Utility.startActivityIfLoggedIn(CouponDetailActivity.this, null, new Intent())) {
					AppConfig.getInstance(CouponDetailActivity.this).setNewFavor(true);
					collectCoupon(coupon.getCouponId());
					coupon.setCollected("1");
					bindCoupon(coupon);

					// The position is the pager's current page, which the list screen's receiver
					// uses as an index into its own list.
					Intent intent = new Intent("COUPON_REFRESH");
					intent.putExtra("position", viewPager.getCurrentItem());
					sendBroadcast(intent);
				}
			}
		});
		// Only "1" counts as collected. Null, empty or any other value shows the clickable collect
		// button.
		if (!TextUtils.isEmpty(coupon.getCollected()) && "1".equals(coupon.getCollected())) {
			collectView.setText("已收藏");
			collectView.setTextColor(getResources().getColor(R.color.text_gray));
			collectView.setClickable(false);
			collectView.setBackgroundResource(R.drawable.big_round_rect_graystroke);
		} else {
			collectView.setText("收藏");
			collectView.setTextColor(getResources().getColor(R.color.favorate_delete_bg));
			collectView.setClickable(true);
			collectView.setBackgroundResource(R.drawable.upfavorable_nodata_selector);
		}
	}

	/**
	 * Zero or one coupon hides both arrows. With 3 coupons, index 0 shows only next, index 1 shows
	 * both, and index 2 shows only prev.
	 */
	private void updateArrows(int currentid) {
		if (coupons.size() <= 1) {
			prevButton.setVisibility(View.GONE);
			nextButton.setVisibility(View.GONE);
		} else {
			if (currentid == 0) {
				prevButton.setVisibility(View.GONE);
				nextButton.setVisibility(View.VISIBLE);
			} else if (currentid < coupons.size() - 1) {
				prevButton.setVisibility(View.VISIBLE);
				nextButton.setVisibility(View.VISIBLE);
			} else {
				prevButton.setVisibility(View.VISIBLE);
				nextButton.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.coupondetail_back:
			finish();
			break;
		case R.id.coupon_detail_pre:
			viewPager.arrowScroll(View.FOCUS_LEFT);
			break;
		case R.id.coupon_detail_next:
			viewPager.arrowScroll(View.FOCUS_RIGHT);
			break;
		}
	}

	/**
	 * 收藏优惠券
	 */
	public void collectCoupon(String couponId) {
		// A new request starts only when no earlier task exists or it has stopped running. A tap
		// during a running request sends nothing, though the caller still marks the coupon
		// collected.
		if (collectTask == null || !collectTask.isRunning()) {
			String url = AppConfig.getInstance(this).getCheapCollectAddUrl();
			HashMap<String, String> params = new HashMap<String, String>();
			String atlAppId = AppConfig.getInstance(this).getAtlAppId();
			String atlToken = AppConfig.getInstance(this).getAtlToken();
			params.put("appId", atlAppId);
			params.put("accessToken", atlToken);
			// The coupon id is sent under storeId, with collectType 1 and the stored app id and
			// token.
			params.put("storeId", couponId);
			params.put("collectType", "1");
			collectTask = new AccountSyncTask(this, handler, url, params);
			collectTask.start();
		}
	}

}
