/*
 * Lists banks for temporary credit limit increases in two lists and shows a promotion banner.
 * onCreate inflates a header holding an inner list, sets up the main list, and then onRefresh
 * calls loadData. loadData makes two requests with common headers. The first sets articleUrl and
 * fills the header list from myBankList, adding the header only when that list is non-empty, and
 * fills the main list from otherBankList. The second loads a banner from the first promotion item.
 * updateView then picks the list, the empty view or the network error view, and tapping either of
 * those views reloads.
 */
package com.ralbemex.credit;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.ralbemex.adapter.BaseItemAdapter;
import com.ralbemex.adapter.CommonViewHolder;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.RalbemexMap;
import com.ralbemex.data.IncreaseLimitData;
import com.ralbemex.data.MainQuickNewData;
import com.ralbemex.net.CommonParams;
import com.ralbemex.net.callback.ResultCallback;
import com.ralbemex.net.request.BaseRequest;
import com.ralbemex.util.AppConfig;
import com.ralbemex.util.Utility;
import com.ralbemex.ui.InnerListView;
import com.ralbemex.ui.XListView;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

public class IncreaseLimitBankListActivity extends BaseActivity implements
		View.OnClickListener, XListView.XListViewListener {

	private ListView listView;
	private View emptyView;
	private TextView emptyHint;
	private View netErrorView;
	/**
	 * Inflated once and added to listView only when myBankList has items; it is removed before
	 * each reload so it is never added twice.
	 */
	private View headerView;
	private ImageView bannerImage;
	private InnerListView bankList;

	private BaseItemAdapter myBankAdapter;
	/**
	 * Fills the inner list in the header, and receives the myBankList array.
	 */
	private BaseItemAdapter otherBankAdapter;

	/**
	 * Set by the first response; the notice button opens it only when it is non-empty.
	 */
	private String articleUrl;
	private ProgressDialog loadingDialog4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_increase_limit_list);
		getWindow().setBackgroundDrawable(null);
		// The header must exist before onRefresh removes it, and onRefresh needs the views set up
		// in initViews.
		initHeaderList();
		initViews();
		onRefresh();
	}

	private void initHeaderList() {
		headerView = LayoutInflater.from(this).inflate(
				R.layout.increase_limit_list_header, null);
		bankList = (InnerListView) headerView.findViewById(R.id.mybank_list);
		// Each row shows the bank name and logo; fillIntent adds the row's bankId to the Intent
		// that opens the detail screen.
		otherBankAdapter = new BaseItemAdapter<IncreaseLimitData>(this,
				IncreaseLimitDetailActivity.class,
				R.layout.increase_limit_list_item) {

			@Override
			protected void bindView(CommonViewHolder holder,
					IncreaseLimitData data) {
				holder.setText2(R.id.bank_info_name, data.getBankName());
				holder.setImageRes(R.id.bank_logo,
						RalbemexMap.getBankLogoById(data.getBankId()));
			}

			@Override
			public void fillIntent(Intent it, IncreaseLimitData data, int position) {
				it.putExtra("bankId", data.getBankId());
			}
		};
		bankList.setAdapter(otherBankAdapter);
	}

	private void initViews() {
		((TextView) findViewById(R.id.header_title)).setText("临时提额");
		findViewById(R.id.header_back).setOnClickListener(this);
		TextView headerRight = (TextView) findViewById(R.id.header_right);
		headerRight.setVisibility(View.VISIBLE);
		headerRight.setTextSize(10);
		headerRight.setText("使用须知");
		headerRight.setOnClickListener(this);
		// Places the notice icon above the "使用须知" text.
		headerRight
				.setCompoundDrawablesWithIntrinsicBounds(null, getResources()
						.getDrawable(R.drawable.ic_notice), null, null);
		headerRight.setOnClickListener(this);

		emptyView = findViewById(R.id.nodata);
		emptyHint = (TextView) emptyView.findViewById(R.id.nodata_hint);
		emptyHint.setText("没有查询到信息");
		netErrorView = findViewById(R.id.neterror);
		bannerImage = (ImageView) findViewById(R.id.banner);
		listView = (ListView) findViewById(R.id.template_list);
		emptyView.setOnClickListener(this);
		netErrorView.setOnClickListener(this);

		// Fills the main list, and receives the otherBankList array.
		myBankAdapter = new BaseItemAdapter<IncreaseLimitData>(this,
				IncreaseLimitDetailActivity.class,
				R.layout.increase_limit_list_item) {
			@Override
			protected void bindView(CommonViewHolder holder,
					IncreaseLimitData data) {
				holder.setText2(R.id.bank_info_name, data.getBankName());
				holder.setImageRes(R.id.bank_logo,
						RalbemexMap.getBankLogoById(data.getBankId()));
			}

			@Override
			public void fillIntent(Intent it, IncreaseLimitData data, int position) {
				it.putExtra("bankId", data.getBankId());
			}
		};
		listView.setAdapter(myBankAdapter);
	}

	/**
	 * Each call creates a new loading dialog, which only updateView dismisses; the two requests
	 * are independent, and only the first one calls updateView.
	 */
	private void loadData() {
		loadingDialog4 = Utility.createDefaultLoadingDialog(this);
		HashMap<String, String> headers = CommonParams.buildCommonParams(this);
		String tempLimitUrl = AppConfig.getInstance(this).getBankTempQuotaUrl();
		new BaseRequest.Builder().setUrl(tempLimitUrl).setHeaders(headers)
				.execute(new ResultCallback<JSONObject>() {
					@Override
					public void onError(Request request, Exception e) {
						updateView(false);
					}

					@Override
					public void onSuccess(JSONObject json)
							throws XmlPullParserException, IOException {
						try {
							// The "data" field is parsed again with fastjson to read articleUrl
							// and the two bank arrays.
							com.alibaba.fastjson.JSONObject ja = JSON.parseObject(json
									.getString("data"));
							articleUrl = ja.getString("articleUrl");
							List<IncreaseLimitData> lList = JSON.parseArray(ja
									.getString("myBankList"),
									IncreaseLimitData.class);
							List<IncreaseLimitData> oList = JSON.parseArray(ja
									.getString("otherBankList"),
									IncreaseLimitData.class);
							if (Utility.isNonEmpty(lList)) {
								listView.addHeaderView(headerView);
								otherBankAdapter.replaceItems(lList);
							}
							showOtherBanks(oList);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						updateView(true);
					}

					@Override
					public void onFailure(String msg) {
						updateView(false);
					}
				});
		// The banner request ignores errors and failures; the banner stays hidden unless data has
		// at least one item.
		String lineUrl = AppConfig.getInstance(this).getLinesPromotionUrl();
		new BaseRequest.Builder().setUrl(lineUrl).setHeaders(headers)
				.execute(new ResultCallback<JSONObject>() {
					@Override
					public void onError(Request request, Exception e) {

					}

					@Override
					public void onSuccess(JSONObject json)
							throws XmlPullParserException, IOException {
						List<MainQuickNewData> data = JSON.parseArray(
								Utility.getJsonString(json, "data"),
								MainQuickNewData.class);
						if (Utility.isNonEmpty(data)) {
							// Only the first promotion is shown, and a tap opens it by its type,
							// action type and two parameters.
							final MainQuickNewData quickData = data.get(0);
							bannerImage.setVisibility(View.VISIBLE);
							Utility.displayImage2(bannerImage, quickData
									.getPicUrl(), R.drawable.loading_defaul_rect_big,
									null);
							bannerImage.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Utility.openPageByType(
											IncreaseLimitBankListActivity.this,
											quickData.getType(), quickData.getActionType(), quickData
											.getTitle(),
											quickData.getParam01(), quickData.getParam02());
								}
							});
						}
					}

					@Override
					public void onFailure(String msg) {

					}
				});
	}

	/**
	 * A null list keeps the items the main adapter already had.
	 */
	private void showOtherBanks(List<IncreaseLimitData> oList) {
		if (oList != null) {
			myBankAdapter.replaceItems(oList);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_back:
			finish();
			break;
		case R.id.header_right:
			// Does nothing until the first request has supplied an article URL.
			if (!TextUtils.isEmpty(articleUrl)) {
				Intent it = new Intent();
				it.putExtra("WEBPAGE_URL", articleUrl);
				it.putExtra("WEBPAGE_TITLE", "临时提额使用须知");
				it.setClass(this, WebActivity.class);
				startActivity(it);
			}
			break;
		// Retries from the empty or error view after removing the header, which the next response
		// may add back.
		case R.id.nodata:
		case R.id.neterror:
			listView.removeHeaderView(headerView);
			loadData();
		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
		listView.setVisibility(View.VISIBLE);
		emptyView.setVisibility(View.GONE);
		netErrorView.setVisibility(View.GONE);
		listView.removeHeaderView(headerView);
		loadData();
	}

	/**
	 * Left empty: loadData always fetches the whole list.
	 */
	@Override
	public void onLoadMore() {

	}

	/**
	 * The list shows only on success with at least one item in the main adapter; otherwise
	 * connectivity chooses the view, with the empty view when online and the error view when
	 * offline. For example, success with an empty otherBankList still shows the empty view.
	 */
	private void updateView(boolean success) {
		if (loadingDialog4 != null)
			loadingDialog4.dismiss();
		if (success && myBankAdapter != null && myBankAdapter.getCount() > 0) {
			listView.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
			netErrorView.setVisibility(View.GONE);
		} else {
			listView.setVisibility(View.GONE);
			if (Utility.isNetworkAvailable(this)) {
				netErrorView.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
			} else {
				netErrorView.setVisibility(View.VISIBLE);
				emptyView.setVisibility(View.GONE);
			}
		}

	}

}
