/*
 * Runs a search screen with a text box, two fixed grids of hot searches and tools, and a grouped
 * results list that appears after a search. Tapping search or the no-data area sends the typed
 * text, city code and coordinates as request headers. The callback parses the JSON "data" array
 * into SearchDataAll groups typed 101 (cards), 102 (offers) or 103 (articles), then posts a
 * message to uiHandler, which stops the loading animation and shows either the expanded list or
 * the no-data layout. A group's "more" action saves the keyword to history and opens
 * SearchResultActivity with the type the adapter reports.
 */
package com.ralbemex.credit;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.services.core.LatLonPoint;
import com.ralbemex.adapter.SearchAllAdapter;
import com.ralbemex.adapter.SearchResultAdapter;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.OpenCardDetailData;
import com.ralbemex.data.POIResultData;
import com.ralbemex.data.PublishInfo;
import com.ralbemex.data.SearchDataAll;
import com.ralbemex.data.ToolInfo;
import com.ralbemex.gps.GpsConfig;
import com.ralbemex.net.CommonParams;
import com.ralbemex.net.callback.ResultCallback;
import com.ralbemex.net.request.BaseRequest;
import com.ralbemex.ui.FlowLayout;
import com.ralbemex.ui.InnerGridView;
import com.ralbemex.util.AppConfig;
import com.ralbemex.util.Utility;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Serves as the click listener for the close, clear, search and no-data views, and as the touch
 * listener for the hot grid and the hot and recommend lists.
 */
public class SearchActivity extends BaseActivity implements
		View.OnClickListener, View.OnTouchListener {

	/**
	 * Visible only while the input has text, which the watcher registered in onCreate keeps in
	 * sync.
	 */
	private View inputClearButton;
	private EditText searchInput;
	/**
	 * These two swap with input focus: a focused box shows the history section and hides the hot
	 * section.
	 */
	private View historyLayout, hotLayout;
	private FlowLayout historyList, hotList;// 搜索历史 和 热门搜索列表
	private GridView hotGridView;
	private ListView historyListView, hotListView, recommendListView;
	private TextView errorText;

	private InnerGridView hotSearchGrid, hotTabGrid;
	/**
	 * noDataLayout and allSearchLayout, with resultListView, make up the three display states that
	 * uiHandler and the empty-text watcher switch between.
	 */
	private View noDataLayout;
	private View allSearchLayout;
	private ExpandableListView resultListView;
	private SearchAllAdapter resultAdapter;

	/**
	 * One list is reused for every search: onSuccess clears it, refills it and posts this same
	 * instance as msg.obj, so the adapter ends up holding this list.
	 */
	private ArrayList<SearchDataAll> searchResults;
	private AnimationDrawable loadingAnimation;
	private View loadProgressBar;

	private String keyword;// 从其他页面带入的搜索关键词

	private String logTag = "SearchActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setEnterExitAnim(R.anim.slide_in_from_bottom, R.anim.hold,
				R.anim.hold, R.anim.slide_out_to_bottom);
		setContentView(R.layout.activity_search);
		// Read before initViews but applied after it, because the EditText does not exist until
		// the views are bound.
		keyword = getIntent().getStringExtra("SEARCH_KEY_WORD");
		initViews();
		// 如果有从其他页面带入的搜索关键词，则自动填充
		if (!TextUtils.isEmpty(keyword)) {
			searchInput.setText(keyword);
			searchInput.setSelection(keyword.length());// 将光标移至文字末尾
		}
		// Registered after the prefill above, so setting the incoming keyword does not run this
		// watcher; the clear button follows only later edits.
		searchInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Any non-empty text, even spaces, shows the clear button.
				if (TextUtils.isEmpty(s.toString())) {
					inputClearButton.setVisibility(View.GONE);
				} else {
					inputClearButton.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	private void initViews() {
		findViewById(R.id.search_pop_close).setOnClickListener(this);
		findViewById(R.id.search_pop_history_clear).setOnClickListener(this);
		findViewById(R.id.search_pop_search).setOnClickListener(this);
		loadProgressBar = findViewById(R.id.load_progressbar);
		// The cast requires the image's drawable to be an AnimationDrawable, or this throws
		// ClassCastException at start-up.
		loadingAnimation = (AnimationDrawable) ((ImageView) findViewById(R.id.img_loding))
				.getDrawable();
		inputClearButton = findViewById(R.id.search_pop_input_clear);
		inputClearButton.setOnClickListener(this);// 清空搜索输入框的按键
		searchInput = (EditText) findViewById(R.id.search_pop_input);
		searchInput.clearFocus();// 避免页面刚进入的时候焦点就落到搜索输入框上
		historyLayout = findViewById(R.id.search_pop_history_main);
		hotLayout = findViewById(R.id.search_pop_hot_main);
		historyList = (FlowLayout) findViewById(R.id.search_pop_history_list);
		historyListView = (ListView) findViewById(R.id.search_history_listview);
		hotList = (FlowLayout) findViewById(R.id.search_pop_hot_list);
		hotGridView = (GridView) findViewById(R.id.search_hot_gridview);
		hotGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		hotListView = (ListView) findViewById(R.id.search_hot_listview);
		recommendListView = (ListView) findViewById(R.id.search_recommend_listview);
		errorText = (TextView) findViewById(R.id.error_text);

		// These three views use onTouch below, which consumes move events so they do not scroll on
		// their own drags.
		hotGridView.setOnTouchListener(this);
		hotListView.setOnTouchListener(this);
		recommendListView.setOnTouchListener(this);
		searchInput
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus) {
							historyLayout.setVisibility(View.VISIBLE);
							hotLayout.setVisibility(View.GONE);
						} else {
							historyLayout.setVisibility(View.GONE);
							hotLayout.setVisibility(View.VISIBLE);
						}
					}
				});
		// This watcher uses noDataLayout, allSearchLayout and resultListView, which are assigned
		// further down; it works because no text change happens before initViews returns, and the
		// prefill in onCreate comes afterwards.
		searchInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Clearing the box returns to the default view: hot and tool grids shown, results
				// and no-data hidden.
				if (s.toString().equals("")) {
					noDataLayout.setVisibility(View.GONE);
					allSearchLayout.setVisibility(View.VISIBLE);
					resultListView.setVisibility(View.GONE);
				}
			}
		});
		// Move, cancel and scroll events are consumed so the history list does not scroll itself;
		// down and up pass through, so taps still work.
		historyListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_MOVE:
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_SCROLL:
					return true;
				default:
					break;
				}
				return false;
			}
		});

		allSearchLayout = findViewById(R.id.ll_all_search);
		noDataLayout = findViewById(R.id.ll_nor_data);
		noDataLayout.setOnClickListener(this);
		hotSearchGrid = (InnerGridView) findViewById(R.id.gdv_hot_search);
		hotTabGrid = (InnerGridView) findViewById(R.id.gdv_hot_tab);

		// Hot-search entries are hard-coded here and are not fetched from the server.
		ArrayList<ToolInfo> hotSearchdata = new ArrayList<ToolInfo>();
		hotSearchdata.add(new ToolInfo("1", null, "提额", 25));
		hotSearchdata.add(new ToolInfo("", null, "查询进度", 30));
		hotSearchdata.add(new ToolInfo("1001", null, "房贷", 19));
		hotSearchdata.add(new ToolInfo("", null, "特惠快讯", 16));
		hotSearchdata.add(new ToolInfo("1006", null, "分期", 19));
		hotSearchdata.add(new ToolInfo("", null, "银行服务", 26));

		// Tool labels come from string resources, so they follow the device locale.
		ArrayList<ToolInfo> toolsData = new ArrayList<ToolInfo>();
		toolsData.add(new ToolInfo("", null, getResources().getString(
				R.string.search_banka), 7));
		toolsData.add(new ToolInfo("", null, getResources().getString(
				R.string.search_youhui), 14));
		toolsData.add(new ToolInfo("", null, getResources().getString(
				R.string.search_jisuan), 18));
		toolsData.add(new ToolInfo("", null, getResources().getString(
				R.string.search_kefu), 28));

		hotSearchGrid.setAdapter(new SearchResultAdapter(this, 1, hotSearchdata));
		hotTabGrid.setAdapter(new SearchResultAdapter(this, 2, toolsData));
		resultListView = (ExpandableListView) findViewById(R.id.search_result_all);
		resultListView.setVisibility(View.GONE);
		// The adapter is created once but attached to the list only when uiHandler receives
		// results.
		resultAdapter = new SearchAllAdapter(this, new ResultTypeListener());
		// A null indicator removes the default expand arrows from group headers.
		resultListView.setGroupIndicator(null);
		searchResults = new ArrayList<SearchDataAll>();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_pop_close:
			this.finish();
			break;
		case R.id.search_pop_input_clear:
			searchInput.setText("");
			break;
		case R.id.search_pop_history_clear:
			// Writes an empty history string and hides the history section at once.
			AppConfig.getInstance(SearchActivity.this).setSearchHistory("");
			historyLayout.setVisibility(View.GONE);
			break;
		case R.id.search_pop_search:
		// The no-data area also starts a search, so tapping it retries with the current text.
		case R.id.ll_nor_data:
			// Blank or whitespace-only input is refused, but performSearch sends the text
			// untrimmed.
			if (TextUtils.isEmpty(searchInput.getEditableText().toString()
					.trim())) {
				showToast("请输入搜索内容");
				return;
			}
			// 关闭输入法
			InputMethodManager imm = (InputMethodManager) this
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
			performSearch();
			break;
		}
	}

	/**
	 * Uses the text in the box at click time, not the text of the last search, and records it in
	 * history before the results screen opens.
	 */
	private void startResultActivity(int type) {
		String keyword = searchInput.getEditableText().toString();
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		saveSearchHistory(keyword);
		intent.setClass(this, SearchResultActivity.class);
		intent.putExtra("SEARCH_KEY_WORD", keyword);
		intent.putExtra("SEARCH_TYPE", type);
		startActivity(intent);
	}

	/**
	 * Shows the progress view and starts the animation; every uiHandler message stops both again.
	 */
	private void performSearch() {
		loadProgressBar.setVisibility(View.VISIBLE);
		resultListView.setVisibility(View.GONE);
		loadingAnimation.start();
		String url = AppConfig.getInstance(this).getTotalSearchUrl();
		// Search parameters are added to this map of common parameters and sent as request
		// headers, not in the URL.
		HashMap headers = CommonParams.buildCommonParams(SearchActivity.this);
		String feq = searchInput.getEditableText().toString();
		Utility.ignoreResult(logTag, "input=" + feq);

		LatLonPoint latLonPoint = null;
		// With a matching GPS city the live location from MainActivity is used; otherwise the
		// stored position string is split at its first comma, e.g. "116.4,39.9" gives clng 116.4
		// and clat 39.9, passed to LatLonPoint in that order.
		boolean isCityMatch = GpsConfig.getInstance(SearchActivity.this)
				.isGpsCityMatched();
		if (isCityMatch) {
			latLonPoint = new LatLonPoint(
					MainActivity.location.getLatitude(),
					MainActivity.location.getLongitude());
			if (latLonPoint == null) {
				return;
			}
		} else {
			String strPos = GpsConfig.getInstance(SearchActivity.this)
					.getPosition();
			double clng = Double.valueOf(strPos.substring(0, strPos.indexOf(",")));
			double clat = Double.valueOf(strPos.substring(strPos.indexOf(",") + 1));
			latLonPoint = new LatLonPoint(clng, clat);
		}

		headers.put("query", feq);
		headers.put("icityid", GpsConfig.getInstance(this).getCityCode());
		// Appending "" turns the doubles into their default decimal strings.
		headers.put("clat", latLonPoint.getLatitude() + "");
		headers.put("clng", latLonPoint.getLongitude() + "");
		Utility.ignoreResult(logTag, "icityid"
				+ GpsConfig.getInstance(this).getCityCode());
		new BaseRequest.Builder()
				.setUrl(url)
				.setHeaders(headers)
				.execute(new ResultCallback<JSONObject>() {

					@Override
					public void onError(Request request, Exception e) {
						Message msg = Message.obtain();
						// Request errors and onFailure post the same code, so uiHandler handles
						// both the same way.
						msg.what = 1048576;
						uiHandler.sendMessage(msg);
					}

					@Override
					public void onSuccess(JSONObject response)
							throws XmlPullParserException, IOException {
						// Cleared first so groups from an earlier search do not mix with these.
						searchResults.clear();
						try {
							JSONArray results = response.getJSONArray("data");
							for (int i = 0; i < results.length(); i++) {
								SearchDataAll data = new SearchDataAll();
								JSONObject result = (JSONObject) results.get(i);
								JSONArray contents = result.getJSONArray("contents");
								// Groups with empty contents are skipped. Groups with an empty or
								// unknown type are still added, but with no list, so hasResults
								// ignores them.
								if (contents.length() > 0) {
									String isMore = Utility.getJsonString(result, "isMore");// 是否有更多数据
									String type = Utility.getJsonString(result, "type");
									// hasMore is true only when isMore is exactly "1".
									data.setHasMore(isMore.equals("1"));
									if (!TextUtils.isEmpty(type)) {
										if ("1".equals(type)) {
											// 卡片数据
											ArrayList<OpenCardDetailData> cardData = new ArrayList<OpenCardDetailData>();
											for (int j = 0; j < contents.length(); j++) {
												OpenCardDetailData cardDataItem = new OpenCardDetailData();
												JSONObject card = (JSONObject) contents.get(j);
												List<String> parseCardTag = new ArrayList<String>();
												cardDataItem.setCcardimg(Utility.getJsonString(card, "ccardimg"));
												cardDataItem.setCcardname(Utility.getJsonString(card, "ccardname"));
												cardDataItem.setTitle(Utility.getJsonString(card, "ccardgain"));
												// The apply count is parsed only when
												// Utility.isAllDigits accepts the string, e.g.
												// "1200" gives 1200, and anything it rejects becomes
												// 0.
												if (Utility.isAllDigits(Utility.getJsonString(card, "iapplicationnum"))) {
													cardDataItem.setApplyNum(Long.parseLong(Utility.getJsonString(card, "iapplicationnum")));
												} else {
													cardDataItem.setApplyNum(0L);
												}
												cardDataItem.setIcardid(Utility.getJsonString(card, "icardid"));
												cardDataItem.setOpencardUrl(Utility.getJsonString(card, "cardaddr"));
												String cardTag = Utility.getJsonString(card, "ctag");
												if (!TextUtils.isEmpty(cardTag)) {
													// Full-width and enumeration commas are turned into
													// ASCII commas before splitting, so "A，B、C" yields
													// the tags A, B and C.
													cardTag = cardTag.replaceAll("，", ",");
													cardTag = cardTag.replaceAll("、", ",");
													String[] temp = cardTag.split(",");
													if (temp != null && temp.length > 0) {
														parseCardTag.addAll(Arrays.asList(temp));
													}
												}
												String cardPriv = Utility.getJsonString(card, "cprivilege");
												if (!TextUtils.isEmpty(cardPriv) && !"".equals(cardPriv)) {
													// The pipe is escaped because split takes a regex;
													// "a|b" yields two privileges, a and b.
													String[] temp1 = cardPriv.split("\\|");
													if (temp1.length > 0)
														cardDataItem.setCardPrivilegeList(Arrays.asList(temp1));
												}
												cardDataItem.setCardLevel(Utility.getJsonString(card, "ccardlevelname"));
												cardDataItem.setCardCurrency(Utility.getJsonString(card, "ccurrency"));
												cardDataItem.setCardAnnualFee(Utility.getJsonString(card, "cyearfee"));
												cardDataItem.setBankId(Utility.getJsonString(card, "ibankid"));
												cardDataItem.setIsNormal(Utility.getJsonString(card, "isnormal"));
												// The card is hot only when ilable is exactly "1".
												cardDataItem.setIsHot("1".equals(Utility.getJsonString(card, "ilable")));
												cardDataItem.setCardTagList(parseCardTag);
												cardData.add(cardDataItem);
											}
											// Server types 1, 2 and 3 map to 101, 102 and 103, the
											// codes that hasResults checks.
											data.setType(101);
											data.setmCardDataList(cardData);
										} else if ("2".equals(type)) {
											// 优惠数据
											ArrayList<POIResultData> locationData = new ArrayList<POIResultData>();
											for (int j = 0; j < contents.length(); j++) {
												POIResultData yhData = new POIResultData();
												JSONObject business = (JSONObject) contents.get(j);
												yhData.setId(Utility.getJsonString(business, "ibussinessid"));
												// A value that does not parse leaves the remaining
												// coordinates unset while the item is still added;
												// if clng parses but clat does not, only longitude
												// is set.
												try {
													yhData.setLongitude(Double.valueOf(Utility.getJsonString(business, "clng")));
													yhData.setLatitude(Double.valueOf(Utility.getJsonString(business, "clat")));
												} catch (NumberFormatException e) {
													e.printStackTrace();
												}
												yhData.setName(Utility.getJsonString(business, "cstorename"));
												yhData.setAddress(Utility.getJsonString(business, "caddress"));
												yhData.setDistance(Utility.getJsonString(business, "distance"));
												yhData.setTitle(Utility.getJsonString(business, "saleContent"));
												yhData.setLogo(Utility.getJsonString(business, "clogo"));
												yhData.setBankList(Utility.getJsonString(business, "saleTitle"));
												yhData.setStoreId(Utility.getJsonString(business, "istoreid"));
												yhData.setSaleType(Utility.getJsonString(business, "saleType"));
												yhData.setSaleLevel(Utility.getJsonString(business, "saleLevel"));
												yhData.setBusinessName(Utility.getJsonString(business, "cname"));
												locationData.add(yhData);
											}
											data.setType(102);
											data.setmYouHuiDataList(locationData);
										} else if ("3".equals(type)) {
											// 文章数据
											ArrayList<PublishInfo> articleData = new ArrayList<PublishInfo>();
											for (int j = 0; j < contents.length(); j++) {
												PublishInfo article = new PublishInfo();
												JSONObject art = (JSONObject) contents.get(j);
												article.setId(Utility.getJsonString(art, "contactid"));
												article.setTitle(Utility.getJsonString(art, "title"));
												article.setContent(Utility.getJsonString(art, "content"));
												article.setPicUrl(Utility.getJsonString(art, "picurl"));
												article.setDestUrl(Utility.getJsonString(art, "accessurl"));
												articleData.add(article);
											}
											data.setType(103);
											data.setmArticleDataList(articleData);
										}
									}
									searchResults.add(data);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Either the no-data code is posted or the results code with the shared
						// list; a list holding only typeless groups counts as empty.
						if (searchResults.size() == 0 || !hasResults(searchResults)) {
							Message msg = Message.obtain();
							msg.what = 1048580;
							uiHandler.sendMessage(msg);
						} else {
							Message msg = Message.obtain();
							msg.what = 1048581;
							msg.obj = searchResults;
							uiHandler.sendMessage(msg);
						}
					}

					@Override
					public void onFailure(String message) {
						Message msg = Message.obtain();
						msg.what = 1048576;
						msg.obj = message;
						uiHandler.sendMessage(msg);
					}
				});
	}

	// 判断搜索到的值是否有结果
	private boolean hasResults(ArrayList<SearchDataAll> results) {
		// ORs over all groups without stopping early. For example, a card group with 0 cards and
		// an article group with 2 articles gives true. Groups of other types never count.
		boolean find = false;
		for (int i = 0; i < results.size(); i++) {
			SearchDataAll data = results.get(i);
			int type = data.getType();
			if (101 == type) {
				List<OpenCardDetailData> cardData = data.getmCardDataList();
				find = find | (cardData != null && cardData.size() > 0);
			} else if (102 == type) {
				ArrayList<POIResultData> yhData = data.getmYouHuiDataList();
				find = find | (yhData != null && yhData.size() > 0);
			} else if (103 == type) {
				List<PublishInfo> articleData = data.getmArticleDataList();
				find = find | (articleData != null && articleData.size() > 0);
			}
		}
		return find;
	}

	/**
	 * History is one string of entries, each ending in "|". For "a|b|c|" and keyword "b", the
	 * match on "|b|" is removed to give "a|c|" before appendSearchHistory is called with "b". The
	 * leading "|" keeps "ab" from matching "b".
	 */
	private void saveSearchHistory(String keyword) {
		String str = AppConfig.getInstance(this).getAtlUserSearchHistory();
		String append = keyword + "|";
		if (!TextUtils.isEmpty(str) && ("|" + str).contains("|" + append)) {
			Log.d(logTag, "str.indexOf(appendString)=" + str.indexOf(append));
			Log.d(logTag, "appendString.length()=" + append.length());
			Log.d(logTag, "str.length()=" + str.length());
			// History is one string of entries, each followed by "|", and whole entries are
			// matched. If the keyword is already the last entry, nothing is written.
			if (("|" + str).endsWith("|" + append)) {
				// 搜索历史以当前关键词结尾，不做处理
				return;
			}
			String value = ("|" + str).replace("|" + append, "|").substring(1);
			AppConfig.getInstance(this).setSearchHistory(value);
		}
		AppConfig.getInstance(this).appendSearchHistory(keyword);
	}
	
	/**
	 * Only ACTION_MOVE is consumed, so taps on the grid and lists still reach their item handlers.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean flag;
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			flag = true;
			break;
		default:
			flag = false;
			break;
		}
		return flag;
	}

	/**
	 * Bridges the adapter's "more" click to startResultActivity; groupPosition is not used.
	 */
	class ResultTypeListener implements SearchAllAdapter.MoreClickListener {

		@Override
		public void onMoreClick(int groupPosition, int dataType) {
			startResultActivity(dataType);
		}
	}

	/**
	 * Created with the default Looper of the constructing thread, the UI thread for an activity,
	 * so the network callbacks change views only through messages.
	 */
	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			loadingAnimation.stop();
			loadProgressBar.setVisibility(View.GONE);
			switch (msg.what) {
			case 1048576:
				resultListView.setVisibility(View.GONE);
				allSearchLayout.setVisibility(View.VISIBLE);
				noDataLayout.setVisibility(View.VISIBLE);
				// The error view uses the no-data text when online; offline it shows the
				// network-error text and a toast.
				if (Utility.isNetworkAvailable(SearchActivity.this)) {
					errorText.setText(getResources().getString(
							R.string.no_data));
				} else {
					errorText.setText(getResources().getString(
							R.string.net_error));
					Toast.makeText(
							SearchActivity.this,
							getResources()
									.getString(R.string.net_error),
							Toast.LENGTH_SHORT).show();
				}
				break;
			case 1048580:
				String noData = "未搜索到相关内容";
				errorText.setText(noData);
				resultListView.setVisibility(View.GONE);
				allSearchLayout.setVisibility(View.VISIBLE);
				noDataLayout.setVisibility(View.VISIBLE);
				break;
			case 1048581:
				ArrayList<SearchDataAll> results = (ArrayList<SearchDataAll>) msg.obj;
				if (results != null) {
					resultListView.setVisibility(View.VISIBLE);
					allSearchLayout.setVisibility(View.GONE);
					// The adapter gets the list and the current box text, and is reattached on
					// every result so the list rebuilds; each group is then expanded so results
					// show without taps.
					resultAdapter.setDataList(results);
					resultAdapter.setKeyword(searchInput.getEditableText()
							.toString());
					resultListView.setAdapter(resultAdapter);
					noDataLayout.setVisibility(View.GONE);
					int size = resultAdapter.getGroupCount();
					for (int i = 0; i < size; i++) {
						resultListView.expandGroup(i);
					}
				}
			}
		}
	};
}
