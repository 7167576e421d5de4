/*
 * Shows a paged list of offer items fetched ten per page, each opening WebActivity with title,
 * link and share data. bankId selects which banks are queried. An intent that carries one locks
 * the screen to that bank; otherwise the followed banks stored in AppConfig, separated by "#",
 * populate a selector whose choice sets bankId. refreshData runs on create, on a new intent and on
 * the Integer event 190. A refresh resets currentPage and calls loadFavorableInfo, whose callbacks
 * feed showFavorableList and onLoadFinished. Scrolling to the end at rest loads the next page
 * while currentPage is below totalPages.
 */
package com.ralbemex.credit;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.ralbemex.adapter.BaseItemAdapter;
import com.ralbemex.adapter.CommonViewHolder;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.FavorableInfoData;
import com.ralbemex.data.FilterItemData;
import com.ralbemex.data.RalbemexMap;
import com.ralbemex.net.CommonParams;
import com.ralbemex.net.callback.ResultCallback;
import com.ralbemex.net.request.BaseRequest;
import com.ralbemex.util.AppConfig;
import com.ralbemex.util.Utility;
import com.ralbemex.ui.FilterListSelectorView;
import com.ralbemex.ui.FocusBankLogoView;
import com.ralbemex.ui.XListView;
import com.squareup.okhttp.Request;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

public class FavorableInfoListActivity extends BaseActivity implements View.OnClickListener,
		XListView.XListViewListener {
	private XListView favorableList;
	/**
	 * True from the start of a request until onLoadFinished, so the scroll listener cannot start a
	 * second page load meanwhile.
	 */
	private boolean loading = false;
	private View netErrorView, noDataView,headerLine;
	private View hasFocusView, noFocusView;
	private TextView noDataHint,rightHeaderText;
	/**
	 * totalPages comes from the response's "tp"; currentPage counts pages shown and is reset to 0
	 * by onRefresh.
	 */
	private int totalPages = 0, currentPage = 0;
	private BaseItemAdapter favorableAdapter;
	private int totalItemCount, lastVisibleIndex;
	private View loadMoreFooter;
	private List<FilterItemData> filterItems = new ArrayList<>();
	private FilterListSelectorView bankFilterSelector;
	private String bankId = "";
	/**
	 * True when the screen is locked to one bank given by the intent; the selector is then not
	 * clickable.
	 */
	private boolean hasBankFilter = false;
	private View focusHeader;
	private FocusBankLogoView focusBankLogos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_favorable_info_list);
		getWindow().setBackgroundDrawable(null);
		EventBus.getDefault().register(this);
		bankId = getIntent().getStringExtra("bankId");
		hasBankFilter = !TextUtils.isEmpty(bankId);
		initViews();
		refreshData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Without extras the previous bankId is kept.
		Bundle bundle = intent.getExtras();
		if(bundle !=null){
			bankId = bundle.getString("bankId");
		}
		hasBankFilter = !TextUtils.isEmpty(bankId);
		updateBankFilterTitle();
		refreshData();
	}

	private void initViews() {
		focusHeader = LayoutInflater.from(this).inflate(R.layout.focus_bank_header,null);
		noFocusView = focusHeader.findViewById(R.id.no_focus);
		hasFocusView = focusHeader.findViewById(R.id.has_focus);
		rightHeaderText = (TextView)findViewById(R.id.header_right);
		headerLine = findViewById(R.id.header_line);
		noFocusView.setOnClickListener(this);
		hasFocusView.setOnClickListener(this);
		rightHeaderText.setOnClickListener(this);
		findViewById(R.id.header_back).setOnClickListener(this);
		noDataView = findViewById(R.id.nodata);
		noDataHint = (TextView) noDataView.findViewById(R.id.nodata_hint);
		noDataHint.setText("没有查询到特惠信息");
		netErrorView = findViewById(R.id.neterror);
		bankFilterSelector = (FilterListSelectorView)findViewById(R.id.select_bank_btn);
		focusBankLogos = (FocusBankLogoView)focusHeader.findViewById(R.id.focus_banks);
		bankFilterSelector.setAboveView(headerLine);
		bankFilterSelector.setOnFilterListener(new FilterListSelectorView.OnFilterListener() {
			@Override
			public void onFilterSelected(String value) {
				// The chosen key is "" for all banks, a comma-joined list for my banks, or one id,
				// and becomes the ibankids value of the next request.
				bankId = value;
				favorableList.startRefresh();
			}
		});
		updateBankFilterTitle();

		favorableList = (XListView) findViewById(R.id.favorable_info_list);
		favorableList.setAdapter(null);
		favorableList.setXListViewListener(this);
		noDataView.setOnClickListener(this);
		netErrorView.setOnClickListener(this);
		favorableList.setAdapter(favorableAdapter = new BaseItemAdapter<FavorableInfoData>(this, WebActivity.class, R.layout.favorable_infolist_item) {

			@Override
			protected void bindView(CommonViewHolder viewHolder, FavorableInfoData item) {
				viewHolder.setImageUrl(R.id.article_img, item.getCpicurl(), R.drawable.loading_defaul_rect_big);
			}

			@Override
			public void fillIntent(Intent intent, FavorableInfoData item, int position) {
				intent.putExtra("WEBPAGE_TITLE", item.getCtitle());
				intent.putExtra("WEBPAGE_URL", item.getCurl());
				intent.putExtra("SHARE_LOG_URL", item.getCpicurl());
				intent.putExtra("SHARE_CONTENT", item.getCcontent());
				intent.putExtra(Utility.SHARE_TYPE_KEY, Utility.SHARE_TYPE_THIRD);
			}
		});
		favorableList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView absListView, int scrollState) {
				// load the next page once scrolling stops at the end of the list
				if (!favorableAdapter.isEmpty() && totalItemCount == lastVisibleIndex && scrollState == SCROLL_STATE_IDLE
						&& !loading && currentPage < totalPages) {
					loadFavorableInfo();
					loadMoreFooter.setVisibility(View.VISIBLE);
				}
			}
			@Override
			public void onScroll(AbsListView absListView, int first, int count, int total) {
				// first + count equals total when the last row, footer included, is on screen:
				// first 15, count 5, total 20 passes the idle check above.
				lastVisibleIndex = first + count;
				totalItemCount = total;
			}
		});
		// The footer is added hidden and is shown only while a next page is loading.
		loadMoreFooter = LayoutInflater.from(this).inflate(R.layout.loadmore_list_footer, null);
		favorableList.addFooterView(loadMoreFooter);
		loadMoreFooter.setVisibility(View.GONE);
		favorableList.addHeaderView(focusHeader);
	}

	/**
	 * Acts only when locked to a bank: the title becomes that bank's full name plus a suffix, and
	 * the selector loses its click and its drawables.
	 */
	private void updateBankFilterTitle() {
		if (hasBankFilter) {
			bankFilterSelector.setText(RalbemexMap.getFullBankNameById(bankId) + "特惠快讯");
			bankFilterSelector.setClickable(false);
			bankFilterSelector.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
		}
	}

	private void loadFavorableInfo() {
		HashMap<String, String> params = CommonParams.buildCommonParams(this);
		// Page numbers sent are one-based: currentPage 0 requests "1", currentPage 1 requests "2".
		params.put("pn", "" + (currentPage + 1));
		params.put("ps", "10");
		// bankId may be empty, a single id, or a comma-joined list from the my-banks entry.
		params.put("ibankids", bankId);
		loading = true;
		String url = AppConfig.getInstance(this).getSpecialPreferentialUrl();

		// The parameters go out as request headers, and every callback below ends in
		// onLoadFinished, which clears loading.
		new BaseRequest.Builder()
				.setUrl(url)
				.setHeaders(params)
				.execute(new ResultCallback<JSONObject>() {

					@Override
					public void onError(Request request, Exception e) {
						onLoadFinished(false);
					}

					@Override
					public void onSuccess(JSONObject response) throws XmlPullParserException, IOException {

						JSONObject dataObj = null;
						try {
							dataObj = response.getJSONObject("data");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// A response without a "data" object counts as failure.
						if (dataObj != null) {
							// This local list shadows the field of the same name. A parse error
							// leaves it null, so showFavorableList adds nothing, yet the load
							// still counts as successful and the view depends on what the adapter
							// already holds.
							List<FavorableInfoData> favorableList = null;
							try {
								totalPages = dataObj.getInt("tp");
								String rowValues = dataObj.getString("row");
								favorableList = JSON.parseArray(
										rowValues, FavorableInfoData.class);

							} catch (JSONException e) {
								e.printStackTrace();
							}
							showFavorableList(favorableList);
							onLoadFinished(true);
						} else {
							onLoadFinished(false);
						}
					}

					@Override
					public void onFailure(String errorEvent) {
						onLoadFinished(false);
					}
				});
	}

	/**
	 * currentPage advances only when a list arrived. The first page after a refresh (0 to 1)
	 * replaces the adapter's items; later pages append.
	 */
	private void showFavorableList(List<FavorableInfoData> favorableList) {
		if (favorableList != null) {
			currentPage++;
			if (currentPage <= 1) {
				favorableAdapter.replaceItems(favorableList);
			} else {
				favorableAdapter.addItems(favorableList);
			}
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.header_back:
			finish();
			break;
		case R.id.header_right:
		// All three open MyCreditActivity, after dismissing the selector's popup.
		case R.id.no_focus:
		case R.id.has_focus:
			bankFilterSelector.dismiss();
			intent.setClass(this, MyCreditActivity.class);
			startActivity(intent);
			break;
		// Tapping the empty or error view asks the list to refresh.
		case R.id.nodata:
		case R.id.neterror:
			favorableList.startRefresh();
			break;
		}
	}

	/**
	 * Only the value 190 acts: it drops the bank lock and rebuilds the header and selector from
	 * the followed banks.
	 */
	public void onEventMainThread(Integer data) {
		if (190 == data) {
			hasBankFilter = false;
			refreshData();
		}
	}

	private void refreshData() {
		String bankIds = AppConfig.getInstance(this).getAtlUserBank();
		if (TextUtils.isEmpty(bankIds)) {
			noFocusView.setVisibility(View.VISIBLE);
			hasFocusView.setVisibility(View.GONE);
		} else {
			noFocusView.setVisibility(View.GONE);
			hasFocusView.setVisibility(View.VISIBLE);
			// For example "3#7" gives the ids "3" and "7" for the logo row.
			List<String> bankIdList = Arrays.asList(bankIds.split("#"));
			focusBankLogos.setBankNames(bankIdList);
		}

		// A locked screen refreshes the list at once; otherwise only the selector is rebuilt and
		// no request is started directly here.
		if (hasBankFilter) {
			favorableList.startRefresh();
		} else {
			setupBankFilter(bankIds);
		}
	}

	/**
	 * Rebuilds the selector items from scratch. With no followed banks it shows a fixed all-banks
	 * label with key "". Otherwise the items are all banks (key ""), then my banks (the ids joined
	 * by commas, so "3#7" becomes "3,7"), then one item per id titled with its full bank name, and
	 * my banks is preselected.
	 */
	private void setupBankFilter(String bankIds) {
		filterItems.clear();
		if (TextUtils.isEmpty(bankIds)) {
			bankFilterSelector.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
			bankFilterSelector.setText("全部银行");
			bankFilterSelector.setTextColor(getResources().getColor(R.color.white));
			bankFilterSelector.setClickable(false);
			bankFilterSelector.setDefaultKey("");
		} else {
			bankFilterSelector.setClickable(true);
			FilterItemData itemAll = new FilterItemData();
			itemAll.setKey("");
			itemAll.setTitle("全部银行");
			FilterItemData myBank = new FilterItemData();
			myBank.setKey(bankIds.replaceAll("#", ","));
			myBank.setTitle("我的银行");
			filterItems.add(itemAll);
			filterItems.add(myBank);
			String[] bankIdArray = bankIds.split("#");
			// A string made only of separators, such as "#", splits to an empty array and returns
			// before the item list is handed to the selector.
			if (bankIdArray.length < 1) {
				return;
			}
			for (String idStr : bankIdArray) {
				FilterItemData item = new FilterItemData();
				item.setKey(idStr);
				item.setTitle(RalbemexMap.getFullBankNameById(idStr));
				filterItems.add(item);
			}
			bankFilterSelector.setDefaultValue("我的银行");
		}
		bankFilterSelector.setFilterDataList(filterItems);
	}

	@Override
	public void onRefresh() {
		// Starting again from page zero makes the next result replace rather than append.
		currentPage = 0;
		favorableList.setVisibility(View.VISIBLE);
		noDataView.setVisibility(View.GONE);
		netErrorView.setVisibility(View.GONE);
		loadFavorableInfo();
	}

	@Override
	public void onLoadMore() {

	}

	/**
	 * The list stays visible only after a success with at least one item. Otherwise a network
	 * check shows the error view when offline and the empty view when online, so a successful but
	 * empty first page shows the empty view.
	 */
	private void onLoadFinished(boolean loadSuccess) {
		loading = false;
		favorableList.stopRefresh();
		loadMoreFooter.setVisibility(View.GONE);
		if (loadSuccess && favorableAdapter != null && favorableAdapter.getCount() > 0) {
			favorableList.setVisibility(View.VISIBLE);
			noDataView.setVisibility(View.GONE);
			netErrorView.setVisibility(View.GONE);
		} else {
			favorableList.setVisibility(View.GONE);
			if (Utility.isNetworkAvailable(this)) {
				netErrorView.setVisibility(View.GONE);
				noDataView.setVisibility(View.VISIBLE);
			} else {
				netErrorView.setVisibility(View.VISIBLE);
				noDataView.setVisibility(View.GONE);
			}
		}
	}
}
