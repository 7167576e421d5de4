/*
 * Shows a paged list of recommended credit cards, filtered by an optional bank and by answers
 * stored earlier in AppConfig. Startup loads filter options for the current city. Their handler
 * message builds the bank filter, starts a list refresh and attaches or requests the
 * exclusive-card supplement list. Each page request posts its result to the single Handler, which
 * clears the loading flag and either resets or appends adapter rows. Paging is driven by
 * currentPage, totalPages, loading and refreshing, which the scroll listener, onRefresh and the
 * network callbacks all read or change.
 */
package com.ralbemex.credit;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVAnalytics;
import com.ralbemex.adapter.ExclusiveCardAdapter;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.ApplyCardStrengthRatingData;
import com.ralbemex.data.ApplyOcStepTwoData;
import com.ralbemex.data.FilterItemData;
import com.ralbemex.data.RalbemexMap;
import com.ralbemex.data.MainQuickData;
import com.ralbemex.data.OpenCardDetailData;
import com.ralbemex.filter.FilterViewSingle;
import com.ralbemex.filter.FilterViewSingleOpenCard;
import com.ralbemex.gps.GpsConfig;
import com.ralbemex.net.ApplyCardRequestThread;
import com.ralbemex.net.BankListRequest;
import com.ralbemex.net.CommonParams;
import com.ralbemex.net.callback.ResultCallback;
import com.ralbemex.net.request.BaseRequest;
import com.ralbemex.ui.ProductListDialog;
import com.ralbemex.ui.XListView;
import com.ralbemex.util.AppConfig;
import com.ralbemex.util.Utility;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Activity for list of cards
 */
public class OtherCardActivity extends BaseActivity implements View.OnClickListener, com.ralbemex.ui.XListView.XListViewListener {
	/**
	 * Intent extra key read in onCreate to find out which screen opened this one.
	 */
	public static String pageKey = "page";
	/**
	 * When the pageKey extra equals this value, the back button calls finishAllButMain instead of
	 * just finishing.
	 */
	public static int homePageFlag = 1000;
	private View headerLine;
	private XListView listView;
	private ExclusiveCardAdapter adapter;
	/**
	 * Item count and last visible position saved by onScroll, so onScrollStateChanged can tell
	 * when the bottom of the list has been reached.
	 */
	private int totalItemCount;
	private View noDataView,netErrorView;
	private TextView noDataHint;
	private View loadMoreFooter;
	private int lastVisibleItem;
	private List<OpenCardDetailData> cardList;
	/**
	 * loading blocks a second page request while one is in flight and is cleared by every handler
	 * message; refreshing makes the next loaded page replace the adapter rows instead of adding to
	 * them.
	 */
	private boolean loading = false, refreshing = false;
	/**
	 * currentPage counts pages already received, so the next request asks for currentPage + 1;
	 * totalPages comes from the server's "tp" field.
	 */
	private int totalPages = 0, currentPage = 0;
	/**
	 * An empty bankId means no bank filter. Values read from intent extras may be null when the
	 * extra is absent.
	 */
	private String bankId = "", themeId = "";
	private RelativeLayout maskLayout;
	private PopupWindow popupWindow;
	private TextView selectBankButton;
	private FilterViewSingleOpenCard filterView;
	List<MainQuickData> bankList = new ArrayList<MainQuickData>();
	List<MainQuickData> themeList = new ArrayList<MainQuickData>();
	List<MainQuickData> levelList = new ArrayList<MainQuickData>();
	/**
	 * Position in bankList of the selected bank, or -1 when none matches bankId.
	 */
	int selectedBankIndex = -1;
	private View guideView;
	private TextView guideTitle;
	private MainQuickData guideData;
	private BankListRequest filterOptionsTask;
	private ProgressDialog progressDialog;
	private ProductListDialog tipsPopup;
	/**
	 * Value of the pageKey extra, compared with homePageFlag when the back button is pressed.
	 */
	private int pageNum;
	/**
	 * Bank id or ids from the intent, joined onto the stored exclusion list on every page request.
	 */
	private String exBankId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_opencard_list);
		AVAnalytics.onEvent(this, "进入卡片选择页面");
		
		
		cardList = new ArrayList<OpenCardDetailData>();
		// The extras must be read before loadFilterOptions, because the filter and the card
		// request both use bankId.
		bankId = getIntent().getStringExtra("bankId");
		themeId = getIntent().getStringExtra("themeId");
		exBankId = getIntent().getStringExtra("exbankid_key");
		
		
		
		initViews();
		loadFilterOptions();
		pageNum=getIntent().getIntExtra(pageKey, 0);
		Log.i("pageNum==", pageNum+"");
	}
	
	/**
	 * Asks for the exclusive-card data with an empty parameter map. The result is expected back on
	 * the handler, where message 1048582 reloads the stored supplement list.
	 */
	private void requestExclusiveCards(){
		String url=AppConfig.getInstance(this).getApplyCreditFieldUrl();
		HashMap<String,String> map=new HashMap<String,String>();
		new ApplyCardRequestThread(OtherCardActivity.this, handler, url, map).start();
	}
	
	/**
	 * The message payload is unused. The list is reloaded from serialized data kept in AppConfig
	 * into the static list shared with OpenCardExclusiveListActivity. The adapter gets it as its
	 * bank supplement list only when that list is non-empty.
	 */
	private void onExclusiveLoaded(Message msg) {
		OpenCardExclusiveListActivity.applySupplementList=(ArrayList<ApplyOcStepTwoData>) Utility.deserializeList(this, AppConfig.getInstance(this).getSupplementSerializeData());
		if (Utility.isNonEmpty(OpenCardExclusiveListActivity.applySupplementList)) {
			adapter.setBankList(OpenCardExclusiveListActivity.applySupplementList);
		}
	}

	/**
	 * Binds the header, list, empty and error views and the guide banner to this listener, and
	 * attaches the adapter, the scroll pager and the help dialog.
	 */
	@SuppressLint("InflateParams")
	public void initViews() {
		selectBankButton = (TextView) findViewById(R.id.select_bank_btn);
		selectBankButton.setText("推荐卡");
		selectBankButton.setTextColor(getResources().getColor(R.color.white));
		selectBankButton.setCompoundDrawables(null, null, null, null);
		findViewById(R.id.header_back).setOnClickListener(this);
		ImageView rightBtn=(ImageView)findViewById(R.id.header_right_img);
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setImageResource(R.drawable.ic_questions);
		rightBtn.setOnClickListener(this);
		headerLine = findViewById(R.id.header_line);
		listView = (XListView) findViewById(R.id.opencard_list);
		noDataView = findViewById(R.id.opencardlist_nodata);
		noDataHint = (TextView) noDataView.findViewById(R.id.nodata_hint);
		noDataHint.setText("没有查询到卡片信息");
		netErrorView = findViewById(R.id.opencardlist_neterror);
		guideView = findViewById(R.id.opencard_guid);
		guideView.setOnClickListener(this);
		guideTitle = (TextView) findViewById(R.id.guid_title);
		findViewById(R.id.upfavorable_nodata).setVisibility(View.GONE);
		adapter = new ExclusiveCardAdapter(this);
		listView.setAdapter(adapter);
		listView.setXListViewListener(this);
		noDataView.setOnClickListener(this);
		netErrorView.setOnClickListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// A page is loaded only when the list has rows, the last visible position equals
				// the total count, scrolling has stopped, nothing is loading and pages remain. For
				// example, with totalPages 3 and currentPage 2, page 3 is requested; at
				// currentPage 3 nothing happens.
				if(!adapter.isEmpty()){
					if(totalItemCount == lastVisibleItem && scrollState == SCROLL_STATE_IDLE){
						if(!loading && currentPage < totalPages){
							loadNextPage();
							loadMoreFooter.setVisibility(View.VISIBLE);
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// firstVisibleItem plus visibleItemCount is one past the last visible position, so
				// it equals totalItemCount exactly when the footer is on screen.
				lastVisibleItem = firstVisibleItem + visibleItemCount;
				OtherCardActivity.this.totalItemCount = totalItemCount;
			}
		});
		// The footer is added once and kept hidden. It is shown only while a scroll-triggered page
		// load runs, and onCardsLoaded or showEmptyOrError hide it again.
		loadMoreFooter = LayoutInflater.from(this).inflate(R.layout.loadmore_list_footer, null);
		listView.addFooterView(loadMoreFooter);
		loadMoreFooter.setVisibility(View.GONE);
		tipsPopup=new ProductListDialog(this);
		addTips();
	}


	
	/**
	 * 帮助
	 */
	private void addTips() {
		List<MainQuickData> items = new ArrayList<MainQuickData>();
		MainQuickData data1 = new MainQuickData();
		data1.setTitle("标准卡：");
		data1.setSubTitle("能够满足大多数人需求，通过率高、批卡快、年费低，免年费条件更低特点");
		MainQuickData data2 = new MainQuickData();
		data2.setTitle("联名卡：");
		data2.setSubTitle("通常是银行和企业联合发行。功能和一般信用卡一样，不同是比一般信用卡多了企业所赋予的额外功能。像广发携程信用卡、中信淘宝联名信用卡");
		MainQuickData data3 = new MainQuickData();
		data3.setTitle("白金卡、金卡、普通卡：");
		data3.setSubTitle("主要是在申请资格上有限制，信用额度、年费、会员权益上有差别(部分银行差别不大)。金卡一般可享较多会员权益。白金卡比金卡更为高端，通常针对经常出国旅游的高端人士推出：全球机场贵宾室礼遇、高额交通保险、全球紧急支援服务（GCAS）、24小时全球专属白金专线服务、免费使用机场贵宾室、高尔夫球会员卡优惠等服务功能。");
		MainQuickData data4 = new MainQuickData();
		data4.setTitle("VISA，MasterCard，美国运通，JCB：");
		data4.setSubTitle("是信用卡品牌（组织），VISA卡，MasterCard只是品牌不同，使用范围一样。JCB卡是日本发行的品牌，主要以高级消费场所为主，对象多为商务旅游人士");
		MainQuickData data5 = new MainQuickData();
		data5.setTitle("单双币卡：");
		data5.setSubTitle("中国用的信用卡，必须有银联（UnionPay）标志，如果只有银联标志的信用卡，只是人民币信用卡，除了不能用外币，功能上没有区别。双币信用卡上除了有银联的标志，还有VISA，或者MasterCard或者美国运通（AmericanExpress），JCB的标志。");
		items.add(data1);
		items.add(data2);
		items.add(data3);
		items.add(data4);
		items.add(data5);
		// The five help entries are given to the dialog that the right header icon toggles.
		tipsPopup.setItems(items);

	}

	/**
	 * Runs when filter options arrive: builds a new filter view inside a translucent mask, fixes
	 * bankId to the matched bank, starts a list refresh and makes sure the adapter has the
	 * supplement bank list.
	 */
	private void showFilter() {
		filterView = new FilterViewSingleOpenCard(this);
		setupFilter();
		maskLayout = new RelativeLayout(this);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		maskLayout.addView(filterView, params);
		maskLayout.setBackgroundColor(getResources().getColor(R.color.half_transparent));

		maskLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				popupWindow.dismiss();
			}
		});
		// Sets bankId to the exact target string of the matched bank, so the request uses the same
		// id that the filter shows as selected.
		if(selectedBankIndex > -1){
			bankId = bankList.get(selectedBankIndex).getTarget();
		}
		listView.startRefresh();
		// A supplement list already in the shared static field is reused; otherwise it is
		// requested from the network.
		if (Utility.isNonEmpty(OpenCardExclusiveListActivity.applySupplementList)) {
			adapter.setBankList(OpenCardExclusiveListActivity.applySupplementList);
		}else {
			requestExclusiveCards();
		}
		
	}

	/**
	 * Turns bankList into filter items keyed by bank target and marks the entry whose target
	 * equals bankId.
	 */
	public void setupFilter() {
		ArrayList<FilterItemData> items = new ArrayList<FilterItemData>();
		if (bankList != null) {
			for (int i = 0; i < bankList.size(); i++) {
				FilterItemData data = new FilterItemData();
				data.setTitle(bankList.get(i).getTitle());
				data.setKey(bankList.get(i).getTarget());
				items.add(data);
				// Comparing with equals on the target means a null bankId from the intent matches
				// nothing, so no item is selected.
				if (bankList.get(i).getTarget().equals(bankId)) {
					selectedBankIndex = i;
				}
			}
			filterView.setData(items);
			// When no bank matched, bankId is cleared to "" so the request is not filtered by an
			// unknown bank.
			if (selectedBankIndex > -1) {
				filterView.setSelected(selectedBankIndex);
			} else {
				bankId = "";
			}
			// Choosing a bank replaces bankId, starts a refresh that reloads from page 1 with the
			// new filter, and closes the popup if it is showing.
			filterView.setOnSingleFilterItemClick(new FilterViewSingle.OnSingleItemClickListener() {
				@Override
				public void onItemClick(final String name, final String key) {
					bankId = key;
					listView.startRefresh();
					dismissPopup();
				}
			});
		}
	}

	/**
	 * Sets loading before requesting so the scroll listener cannot start a second request, and
	 * shows the list while hiding the empty and error views.
	 */
	public void loadNextPage() {
		loading = true;
		listView.setVisibility(View.VISIBLE);
		noDataView.setVisibility(View.GONE);
		netErrorView.setVisibility(View.GONE);
		
			requestCards();
		
	}

	/**
	 * Posts a request for the next page of ten cards. The parameters go in as request headers
	 * built by setHeaders. Every outcome reaches the handler as a message: 1048612 for rating
	 * data, 1048581 for the card page and 1048576 for errors.
	 */
	private void requestCards(){
		String url=AppConfig.getInstance(this).getApplyCreditCardsUrl();
		HashMap<String,String> params= CommonParams.buildCommonParams(this);
		params.put("data", buildRequestData());
		// Server pages are 1-based, so after a refresh resets currentPage to 0 the request is for
		// page 1.
		params.put("pn",(currentPage+1)+"");
		params.put("ps", "10");
		String oldExcludIds=AppConfig.getInstance(this).getOpenCardValue("oc_step1_exibankid", "");
		// Joins the stored exclusion ids with exBankId. For example, stored "3,5" and exBankId "7"
		// give "3,5,7"; an empty stored value gives just "7".
		params.put("exibankid", oldExcludIds.equals("")?exBankId:oldExcludIds+","+exBankId);
		params.put("ltype", "2");
		Utility.ignoreResult("OtherCardActivity", "data"+params.toString());
		new BaseRequest.Builder().setUrl(url).setHeaders(params)
				.execute(new ResultCallback<JSONObject>() {
					@Override
					@SuppressWarnings("unchecked")
					public void onSuccess(JSONObject response) throws XmlPullParserException, IOException {
						try {
							JSONObject data=response.getJSONObject("data");
							// ###get information for strength bar
							ApplyCardStrengthRatingData ratingData=new ApplyCardStrengthRatingData();
							ratingData.setExclusiveCardNums(Utility.getJsonInt(data, "cardstotal")+"");
							ratingData.setStrengthTags(Utility.getJsonString(data, "score_tag"));
							try {
								
								// The score is rounded up, so 72.3 becomes a rating of 73. If
								// "score" is missing or not a number, the exception is caught and
								// no rating is set, while the rest of the page still loads.
								ratingData.setRating((int)Math.ceil(data.getDouble("score")));
							} catch (Exception e) {
								e.printStackTrace();
							}
							int totalPage=Utility.getJsonInt(data, "tp");
							
							// Message 1048612 has no case in the handler's switch, so on arrival
							// it only clears loading and dismisses the progress dialog.
							Message message=Message.obtain();
							message.what=1048612;
							message.obj=ratingData;
							handler.sendMessage(message);
							// #### ###get information for strength bar
							List<OpenCardDetailData>cards=new ArrayList<OpenCardDetailData>();
							// ### get information for card list
							JSONArray cardList = data.getJSONArray("cards");
							for (int i = 0; i < cardList.length(); i++) {
								JSONObject cardJson = cardList.getJSONObject(i);
								OpenCardDetailData card = new OpenCardDetailData();
								List<String> tagList = new ArrayList<String>();
								card.setCcardimg(Utility.getJsonString(cardJson,"ccardimg"));
								card.setCcardname(Utility.getJsonString(cardJson, "ccardname"));
								card.setTitle(Utility.getJsonString(cardJson, "ccardgain"));
								// The applicant count is parsed only when the string is all
								// digits. Any other value stores 0, which keeps Long.parseLong
								// from throwing.
								if (Utility.isAllDigits(Utility.getJsonString(cardJson, "iapplicationnum"))) {
									card.setApplyNum(Long.parseLong(Utility.getJsonString(cardJson, "iapplicationnum")));
								} else {
									card.setApplyNum(0l);
								}
								card.setIcardid(Utility.getJsonString(cardJson, "icardid"));
								card.setOpencardUrl(Utility.getJsonString(cardJson, "cardaddr"));
								String tagString = Utility.getJsonString(cardJson, "ctag");
								if (!TextUtils.isEmpty(tagString)) {
									// Full-width commas and enumeration commas become ASCII commas
									// before splitting, so "A，B、C" gives the tags A, B and C.
									tagString = tagString.replaceAll("，", ",").replaceAll("、", ",");
									String[] tags = tagString.split(",");
									if (tags != null && tags.length > 0) {
										tagList.addAll(Arrays.asList(tags));
									}
								}
								String privilegeString=Utility.getJsonString(cardJson, "cprivilege");
								if (!TextUtils.isEmpty(privilegeString)&&!"".equals(privilegeString)){
									// The pipe is escaped because split takes a regular
									// expression, where a bare pipe means alternation. "x|y" gives
									// the two privileges x and y.
									String[] tags = privilegeString.split("\\|");
									if (tags!=null && tags.length>0){
										card.setCardPrivilegeList(Arrays.asList(tags));
									}
								}
								card.setCardLevel(Utility.getJsonString(cardJson, "ccardlevelname"));
								card.setCardCurrency(Utility.getJsonString(cardJson, "ccurrency"));
								card.setCardAnnualFee(Utility.getJsonString(cardJson, "cyearfee"));
								card.setBankId(Utility.getJsonString(cardJson, "ibankid"));
								card.setIsNormal(Utility.getJsonString(cardJson, "isnormal"));
								// A card is marked hot only when "ilable" is exactly "1".
								card.setIsHot("1".equals(Utility.getJsonString(cardJson, "ilable")));
								card.setCardTagList(tagList);
								cards.add(card);
							}
							
							// arg1 carries the server page count to onCardsLoaded. currentPage is
							// increased after the message is posted, and only on a successful
							// parse.
							Message msgs = Message.obtain();
							msgs.what = 1048581;
							msgs.arg1 = totalPage;
							msgs.obj = cards;
							handler.sendMessage(msgs);
							currentPage += 1;
							
						} catch (JSONException e) {
							e.printStackTrace();
							// A JSON error is sent as a failure message with the exception text,
							// so the list falls back to the empty or error views.
							Message errorMessage = Message.obtain();
							errorMessage.what = 1048576;
							errorMessage.obj = e.getMessage();
							handler.sendMessage(errorMessage);
						}
					}

					@Override
					public void onFailure(String msg) {
						// Server-side failures and transport errors both use code 1048576, so they
						// take the same showEmptyOrError path.
						Message errorMessage = Message.obtain();
						errorMessage.what = 1048576;
						errorMessage.obj = msg;
						handler.sendMessage(errorMessage);
					}

					@Override
					public void onError(Request request, Exception e) {
						Message errorMessage = Message.obtain();
						errorMessage.what = 1048576;
						errorMessage.obj = e.getMessage();
						handler.sendMessage(errorMessage);
					}
				});
	}
	/**
	 * Builds the "data" JSON from the stored step-one answers, with each key's "oc_step1_" prefix
	 * removed, then adds the city code and the selected bank.
	 */
	private String buildRequestData() {
		com.alibaba.fastjson.JSONObject jsonOjbect=new com.alibaba.fastjson.JSONObject();
		HashMap<String, String> stepOneInfo = AppConfig.getInstance(this).getOcStep1Info();
		Iterator<Entry<String, String>> it = stepOneInfo.entrySet().iterator();
		while (it.hasNext()) {
			Entry<String, String> entry = it.next();
			String key = entry.getKey();
			// For "oc_step1_income" this gives "income". A key without the prefix gets indexOf -1,
			// so its first 8 characters are cut off.
			key = key.substring(key.indexOf("oc_step1_") + "oc_step1_".length());
			String value = entry.getValue();
			jsonOjbect.put(key, value);
		}
		// These are put after the loop, so they overwrite any step-one answers that have the same
		// key.
		jsonOjbect.put("icityid", GpsConfig.getInstance(this).getCityCode());
		jsonOjbect.put("bankid",bankId);
		return jsonOjbect.toJSONString();
	}

	

	/**
	 * Creates the loading dialog that the handler dismisses, and starts a background request for
	 * the bank and theme filter lists for the current city, which reply through the handler.
	 */
	private void loadFilterOptions() {
		String cityCode = GpsConfig.getInstance(this).getCityCode();
		progressDialog = Utility.createDefaultLoadingDialog(this);
		String url = AppConfig.getInstance(this).getFilterConditionUrl();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("cityid", cityCode);
		// The reference is kept in filterOptionsTask. A tap on the empty or error view calls this
		// method again, so a new request replaces it.
		filterOptionsTask = new BankListRequest(this, handler, url, params);
		filterOptionsTask.start();
	}

	/**
	 * Every result from the network helpers arrives here, on the thread that created the activity.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Each message, success or failure, ends the current load and closes the progress
			// dialog.
			loading = false;
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			switch (msg.what) {
			case 1048582: // exclusive card data ready
				onExclusiveLoaded(msg);
				break;
			case 1048581: // card page loaded
				onCardsLoaded(msg);
				break;
			case 1048576: // request failed
				showEmptyOrError();
				break;
			case 1201: // filter options loaded
				// The map may lack some keys, which leaves the matching list null. setupFilter
				// checks only bankList.
				HashMap<String, List<MainQuickData>> filterMap = (HashMap<String, List<MainQuickData>>) msg.obj;
				if (filterMap != null) {
					bankList = filterMap.get("bankList");
					themeList = filterMap.get("themeList");
					levelList = filterMap.get("levelList");
				}
				showFilter();
				break;
			case 1048608: // open card guide loaded
				guideData = (MainQuickData) msg.obj;
				if (guideView != null) {
					guideView.setVisibility(View.VISIBLE);
					// The banner text puts the bank name looked up from bankId in corner brackets,
					// in front of the guide title.
					guideTitle.setText("【" + RalbemexMap.getBankNameById(bankId) + "】" + guideData.getTitle());
				} else {
					guideView.setVisibility(View.GONE);
				}
				break;
			case 1048609: // open card guide failed
				guideView.setVisibility(View.GONE);
				break;
			}
		}
	};

	/**
	 * The cardList field is replaced by the page just received, not by everything loaded so far,
	 * so later empty checks look only at the last page.
	 */
	public void onCardsLoaded(Message msg) {
		listView.stopRefresh();
		loadMoreFooter.setVisibility(View.GONE);
		cardList = (List<OpenCardDetailData>) msg.obj;
		totalPages = msg.arg1;
		// An empty page is shown as "no data" only when currentPage is 1; an empty later page
		// still reaches the adapter through appendItems.
		if (cardList.size() <= 0 && currentPage == 1) {
			showEmptyOrError();
		} else {
			// After a refresh, or on the first page, the rows are replaced; any other page is
			// added to the end.
			if (currentPage != 1 && !refreshing) {
				adapter.appendItems(cardList);
			} else {
				adapter.resetItems(cardList);
			}
			adapter.notifyDataSetChanged();
			refreshing = false;
		}
	}
	
	
	
	/**
	 * Stops refresh and load-more indicators. The list is hidden only when the last received page
	 * is empty, and the error view is picked over the no-data view when there is no network.
	 */
	private void showEmptyOrError() {
		listView.stopRefresh();
		loadMoreFooter.setVisibility(View.GONE);
		// cardList starts as an empty list in onCreate, so a failure before any page arrives
		// always shows one of the two views.
		if (cardList.isEmpty()) {
			listView.setVisibility(View.GONE);
			if(Utility.isNetworkAvailable(this)){
				netErrorView.setVisibility(View.GONE);
				noDataView.setVisibility(View.VISIBLE);
			}else{
				netErrorView.setVisibility(View.VISIBLE);
				noDataView.setVisibility(View.GONE);
			}
		}
		refreshing = false;
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onClick(View view) {
		Intent intent;
		switch (view.getId()) {
		case R.id.header_back:
			// Opened from the home page with pageKey equal to homePageFlag, the back button calls
			// finishAllButMain instead of finish.
			if (pageNum==homePageFlag) {
				finishAllButMain();
			} else {
				finish();
			}
			break;
		case R.id.opencardlist_nodata:
		case R.id.opencardlist_neterror:
			// Retrying reloads the filter options, and their handler then refreshes the list
			// again.
			loadFilterOptions();
			break;
		case R.id.opencard_guid:
			intent = new Intent();
			intent.setClass(this, WebActivity.class);
			// guideData is set by message 1048608, which is also what makes the banner visible.
			intent.putExtra("WEBPAGE_TITLE",guideData.getTitle());
			intent.putExtra("WEBPAGE_URL",guideData.getTarget());
			startActivity(intent);
			break;
			case R.id.header_right_img:
				tipsPopup.toggleDialog();
				break;
		}
	}

	/**
	 * Returns true only when a visible popup was closed while the activity is not finishing.
	 */
	public boolean dismissPopup() {
		boolean popDismissed = false;
		if (popupWindow != null && popupWindow.isShowing() && !isFinishing()) {
			popupWindow.dismiss();
			popDismissed = true;
		}
		return popDismissed;
	}


	/**
	 * Pull-to-refresh marks the next result as a reset and sets the page counter to 0, so
	 * loadNextPage asks for page 1 again.
	 */
	@Override
	public void onRefresh() {
		refreshing = true;
		currentPage = 0;
		loadNextPage();
	}

	@Override
	public void onLoadMore() {

	}

}
