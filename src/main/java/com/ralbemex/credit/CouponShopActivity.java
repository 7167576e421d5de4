/*
 * Loads the list of shops that offer coupons and shows them in a grid. loadShops sends the
 * request, and the callbacks parse the XML reply. Results and errors go to the main-thread handler
 * as what codes 1048581 and 1048576, and that handler also dismisses the loading dialog. The
 * header's right button opens the favorites screen with type 1 through the login helper, and
 * tapping the empty view reloads.
 */
package com.ralbemex.credit;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.avos.avoscloud.AVAnalytics;
import com.ralbemex.adapter.CouponShopAdapter;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.MainQuickData;
import com.ralbemex.data.XmlHelperData;
import com.ralbemex.net.CommonParams;
import com.ralbemex.net.callback.ResultCallback;
import com.ralbemex.net.request.BaseRequest;
import com.ralbemex.util.AppConfig;
import com.ralbemex.util.Utility;
import com.ralbemex.ui.InnerGridView;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 优惠券首页
 */
public class CouponShopActivity extends BaseActivity implements OnClickListener {

	private TextView titleView, rightView, emptyHintView;
	private CouponShopAdapter adapter;
	private View emptyView;
	private InnerGridView shopGrid;
	private ProgressDialog progressDialog;

	/**
	 * Built on the main thread during construction. Any message first dismisses the loading
	 * dialog, and code 1048576 shows a fixed error text whatever msg.obj holds.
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
				ArrayList<MainQuickData> shops = (ArrayList<MainQuickData>) msg.obj;
				// A null or empty result keeps the adapter's earlier shops and only shows the
				// empty view.
				if (shops != null && shops.size() > 0) {
					adapter.setShops(shops);
					adapter.notifyDataSetChanged();
					emptyView.setVisibility(View.GONE);
				} else {
					emptyView.setVisibility(View.VISIBLE);
				}
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_couponsalelist);
		AVAnalytics.onEvent(this, "进入优惠券商家首页");
		initViews();
		progressDialog = Utility.createDefaultLoadingDialog(this);
		// Runs after the dialog is created.
		loadShops();
	}

	public void initViews() {
		findViewById(R.id.header_back).setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.header_title);
		titleView.setText(R.string.coupon_shoplist_title);
		rightView = (TextView) findViewById(R.id.header_right);
		rightView.setVisibility(View.VISIBLE);
		Drawable dw = getResources().getDrawable(R.drawable.go_sc);
		rightView.setCompoundDrawablesWithIntrinsicBounds(dw, null, null, null);
		rightView.setOnClickListener(this);
		shopGrid = (InnerGridView) findViewById(R.id.coupon_shop_list);
		adapter = new CouponShopAdapter(this);
		shopGrid.setAdapter(adapter);
		emptyView = findViewById(R.id.coupon_shop_nodata);
		emptyView.setVisibility(View.GONE);
		emptyHintView = (TextView) findViewById(R.id.nodata_hint);
		emptyHintView.setText(R.string.coupon_coupon_nodata_hint);
		emptyView.setOnClickListener(this);
		findViewById(R.id.upfavorable_nodata).setVisibility(View.GONE);
	}

	private void loadShops() {
		String url = AppConfig.getInstance(this).getShopListUrl();
		// Only the common parameters are sent, as request headers, with no shop filter.
		HashMap<String, String> params = CommonParams.buildCommonParams(this);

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
				parseShops(data);
			}

			@Override
			public void onFailure(String error) {
				Message msg = Message.obtain();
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
	 * Builds one MainQuickData per row start tag and posts the list as 1048581 at END_DOCUMENT. An
	 * XmlPullParserException posts 1048576 with the generic error text.
	 */
	private void parseShops(XmlHelperData data) {
		XmlPullParser parser = data.getParser();
		try {
			int eventType = parser.getEventType();
			ArrayList<MainQuickData> shops = new ArrayList<MainQuickData>();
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
						// without posting shops.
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
					}
					// Reached for every start tag, but a Resp tag never matches. Maps cname to
					// title, num to subtitle, clogolist to picture and imarketid to target.
					if ("row".equals(nodeName)) {
						MainQuickData data1 = new MainQuickData();
						data1.setTitle(parser.getAttributeValue(null, "cname"));
						data1.setSubTitle(parser.getAttributeValue(null, "num"));
						data1.setPicUrl(parser.getAttributeValue(null, "clogolist"));
						data1.setTarget(parser.getAttributeValue(null, "imarketid"));
						shops.add(data1);
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				case XmlPullParser.TEXT:
					break;
				}
				// An IOException from next ends the loop, and the shops read so far are sent. An
				// XmlPullParserException ends the parse with an error message.
				try {
					eventType = parser.next();
				} catch (IOException e) {
					e.printStackTrace();
					break;
				}
			}
			Message msg = Message.obtain();
			msg.obj = shops;
			msg.what = 1048581;
			handler.sendMessage(msg);
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			Message msg = Message.obtain();
			msg.what = 1048576;
			msg.obj = getResources().getString(R.string.friendly_error_toast);
			handler.sendMessage(msg);
		}
	}

	/**
	 * 验证返回码
	 */
	private int checkResponseCode(String code, String desc) {
		// Returns -1 to stop parsing and 0 to continue. A non-numeric code returns -1. Numeric
		// codes 9001 to 9007 and 9009 post what 10000 with desc, or the generic text when desc is
		// empty, and return -1. Other numbers, such as "5", return 0.
		boolean isError = false;
		if (Pattern.matches("[-][0-9]*", code) || Pattern.matches("[0-9]*", code)) {
			isError = true;
		} else {
			isError = false;
		}

		// Posted whatever the code is, alongside any message from the switch. The handler ignores
		// what 10000 apart from dismissing the dialog.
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_back:
			finish();
			break;
		case R.id.header_right:
			Intent intent = new Intent(this, MyFavourateActivity.class);
			intent.putExtra("FAVORITE_TYPE_KEY", 1);
			// The prepared intent with favorite type 1 goes to the login helper, which handles the
			// launch.
			Utility.startActivityIfLoggedIn(this, MyFavourateActivity.class, intent);
			break;
		case R.id.coupon_shop_nodata:
			loadShops();
			break;
		}
	}

}
