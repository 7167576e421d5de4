/*
 * Loads the coupon list for one shop, whose id and name come from the launching intent, and shows
 * it in a list view. loadCoupons sends the request, and the callbacks parse the XML reply. Results
 * and errors go to the main-thread handler as what codes 1048581 and 1048576. A broadcast receiver
 * registered for COUPON_REFRESH marks an entry as collected when the detail screen reports it. The
 * coupons field is shared by the handler, which replaces it, and the receiver, which changes it in
 * place.
 */
package com.ralbemex.credit;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVAnalytics;
import com.ralbemex.adapter.CouponListAdapter;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.CouponData;
import com.ralbemex.data.XmlHelperData;
import com.ralbemex.net.CommonParams;
import com.ralbemex.net.callback.ResultCallback;
import com.ralbemex.net.request.BaseRequest;
import com.ralbemex.util.AppConfig;
import com.ralbemex.util.Utility;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 优惠券列表
 */
public class CouponListActivity extends BaseActivity implements OnClickListener {

	private TextView titleView, rightView, emptyHintView;
	private ListView listView;
	/**
	 * Registered in onCreate and unregistered in onDestroy, so refreshes arrive only while this
	 * screen exists.
	 */
	private CouponRefreshReceiver receiver = new CouponRefreshReceiver();
	private CouponListAdapter adapter;
	private View emptyView;
	private ProgressDialog progressDialog;
	private String shopId;
	private String shopName;
	ArrayList<CouponData> coupons;

	/**
	 * Every message first dismisses the loading dialog, including codes that are otherwise
	 * ignored, such as 10000 from checkResponseCode. Code 1048576 shows a fixed error text
	 * whatever msg.obj holds.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			switch (msg.what) {
			case 1048576:
				showToastResId(R.string.friendly_error_toast);
				emptyView.setVisibility(View.VISIBLE);
				emptyHintView.setText(R.string.friendly_error_toast);
				break;
			case 1048581:
				coupons = (ArrayList<CouponData>) msg.obj;
				// A null or empty result keeps the adapter's earlier rows and only shows the empty
				// view.
				if (coupons != null && coupons.size() > 0) {
					adapter.setCoupons(coupons);
					adapter.notifyDataSetChanged();
					emptyView.setVisibility(View.GONE);
				} else {
					emptyView.setVisibility(View.VISIBLE);
				}

				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_couponlist);
		AVAnalytics.onEvent(this, "进入优惠券列表页");
		shopId = getIntent().getStringExtra("COUPON_SHOPID");
		shopName = getIntent().getStringExtra("COUPON_SHOPNAME");
		initViews();
		loadCoupons();
		progressDialog = Utility.createDefaultLoadingDialog(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("COUPON_REFRESH");
		registerReceiver(receiver, filter);
	}

	protected void onDestroy() {
		super.onDestroy();
		if (receiver != null)
			unregisterReceiver(receiver);
	};

	private void initViews() {
		titleView = (TextView) findViewById(R.id.header_title);
		titleView.setText(shopName + "优惠券");
		findViewById(R.id.header_back).setOnClickListener(this);
		rightView = (TextView) findViewById(R.id.header_right);
		rightView.setVisibility(View.VISIBLE);
		Drawable dw = getResources().getDrawable(R.drawable.dw_icon);
		rightView.setCompoundDrawablesWithIntrinsicBounds(dw, null, null, null);
		rightView.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.couponlist_listview);
		adapter = new CouponListAdapter(this);
		listView.setAdapter(adapter);
		emptyView = findViewById(R.id.couponlist_nodata);
		emptyView.setVisibility(View.GONE);
		emptyHintView = (TextView) findViewById(R.id.nodata_hint);
		emptyHintView.setText(R.string.coupon_coupon_nodata_hint);
		// Tapping the empty view runs loadCoupons again.
		emptyView.setOnClickListener(this);
		findViewById(R.id.upfavorable_nodata).setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_back:
			finish();
			break;
		case R.id.header_right:
			Intent intent = new Intent(this, PoiAroundSearchActivity.class);
			intent.putExtra("keyWord", shopName);
			startActivity(intent);
			break;
		case R.id.couponlist_nodata:
			loadCoupons();
			break;
		}
	}

	private void loadCoupons() {
		String url = AppConfig.getInstance(this).getCouponListUrl();
		HashMap<String, String> params = CommonParams.buildCommonParams(this);
		// The common parameters plus the shop id are sent as request headers, not as a body.
		params.put("imarketid", shopId);

		new BaseRequest.Builder().setUrl(url).setHeaders(params).execute(new ResultCallback<XmlHelperData>() {

			@Override
			public void onError(Request request, Exception e) {
				Message msg = Message.obtain();
				msg.what = 1048576;
				msg.obj = getResources().getString(R.string.friendly_error_toast);
				handler.sendMessage(msg);
			}

			@Override
			public void onSuccess(XmlHelperData data) throws XmlPullParserException, IOException {
				parseCoupons(data);
			}

			@Override
			public void onFailure(String error) {
				Message msg = Message.obtain();
				// Only an error text of exactly ConnectTimeoutException selects the timeout
				// string. The handler still shows its fixed error text either way.
				if (!TextUtils.isEmpty(error) && "ConnectTimeoutException".equals(error)) {
					msg.obj = getResources().getString(R.string.access_time_out);
				} else {
					msg.obj = getResources().getString(R.string.friendly_error_toast);
				}
				msg.what = 1048576;
				handler.sendMessage(msg);
			}
		});

	}

	/**
	 * Walks the parser events until END_DOCUMENT. Each row start tag adds one CouponData, and the
	 * finished list is posted as 1048581. A parser or IO exception posts a bare 1048576 instead.
	 */
	private void parseCoupons(XmlHelperData data) {
		XmlPullParser parser = data.getParser();
		try {
			int eventType = parser.getEventType();
			ArrayList<CouponData> couponData = new ArrayList<CouponData>();
			while (XmlPullParser.END_DOCUMENT != eventType) {
				String nodeName = parser.getName();
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					if (nodeName.equals("Resp")) {
						String code = parser.getAttributeValue(null, "code");
						String desc = parser.getAttributeValue(null, "desc");
						// A Resp tag with no code or code "1" passes. If checkResponseCode returns
						// -1, this posts 1048576 with desc, puts a numeric code in arg1, and stops
						// parsing without sending any rows.
						if (!TextUtils.isEmpty(code) && !"1".equals(code)) {
							if (-1 == checkResponseCode(code, desc)) {
								Message msg = Message.obtain();
								msg.what = 1048576;
								msg.obj = desc;
								if (Pattern.matches("[-][0-9]*", code) || Pattern.matches("[0-9]*", code)) {
									msg.arg1 = Integer.parseInt(code);
								}
								handler.sendMessage(msg);
								return;
							}
						}
					} else {
						// Maps the row attributes: ctitle to title, cimgurl to picture, cenddate
						// to date, cdiscount to price, collectflag to the collected flag, and
						// icheapid to the coupon id.
						if ("row".equals(nodeName)) {
							CouponData data1 = new CouponData();
							data1.setTitle(parser.getAttributeValue(null, "ctitle"));
							data1.setPicUrl(parser.getAttributeValue(null, "cimgurl"));
							data1.setDate(parser.getAttributeValue(null, "cenddate"));
							data1.setPrice(parser.getAttributeValue(null, "cdiscount"));
							data1.setCollected(parser.getAttributeValue(null, "collectflag"));
							data1.setCouponId(parser.getAttributeValue(null, "icheapid"));
							couponData.add(data1);
						}
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				case XmlPullParser.TEXT:
					break;
				}
				eventType = parser.next();
			}
			Message msg = Message.obtain();
			msg.obj = couponData;
			msg.what = 1048581;
			handler.sendMessage(msg);
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(1048576);
		} catch (IOException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(1048576);
		}
	}

	/**
	 * Returns -1 to stop parsing and 0 to continue. A non-numeric code returns -1. Numeric codes
	 * 9001 to 9007 and 9009 first post what 10000 with desc, or the generic text when desc is
	 * empty, and then return -1. Other numbers, such as "5", return 0. For example, "9003" posts
	 * 10000 and the caller then posts 1048576 with arg1 9003.
	 */
	private int checkResponseCode(String code, String desc) {
		boolean isError = false;
		if (Pattern.matches("[-][0-9]*", code) || Pattern.matches("[0-9]*", code)) {
			isError = true;
		} else {
			isError = false;
		}

		// This login message is posted whatever the code is, in addition to any message from the
		// switch.
		if (!TextUtils.isEmpty(desc) && desc.equals("用户未登录")) {
			Message msg = Message.obtain();
			msg.what = 10000;
			msg.obj = getResources().getString(R.string.login_again);
			handler.sendMessage(msg);
		}

		if (isError) {
			switch (Integer.valueOf(code)) {
			case 9001:
			case 9002:
			case 9003:
			case 9004:
			case 9005:
			case 9006:
			case 9007:
			case 9009:
				Message msg = Message.obtain();
				msg.what = 10000;
				if (!TextUtils.isEmpty(desc)) {
					msg.obj = desc;
				} else {
					msg.obj = getResources().getString(R.string.friendly_error_toast);
				}
				handler.sendMessage(msg);
				break;
			default:
				return 0;
			}
		}
		return -1;
	}

	/**
	 * Marks the coupon at the broadcast position as collected and refreshes the adapter. A missing
	 * or out-of-range position, or a null entry, is ignored.
	 */
	private class CouponRefreshReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null || !"COUPON_REFRESH".equals(intent.getAction()))
				return;
			int position = intent.getIntExtra("position", -1);
			if (coupons != null && position >= 0 && position < coupons.size() && coupons.get(position) != null) {
				coupons.get(position).setCollected("1");
				adapter.setCoupons(coupons);
				adapter.notifyDataSetChanged();
			}
		}

	}
}
