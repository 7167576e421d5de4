/*
 * Shows the home screen: one scrolling list whose only content is a footer view holding the banner
 * pager, several grids, a hot-news flipper, a horizontal welfare list and a loan list. All of
 * these are filled from one JSON string. It is the cached last response from AppConfig, or the
 * built-in defaultJson when nothing is cached. A pull-to-refresh fetches fresh JSON over the
 * network and posts it to mainHandler. loadHomeData then turns it into MainQuickNewData items
 * tagged by section, hands the same combined list to every adapter and caches the string. A
 * broadcast receiver, registered in onCreate and unregistered in onDestroy, reacts to city, login,
 * logout and card-list changes. On login and card changes it recomputes the due cards off the main
 * thread and toggles a badge on the quick grid.
 */
package com.ralbemex.credit;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.ralbemex.adapter.BannerPagerAdapter;
import com.ralbemex.adapter.MainQuickAdapter;
import com.ralbemex.adapter.WelfareAdapter;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.BillSkinData;
import com.ralbemex.data.CardData;
import com.ralbemex.data.MainQuickNewData;
import com.ralbemex.database.CardDao;
import com.ralbemex.gps.GpsConfig;
import com.ralbemex.gps.ui.CityPickerActivity;
import com.ralbemex.net.CommonParams;
import com.ralbemex.net.callback.ResultCallback;
import com.ralbemex.net.request.BaseRequest;
import com.ralbemex.ui.InnerGridView;
import com.ralbemex.ui.InnerListView;
import com.ralbemex.ui.MainAreaHeaderView;
import com.ralbemex.ui.NewLooperPager;
import com.ralbemex.ui.PullLeftToRefreshLayout;
import com.ralbemex.ui.ViewPager;
import com.ralbemex.ui.XListView;
import com.ralbemex.util.AppConfig;
import com.ralbemex.util.Utility;
import com.squareup.okhttp.Request;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 首页
 */
public class FragmentMain extends Fragment implements View.OnClickListener, MainQuickAdapter.MainQuickListener,
		MainActivity.TabRefreshListener, XListView.XListViewListener {
	/**
	 * Titles of the four built-in quick entries that loadDefaultQuickItems builds, in grid order;
	 * filterHiddenItems matches titles by substring, so these strings decide whether a built-in
	 * entry can be hidden.
	 */
	public static String quickTitle = "快速办卡";
	public static String billTitle = "信用卡账单";
	public static String dealsTitle = "享优惠";
	public static String pointsTitle = "查积分";
	/**
	 * Type tag set on the BillSkinData that onNewsClicked posts through EventBus; the joined bill
	 * ids travel in the same object's skin-name field.
	 */
	public static String billUpdateEvent = "EVENT_BUS_TYPE_UPDATA_BILL";
	private TextView cityLocationView;
	private View topBar;
	private XListView mainList;
	private NewLooperPager bannerPager;
	/**
	 * Holds one ImageView dot per banner; setupBanner rebuilds it and the page listener highlights
	 * the dot for the current page.
	 */
	LinearLayout bannerDots;
	/**
	 * Each grid is bound in initViews to its own MainQuickAdapter, constructed with a distinct
	 * type tag, and all of them receive the same full item list from loadHomeData.
	 */
	private InnerGridView quickGridView, pactGridView, cardGridView, toolGridView, semGridView;
	private RecyclerView welfareList;
	private WelfareAdapter welfareAdapter;
	private InnerListView loanList;
	private ViewFlipper hotNewsFlipper;
	/**
	 * Registered on the host activity in onCreate and unregistered in onDestroy, so its lifetime
	 * follows the fragment rather than the view.
	 */
	private MainReceiver receiver;

	/**
	 * Built-in quick entries, created once in onCreate; loadHomeData puts them ahead of the parsed
	 * JSON items on every load, so they appear before any server-supplied quick entries.
	 */
	private ArrayList<MainQuickNewData> quickItems;
	/**
	 * Fallback JSON with the same section keys loadHomeData reads; onCreateView parses it only
	 * when AppConfig has no cached home data.
	 */
	private String defaultJson;

	/**
	 * Inflater kept from onCreateView for the banner adapter and the hot-news rows; setupHotNews
	 * stops adding rows while it is null.
	 */
	private LayoutInflater inflater;
	private BannerPagerAdapter bannerAdapter;
	private MainQuickAdapter quickAdapter, pactAdapter, cardShowAdapter, toolAdapter, semAdapter,
			loanAdapter;
	private CardDao cardDao;
	/**
	 * Due cards from the last getDueCards run; only refreshBillNotice's worker thread assigns it,
	 * and the UI thread and onNewsClicked read it.
	 */
	private ArrayList<CardData> cards;
	private PullLeftToRefreshLayout pullRefreshLayout;
    @Override
    public void onMoreClicked() {
        Intent intent = new Intent();
        if (AppConfig.getInstance(getContext()).isLogin()) {
            ArrayList<CardData> cardDatas = cardDao.bannerSql();
            if (cardDatas.size() > 0) {
                intent.setClass(getActivity(), CardBillMangerActivity.class);
            } else {
                intent.setClass(getActivity(), BankListActivity.class);
            }
            getActivity().startActivity(intent);
        }else{
            Utility.startActivityIfLoggedIn(getActivity(), CardBillMangerActivity.class, intent);
        }
    }

    @Override
	public void onNewsClicked() {
		final BillSkinData data = new BillSkinData();
		Toast.makeText(getActivity(),"账单更新",Toast.LENGTH_SHORT).show();
		StringBuilder sb=new StringBuilder();
		for (CardData cardData:cards){
			String id=  cardData.getBillid();
            // The builder's emptiness decides the separator, so ids "12" and "34" give "12,34"; an
            // empty first id leaves the builder empty, and the next id is then appended without a
            // comma.
            if (TextUtils.isEmpty(sb.toString())){
                sb.append(id);
            }else {
                sb.append(","+id);
            }
		}
		data.setType(billUpdateEvent);
		data.setSkinName(sb.toString());
		// The event is queued 200 ms after this point on a Handler bound to the calling thread, so
		// startActivity below is called before the event is posted.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				EventBus.getDefault().post(data);
			}
		},200);
		Intent intent = new Intent();
		intent.setClass(getActivity(), CardBillMangerActivity.class);
		getActivity().startActivity(intent);

	}


	/**
	 * Null check is needed because a logout broadcast can arrive after onCreate but before
	 * onCreateView has created the adapter.
	 */
	private void hideBillNotice() {
		if (quickAdapter != null) {
			quickAdapter.setShowBadge(false);
		}
	}

	/**
	 * Reads the card table on a new thread, then switches to the UI thread to set the badge; it
	 * does nothing at all before the quick adapter exists.
	 */
	private void refreshBillNotice() {
		if (quickAdapter != null) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					// 计算出哪些卡要还款了
					cards = getDueCards();
					// A null activity means the fragment is no longer attached, so the result is
					// dropped instead of posting to a missing UI thread.
					Activity activity = getActivity();
					if (activity == null) {
						return;
					}
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// The badge shows when at least one card is due, matching the
							// getDueCards rules of five days or fewer, unpaid and a positive
							// amount owed.
							if (cards.size() > 0) {
								quickAdapter.setShowBadge(true);
							} else {
								quickAdapter.setShowBadge(false);
							}
						}
					});
				}
			}).start();
		}
	}

	/**
	 * Dispatches on the broadcast action; both login success and card-list changes recompute the
	 * badge, and logout only hides it.
	 */
	private class MainReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The relocation action is in the registered filter but is ignored here, and so is a
			// null intent.
			if (intent == null || "com.ralbemex.BC_RELOCATION".equals(intent.getAction())) {
				return;
			}
			if ("com.ralbemex.BC_CHANGECITY".equals(intent.getAction())) {
				onCityChanged();
			} else if ("com.ralbemex.action_login_success".equals(intent.getAction())) {
				refreshBillNotice();
			} else if ("com.ralbemex.action_logout".equals(intent.getAction())) {
				hideBillNotice();
			} else if ("CARD_LIST_DB_CHANGE".equals(intent.getAction())) {
				refreshBillNotice();
			}
		}
	}

	/**
	 * Pull-down refresh from the XListView; every pull starts a full home-data fetch.
	 */
	@Override
	public void onRefresh() {
		fetchHomeData();
	}

	/**
	 * The home list has no paging, so load-more is left empty.
	 */
	@Override
	public void onLoadMore() {
	}

	/**
	 * Sets up the receiver and the DAO, and builds the default quick items and defaultJson. These
	 * must exist before onCreateView, which may parse defaultJson and always merges quickItems.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		receiver = new MainReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.ralbemex.BC_RELOCATION");
		intentFilter.addAction("com.ralbemex.BC_CHANGECITY");
		intentFilter.addAction("com.ralbemex.action_login_success");
		intentFilter.addAction("com.ralbemex.action_logout");
		intentFilter.addAction("CARD_LIST_DB_CHANGE");
		getActivity().registerReceiver(receiver, intentFilter);
		cardDao = CardDao.getInstance(getActivity());
		quickItems = new ArrayList<MainQuickNewData>();
		loadDefaultQuickItems();
	}

	@SuppressWarnings({ "unchecked", "deprecation" })
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// initViews must run before loadHomeData, because parsing writes into the adapters and the
		// pull layout that it creates.
		View root = inflater.inflate(R.layout.fragment_main, null);
		this.inflater = inflater;
		initViews(root, inflater);
		String jsonString = AppConfig.getInstance(getActivity()).getLatestMainData();
		// First run or cleared cache: fall back to the bundled JSON so the screen is never empty
		// before the network answers.
		if (TextUtils.isEmpty(jsonString)) {
			jsonString = defaultJson;
			loadHomeData(jsonString);
		} else {
			loadHomeData(jsonString);
		}
		// Shows cached or default content at once, then puts the list into its refresh state; the
		// list's listener is this fragment's onRefresh.
		mainList.stopRefresh();
		mainList.startRefresh();
		return root;
	}

	private MainAreaHeaderView welfareMain;

	/**
	 * Inflates the scrolling header and adds it as the list's footer with a null adapter, so the
	 * header is the list's only content. It then binds every grid and adapter and sets the "more"
	 * targets of the section headers.
	 */
	private void initViews(View root, LayoutInflater inflater) {
		topBar = root.findViewById(R.id.main_topbar);
		mainList = (XListView) root.findViewById(R.id.main_list);
		final View header = inflater.inflate(R.layout.main_header, null);
		mainList.setOnScrollListener(new XListView.ListScrollListener() {
			@Override
			public void onScrollEnd(View view) {
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (header != null) {
					// The header's top tracks scroll position: positive while the list is pulled
					// down, negative once the content scrolls up.
					int top = header.getTop();
					// 根据头部位置切换顶栏的显示和透明度
					if (top > 30) {
						topBar.setVisibility(View.GONE);
					} else if (top < -30) {
						topBar.setBackgroundResource(R.color.main_bar_act_color);
						// alpha = -top / 200 * 0.8 * 256; for top = -100 this gives 102.4,
						// truncated to 102; for top = -300 it gives 307, which the next line caps
						// at 220.
						int alpha = (int) (-1f * top / 200f * 0.8f * 256);
						alpha = Math.min(220, alpha);
						topBar.getBackground().setAlpha(alpha);
					} else {
						topBar.setVisibility(View.VISIBLE);
						topBar.setBackgroundResource(R.color.transparent);
					}
				}
			}
		});
		cityLocationView = (TextView) root.findViewById(R.id.main_citylocation);
		cityLocationView.setOnClickListener(this);
		root.findViewById(R.id.main_fav).setOnClickListener(this);
		root.findViewById(R.id.main_search).setOnClickListener(this);
		cityLocationView.setText(GpsConfig.getInstance(getActivity()).getCityName());
		// Added as a footer rather than a list header; with the null adapter set next, it is the
		// only row the list shows.
		mainList.addFooterView(header);
		mainList.setAdapter(null);
		mainList.setXListViewListener(this);

		bannerPager = (NewLooperPager) header.findViewById(R.id.main_banner_pagger);
		bannerDots = (LinearLayout) header.findViewById(R.id.main_banner_dots);
		quickGridView = (InnerGridView) header.findViewById(R.id.main_quick_gridview);
		// Only the quick adapter gets this fragment as listener, so onMoreClicked and
		// onNewsClicked come from the quick grid alone.
		quickAdapter = new MainQuickAdapter(getActivity(), "QUICK");
		quickAdapter.setListener(this);
		quickGridView.setAdapter(quickAdapter);
		hotNewsFlipper = (ViewFlipper) header.findViewById(R.id.main_hotnews_flipper);
		pactGridView = (InnerGridView) header.findViewById(R.id.main_pact_gridview);
		pactAdapter = new MainQuickAdapter(getActivity(), "PACT");
		pactGridView.setAdapter(pactAdapter);

		toolGridView = (InnerGridView) header.findViewById(R.id.main_tool_gridview);
		toolAdapter = new MainQuickAdapter(getActivity(), "TOOL");
		toolGridView.setAdapter(toolAdapter);

		semGridView = (InnerGridView) header.findViewById(R.id.main_sem_gridview);
		semAdapter = new MainQuickAdapter(getActivity(), "SEM");
		semGridView.setAdapter(semAdapter);

		welfareList = (RecyclerView) header.findViewById(R.id.recycler_view_welfare);
        welfareAdapter = new WelfareAdapter(getActivity(), "WELFARE");
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		welfareList.setLayoutManager(layoutManager);
        welfareList.setAdapter(welfareAdapter);
        cardGridView = (InnerGridView) header.findViewById(R.id.main_card_gridview);
		cardShowAdapter = new MainQuickAdapter(getActivity(), "CARDSHOW");
		cardGridView.setAdapter(cardShowAdapter);
		loanList = (InnerListView) header.findViewById(R.id.main_loan_list);
		// The tag keeps its trailing space and must match the type string loadHomeData sets on
		// loan items character for character.
		loanAdapter = new MainQuickAdapter(getActivity(), "Loan_BOTTOM ");
		loanList.setAdapter(loanAdapter);
		welfareMain = (MainAreaHeaderView) header.findViewById(R.id.main_area_header_welfare_main);
		// Each section header keeps an intent for its "more" action and also routes clicks to
		// onClick, which starts an equivalent activity.
		Intent welfareIntent = new Intent(getActivity(), FavorableInfoListActivity.class);
		welfareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		welfareMain.setMoreIntent(welfareIntent);
		welfareMain.setOnClickListener(this);
		MainAreaHeaderView hotLoanMain = (MainAreaHeaderView) header
				.findViewById(R.id.main_area_header_hotloan_main);
		Intent loanIntent = new Intent(getActivity(), WebActivity.class);
		loanIntent.putExtra("WEBPAGE_TITLE", "贷款");
		// Appends the app's package name and the AppConfig source to the loan page query; onClick
		// builds the same URL for the header click, so both must change together.
		StringBuilder sb = new StringBuilder();
		sb.append("&bm=");
		sb.append(getActivity().getPackageName());
		sb.append("&source=");
		sb.append(AppConfig.getInstance(getActivity()).getSource());
		loanIntent.putExtra("WEBPAGE_URL", "http://www.cardapp.example/5/dk/?qd=cardapp&xt=&wz=cardapp" + sb.toString());
		loanIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		hotLoanMain.setMoreIntent(loanIntent);
		hotLoanMain.setOnClickListener(this);
		MainAreaHeaderView rankMain = (MainAreaHeaderView) header.findViewById(R.id.main_area_header_rank_main);
		Intent rankIntent = new Intent(getActivity(), HotCardsActivity.class);
		rankIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		rankMain.setMoreIntent(rankIntent);
		rankMain.setOnClickListener(this);

        // Dragging the welfare strip left opens the favorable-info list instead of reloading data.
        pullRefreshLayout = (PullLeftToRefreshLayout) header.findViewById(R.id.pull_view);
        pullRefreshLayout.setOnRefreshListener(new PullLeftToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Intent pullIntent = new Intent(getActivity(), FavorableInfoListActivity.class);
                pullIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getActivity().startActivity(pullIntent);
            }
        });
        View loanView = header.findViewById(R.id.layout_loan);
		View rankView = header.findViewById(R.id.layout_rank);
		// The same isDkbkClosed flag also strips titles containing loan or card-application
		// keywords from banners and quick items in loadHomeData and filterHiddenItems.
		if (AppConfig.getInstance(getActivity()).isDkbkClosed()) {
			loanView.setVisibility(View.GONE);
			rankView.setVisibility(View.GONE);
		} else {
			// 贷款/办卡是否显示
			loanView.setVisibility(View.VISIBLE);
			rankView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Nothing is reloaded on resume; data changes arrive through the receiver and the pull
	 * refresh.
	 */
	@Override
	public void onResume() {
		super.onResume();
	}

	@SuppressWarnings("deprecation")
	private void loadHomeData(String jsonString) {
		ArrayList<MainQuickNewData> jsonItems = new ArrayList<MainQuickNewData>();
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			String bannersString = Utility.getJsonString(jsonObject, "banners");
			Utility.ignoreResult("FragmentMain","testjson=banners1=banner" + bannersString);
			JSONArray bannersJsonArray = new JSONArray(bannersString);
			for (int i = 0; i < bannersJsonArray.length(); i++) {
				JSONObject object = bannersJsonArray.getJSONObject(i);
				MainQuickNewData item = new MainQuickNewData();
				item.setType("BANNER");
				item.setActionType(Utility.getJsonString(object, "actionType"));
				item.setParam01(Utility.getJsonString(object, "param01"));
				item.setParam02(Utility.getJsonString(object, "param02"));
				item.setPicUrl(Utility.getJsonString(object, "picUrl"));
				item.setSubTitle(Utility.getJsonString(object, "subTitle"));
				item.setTitle(Utility.getJsonString(object, "title"));
				// When the flag is on, a banner is added and then removed again if its title
				// contains any of the three keywords, so only the remaining banners reach
				// setupBanner.
				jsonItems.add(item);
                //过滤banner数据中的贷款和办卡部分
                if (AppConfig.getInstance(getContext()).isDkbkClosed()) {
					if (item.getTitle().contains("贷款")
							|| item.getTitle().contains("借钱")
							|| item.getTitle().contains("办卡")) {
						jsonItems.remove(item);
					}
                }
            }
			// Quick entries from the server are appended after the banners; quickItems are placed
			// before all JSON items later.
			String quicksString = Utility.getJsonString(jsonObject, "quicks");
			Utility.ignoreResult("FragmentMain","testjson=QuicksString=" + quicksString);
			JSONArray quicksJsonArray = new JSONArray(quicksString);
			for (int i = 0; i < quicksJsonArray.length(); i++) {
				JSONObject object = quicksJsonArray.getJSONObject(i);
				MainQuickNewData item = new MainQuickNewData();
				item.setType("QUICK");
				item.setActionType(Utility.getJsonString(object, "actionType"));
				item.setParam01(Utility.getJsonString(object, "param01"));
				item.setParam02(Utility.getJsonString(object, "param02"));
				item.setPicUrl(Utility.getJsonString(object, "picUrl"));
				item.setSubTitle(Utility.getJsonString(object, "subTitle"));
				item.setTitle(Utility.getJsonString(object, "title"));
				jsonItems.add(item);
			}
			String hotnewsString = Utility.getJsonString(jsonObject, "hotnews");
			Utility.ignoreResult("FragmentMain","testjson==" + hotnewsString);
			JSONArray hotnewsJsonArray = new JSONArray(hotnewsString);
			for (int i = 0; i < hotnewsJsonArray.length(); i++) {
				JSONObject object = hotnewsJsonArray.getJSONObject(i);
				MainQuickNewData item = new MainQuickNewData();
				item.setType("HOTMSG");
				item.setActionType(Utility.getJsonString(object, "actionType"));
				item.setParam01(Utility.getJsonString(object, "param01"));
				item.setParam02(Utility.getJsonString(object, "param02"));
				item.setPicUrl(Utility.getJsonString(object, "picUrl"));
				item.setSubTitle(Utility.getJsonString(object, "subTitle"));
				item.setTitle(Utility.getJsonString(object, "title"));
				jsonItems.add(item);
			}
			// The boutique section is tagged "SEM", the tag that semAdapter was built with.
			String boutiqueString = Utility.getJsonString(jsonObject, "boutique");
			Utility.ignoreResult("FragmentMain","testjson==" + boutiqueString);
			JSONArray boutiqueJsonArray = new JSONArray(boutiqueString);
			for (int i = 0; i < boutiqueJsonArray.length(); i++) {
				JSONObject object = boutiqueJsonArray.getJSONObject(i);
				MainQuickNewData item = new MainQuickNewData();
				item.setType("SEM");
				item.setActionType(Utility.getJsonString(object, "actionType"));
				item.setParam01(Utility.getJsonString(object, "param01"));
				item.setParam02(Utility.getJsonString(object, "param02"));
				item.setPicUrl(Utility.getJsonString(object, "picUrl"));
				item.setSubTitle(Utility.getJsonString(object, "subTitle"));
				item.setTitle(Utility.getJsonString(object, "title"));
				jsonItems.add(item);
			}

			String rankString = Utility.getJsonString(jsonObject, "rank");
			Utility.ignoreResult("FragmentMain","testjson==" + rankString);
			// Rank is a single object rather than an array, so it always yields exactly one
			// CARDSHOW item when it parses.
			JSONObject rankJsonObject = new JSONObject(rankString);
					MainQuickNewData item = new MainQuickNewData();
					item.setType("CARDSHOW");
					item.setActionType(Utility.getJsonString(rankJsonObject, "actionType"));
					item.setParam01(Utility.getJsonString(rankJsonObject, "param01"));
					item.setParam02(Utility.getJsonString(rankJsonObject, "param02"));
					item.setPicUrl(Utility.getJsonString(rankJsonObject, "picUrl"));
					item.setSubTitle(Utility.getJsonString(rankJsonObject, "subTitle"));
					item.setTitle(Utility.getJsonString(rankJsonObject, "title"));
					jsonItems.add(item);
            // Welfare items get a fixed action type "0", the web URL in param01 and the body text
            // in param02.
            String Welfare = Utility.getJsonString(jsonObject, "welfare");
            Utility.ignoreResult("FragmentMain","testjson=Welfare=" + Welfare);
            JSONArray welfareJsonArray = new JSONArray(Welfare);
            for (int i = 0; i < welfareJsonArray.length(); i++) {
                JSONObject object = welfareJsonArray.getJSONObject(i);
                MainQuickNewData welfareItem = new MainQuickNewData();
                welfareItem.setType("WELFARE");
                welfareItem.setActionType("0");
                welfareItem.setParam01(Utility.getJsonString(object, "webUrl"));
                welfareItem.setPicUrl(Utility.getJsonString(object, "picUrl"));
                welfareItem.setTitle(Utility.getJsonString(object, "title"));
                welfareItem.setParam02(Utility.getJsonString(object, "content"));
                jsonItems.add(welfareItem);
            }
            // 没有福利数据时隐藏福利区域
            if (welfareJsonArray != null && welfareJsonArray.length() <= 0) {
                pullRefreshLayout.setVisibility(View.GONE);
            } else {
                pullRefreshLayout.setVisibility(View.VISIBLE);
            }
			String Loan = Utility.getJsonString(jsonObject, "loan");
			Utility.ignoreResult("FragmentMain", "testjson==" + Loan);
			// Loan entries map the URL to param01, the monthly fee to param02 and the applicant
			// count to param03.
			JSONArray rankJsonArray = new JSONArray(Loan);
			for (int i = 0; i < rankJsonArray.length(); i++) {
				JSONObject object = rankJsonArray.getJSONObject(i);
				MainQuickNewData loanItem = new MainQuickNewData();
				loanItem.setType("Loan_BOTTOM ");
				loanItem.setActionType("0");
				loanItem.setParam01(Utility.getJsonString(object, "loanUrl"));
				loanItem.setPicUrl(Utility.getJsonString(object, "picUrl"));
				loanItem.setTitle(Utility.getJsonString(object, "loanName"));
				loanItem.setSubTitle(Utility.getJsonString(object, "loanDesc"));
				loanItem.setParam02(Utility.getJsonString(object, "monthlyFee"));
				loanItem.setParam03(Utility.getJsonString(object, "applyNum"));
				jsonItems.add(loanItem);
			}
			Utility.ignoreResult("FragmentMain", "testjson=banners=" + jsonItems.toString());
		} catch (Exception e) {
			Utility.ignoreResult("FragmentMain", "testjson=解析异常");
			e.printStackTrace();
		}
		// Built-in quick items go first, so they precede every parsed item in each adapter's list.
		ArrayList<MainQuickNewData> leftItems = new ArrayList<MainQuickNewData>();
		leftItems.clear();
		leftItems.addAll(quickItems);
		leftItems.addAll(jsonItems);

		ArrayList<MainQuickNewData> banners = new ArrayList<MainQuickNewData>();
		ArrayList<MainQuickNewData> hotnews = new ArrayList<MainQuickNewData>();
		// Banners and hot news are picked out before filterHiddenItems runs; banners were already
		// filtered during parsing, and hot news are not filtered at all.
		for (MainQuickNewData item : leftItems) {
			if ("BANNER".equals(item.getType())) {
				banners.add(item);
			}
			if ("HOTMSG".equals(item.getType())) {
				hotnews.add(item);
			}
		}
		filterHiddenItems(leftItems);
		setupBanner(banners);
		setupHotNews(hotnews);
		// Every adapter receives the same full list, and each was created with its own type tag in
		// initViews.
		quickAdapter.setData(leftItems);
		quickAdapter.notifyDataSetChanged();
		pactAdapter.setData(leftItems);
		pactAdapter.notifyDataSetChanged();
		toolAdapter.setData(leftItems);
		toolAdapter.notifyDataSetChanged();
		semAdapter.setData(leftItems);
		semAdapter.notifyDataSetChanged();
		cardShowAdapter.setData(leftItems);
		cardShowAdapter.notifyDataSetChanged();
		welfareAdapter.setData(leftItems);
		welfareAdapter.notifyDataSetChanged();
		loanAdapter.setData(leftItems);
		loanAdapter.notifyDataSetChanged();
		// Badge state is recomputed on every load: counted from the database when logged in,
		// otherwise cleared.
		if (AppConfig.getInstance(getActivity()).isLogin()) {
			refreshBillNotice();
		} else {
			hideBillNotice();
		}
		// Caches the string that was passed in, whether or not parsing succeeded; the next
		// onCreateView will parse it again.
		AppConfig.getInstance(getActivity()).setLatestMainData(jsonString);
	}

	/**
	 * Removes banner and quick items whose titles contain loan or card-application keywords while
	 * the flag is on. For example, the built-in quickTitle contains the card keyword, so that
	 * entry is dropped.
	 */
	private void filterHiddenItems(ArrayList<MainQuickNewData> leftItems) {
		for (int i=0;i<leftItems.size();i++){
			String type= leftItems.get(i).getType();
			if ("BANNER".equals(type)||"QUICK".equals(type)){
				if (AppConfig.getInstance(getContext()).isDkbkClosed()) {
					if (leftItems.get(i).getTitle().contains("贷款") || leftItems.get(i).getTitle().contains("借钱")||leftItems.get(i).getTitle().contains("办卡")) {
						// Stepping i back after a removal rechecks the element that shifted into
						// this slot: if slots 2 and 3 both match, removing 2 sets i to 1, and the
						// loop then tests the former slot 3 at 2.
						leftItems.remove(i);
						i--;
					}
				}
			}

		}
		}


	private void setupBanner(ArrayList<MainQuickNewData> banners) {
		// A detached fragment cannot reach its resources, and an empty banner list keeps whatever
		// pager content was set before.
		if (banners == null || banners.size() < 1 || isAdded() == false) {
			return;
		}
		// Drops every pending message on mainHandler, including any queued home-data message.
		mainHandler.removeCallbacksAndMessages(null);
		float scale = getResources().getDisplayMetrics().density;
		// Dot spacing is 5 dp converted to pixels; at density 3.0 that is 15 px of left padding on
		// every dot after the first.
		int space = (int) (5 * scale);
		bannerDots.removeAllViews();
		for (int i = 0; i < banners.size(); i++) {
			ImageView dot = new ImageView(getActivity());

			if (i == 0) {
				dot.setImageResource(R.drawable.guide_pot_sel);
				dot.setScaleType(ImageView.ScaleType.FIT_CENTER);
			} else {
				dot.setImageResource(R.drawable.guide_pot_nor);
				dot.setScaleType(ImageView.ScaleType.FIT_CENTER);
				dot.setPadding(space, 0, 0, 0);
			}
			bannerDots.addView(dot);
		}
		// A single banner shows no dots.
		if (bannerDots.getChildCount() <= 1) {
			bannerDots.setVisibility(View.GONE);
		} else {
			bannerDots.setVisibility(View.VISIBLE);
		}
		bannerAdapter = new BannerPagerAdapter(inflater);
		bannerAdapter.setBanners(banners);
		bannerPager.setAdapter(bannerAdapter);
		bannerAdapter.notifyDataSetChanged();
		// The page listener is attached only when there is more than one page, since a single page
		// never changes selection.
		if (bannerAdapter.getCount() > 1) {
			bannerPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageSelected(int index) {
					// Reduces the pager index modulo the adapter count before matching dots; with
					// a count of 3, index 4 highlights dot 1.
					index = index % bannerAdapter.getCount();
					for (int i = 0; i < bannerDots.getChildCount(); i++) {
						ImageView imageView = (ImageView) bannerDots.getChildAt(i);
						if (i == index) {
							imageView.setImageResource(R.drawable.guide_pot_sel);
						} else {
							imageView.setImageResource(R.drawable.guide_pot_nor);
						}
					}
				}

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				}

				@Override
				public void onPageScrollStateChanged(int state) {
				}
			});
		}
	}

	/**
	 * Rebuilds the flipper with one text row per hot-news item; clicks open the item through
	 * Utility.openPageByType with the "HOTMSG" type.
	 */
	private void setupHotNews(ArrayList<MainQuickNewData> hotnews) {
		hotNewsFlipper.removeAllViews();
		TextView textView = null;
		for (final MainQuickNewData item : hotnews) {
			if (inflater != null) {
				textView = (TextView) inflater.inflate(R.layout.hotnews_item, null);
				// Text reads as the bracketed title followed by the subtitle, and only the
				// bracketed title is drawn in red.
				styleHotNewsText(textView, "", item.getSubTitle(), "【" + item.getTitle() + "】",
						R.color.text_red);
				textView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Utility.openPageByType(getActivity(), "HOTMSG",
								item.getActionType(), item.getTitle(), item.getParam01(), item.getParam02());
					}
				});
			} else {
				// Without an inflater no rows can be built, so the remaining items are skipped.
				break;
			}
			hotNewsFlipper.addView(textView);
		}
	}

	@Override
	public void onTabRefresh(boolean onCreate) {
	}

	/**
	 * Handles the top-bar and section-header clicks; the loan header rebuilds the same URL as
	 * initViews.
	 */
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		switch (v.getId()) {
		case R.id.main_citylocation:
			intent.setClass(getActivity(), CityPickerActivity.class);
			getActivity().startActivity(intent);
			break;
		case R.id.main_search:
			intent.setClass(getActivity(), SearchActivity.class);
			startActivity(intent);
			break;
		case R.id.main_area_header_rank_main:
			intent.setClass(getActivity(), HotCardsActivity.class);
			startActivity(intent);
			break;
		case R.id.main_area_header_welfare_main:
			intent.setClass(getActivity(), FavorableInfoListActivity.class);
			startActivity(intent);
			break;
		case R.id.main_area_header_hotloan_main:
			intent.setClass(getActivity(), WebActivity.class);
			intent.putExtra("WEBPAGE_TITLE", "贷款");
			StringBuilder sb = new StringBuilder();
			sb.append("&bm=");
			sb.append(getActivity().getPackageName());
			sb.append("&source=");
			sb.append(AppConfig.getInstance(getActivity()).getSource());
			intent.putExtra("WEBPAGE_URL", "http://www.cardapp.example/5/dk/?qd=cardapp&xt=&wz=cardapp" + sb.toString());
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Clears pending home-data messages so none run after destruction, and unregisters from the
	 * activity the receiver was registered with in onCreate.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		mainHandler.removeCallbacksAndMessages(null);
		if (receiver != null) {
			getActivity().unregisterReceiver(receiver);
		}
	}

	/**
	 * Puts the list back into its refresh state and shows the city name that GpsConfig now holds.
	 */
	private void onCityChanged() {
		mainList.startRefresh();
		cityLocationView.setText(GpsConfig.getInstance(getActivity()).getCityName());
	}

	/**
	 * Builds the four built-in quick entries from parallel arrays indexed together, so every array
	 * needs at least as many elements as drawables; it also sets defaultJson.
	 */
	private void loadDefaultQuickItems() {
		int[] drawables = new int[] { R.drawable.main_quick_apply_card,
				R.drawable.main_quick_bill,
				R.drawable.main_quick_enjoy,
				R.drawable.main_quick_font, };
		String[] titleArr = new String[] { quickTitle, billTitle,
				dealsTitle,
				pointsTitle,
		};
		String[] actiontypes = new String[] { "7", "99998", "14",
				"11",
		};
		String[] param01s = new String[] { "", "3", "", "http://t2015.activity.example/activity/ozb/ww.html",
		};

		for (int i = 0; i < drawables.length; i++) {
			MainQuickNewData item = new MainQuickNewData();
			item.setType("QUICK");
			// The picture URL is a fixed prefix joined to the drawable's resource id, not a
			// network address.
			item.setPicUrl("RALBEMEX.LOCAL.IMG" + drawables[i]);
			item.setTitle(titleArr[i]);
			item.setActionType(actiontypes[i]);
			item.setParam01(param01s[i]);
			quickItems.add(item);
		}

		// Its top-level keys match what loadHomeData reads: arrays for banners, boutique, hotnews,
		// loan, quicks and welfare, and a single object for rank.
		defaultJson = "{\n" +
				"    \"banners\": [\n" +
				"        {\n" +
				"            \"actionType\": 0,\n" +
				"            \"param01\": \"http://www.cardapp.example/h5/2568.html\",\n" +
				"            \"picUrl\": \"http://shop.img.cardapp.example/imgs/business/2017/0/23/e0c8e70f-6c0c-40fb-9fc9-1c1ee580.png\",\n" +
				"            \"subTitle\": \"活动期间，在本平台申请并成功核卡的平安信用卡新客户，核卡后次月任意消费1笔，即可获得新春红包一个！\",\n" +
				"            \"title\": \"平安：办卡就送2017元！\",\n" +
				"            \"type\": \"BANNER\"\n" +
				"        },\n" +
				"        {\n" +
				"            \"actionType\": 8,\n" +
				"            \"param01\": \"6200\",\n" +
				"            \"param02\": \"0\",\n" +
				"            \"picUrl\": \"http://shop.img.cardapp.example/imgs/business/2017/1/20/34a2e907-3dde-4284-8ddd-2f023693.png\",\n" +
				"            \"subTitle\": \"无限次休息室，助力出行\",\n" +
				"            \"title\": \"光大龙腾卡\",\n" +
				"            \"type\": \"BANNER\"\n" +
				"        },\n" +
				"        {\n" +
				"            \"actionType\": 0,\n" +
				"            \"param01\": \"https://www.loanpartner.example/LandingPage/wap/ty/?siteId=2588&source=1\",\n" +
				"            \"picUrl\": \"http://shop.img.cardapp.example/imgs/business/2017/1/16/a50170c4-968b-4404-a9e3-6e1d0a86.png\",\n" +
				"            \"subTitle\": \"宜人贷贷款\",\n" +
				"            \"title\": \"宜人贷贷款\",\n" +
				"            \"type\": \"BANNER\"\n" +
				"        }\n" +
				"    ],\n" +
				"    \"boutique\": [\n" +
				"        {\n" +
				"            \"actionType\": 0,\n" +
				"            \"param01\": \"http://www.cardapp.example/h5/2568.html\",\n" +
				"            \"picUrl\": \"http://shop.img.cardapp.example/imgs/business/2017/0/23/6f6e745e-28a5-452d-96d8-066d3966.png\",\n" +
				"            \"subTitle\": \"2017红包抢不停\",\n" +
				"            \"title\": \"平安信用卡\",\n" +
				"            \"type\": \"SEM\"\n" +
				"        },\n" +
				"        {\n" +
				"            \"actionType\": 0,\n" +
				"            \"param01\": \"http://www.cardapp.example/h5/2669.html\",\n" +
				"            \"picUrl\": \"http://shop.img.cardapp.example/imgs/business/2017/1/9/5c3aa9b8-75ff-4fe6-b342-0f549873.png\",\n" +
				"            \"subTitle\": \"新春开卡礼全面升级，品牌箱包、京东购物卡、抵现刷卡金，超值好礼，一起赚不停！\",\n" +
				"            \"title\": \"新年迎好礼，开卡有惊喜\",\n" +
				"            \"type\": \"SEM\"\n" +
				"        },\n" +
				"        {\n" +
				"            \"actionType\": 0,\n" +
				"            \"param01\": \"http://www.cardapp.example/h5/2744.html\",\n" +
				"            \"picUrl\": \"http://shop.img.cardapp.example/imgs/business/2017/1/17/30c69ff0-f2b4-48dc-b8fa-17da5f92.png\",\n" +
				"            \"subTitle\": \"电影优惠天天有，免费送券，无条件立减，满额减免……只有你想不到的优惠……\",\n" +
				"            \"title\": \"电影特权\",\n" +
				"            \"type\": \"SEM\"\n" +
				"        },\n" +
				"        {\n" +
				"            \"actionType\": 0,\n" +
				"            \"param01\": \"http://www.cardapp.example/h5/2795.html\",\n" +
				"            \"picUrl\": \"http://shop.img.cardapp.example/imgs/business/2017/1/27/3e1a373d-799f-4fb8-a85e-532f051f.gif\",\n" +
				"            \"subTitle\": \"屈臣氏、万宁大降价\",\n" +
				"            \"title\": \"护肤促销季\",\n" +
				"            \"type\": \"SEM\"\n" +
				"        }\n" +
				"    ],\n" +
				"    \"hotnews\": [\n" +
				"        {\n" +
				"            \"actionType\": 8,\n" +
				"            \"param01\": \"3539\",\n" +
				"            \"param02\": \"0\",\n" +
				"            \"subTitle\": \"吃喝玩乐还有洗车，只要十块钱……\",\n" +
				"            \"title\": \"省钱\",\n" +
				"            \"type\": \"HOTMSG\"\n" +
				"        },\n" +
				"        {\n" +
				"            \"actionType\": 0,\n" +
				"            \"param01\": \"http://www.cardapp.example/h5/2312.html\",\n" +
				"            \"subTitle\": \"6.2元享太平洋顶级咖啡……\",\n" +
				"            \"title\": \"钜惠\",\n" +
				"            \"type\": \"HOTMSG\"\n" +
				"        },\n" +
				"        {\n" +
				"            \"actionType\": 0,\n" +
				"            \"param01\": \"http://www.cardapp.example/h5/2568.html\",\n" +
				"            \"param02\": \"0\",\n" +
				"            \"subTitle\": \"最高2017元红包，速速来赢\",\n" +
				"            \"title\": \"红包\",\n" +
				"            \"type\": \"HOTMSG\"\n" +
				"        },\n" +
				"        {\n" +
				"            \"actionType\": 8,\n" +
				"            \"param01\": \"3373\",\n" +
				"            \"param02\": \"0\",\n" +
				"            \"subTitle\": \"办卡送30元红包，网购10倍积分\",\n" +
				"            \"title\": \"网购\",\n" +
				"            \"type\": \"HOTMSG\"\n" +
				"        },\n" +
				"        {\n" +
				"            \"actionType\": 0,\n" +
				"            \"param01\": \"http://www.cardapp.example/5/dk/?qd=cardapp&xt=&wz=icon\",\n" +
				"            \"subTitle\": \"极速贷款，3步搞定\",\n" +
				"            \"title\": \"急用钱\",\n" +
				"            \"type\": \"HOTMSG\"\n" +
				"        }\n" +
				"    ],\n" +
				"    \"loan\": [\n" +
				"        {\n" +
				"            \"applyNum\": \"296860\",\n" +
				"            \"loanDesc\": \"凭身份证可借1000，半小时到账\",\n" +
				"            \"loanName\": \"现金借款\",\n" +
				"            \"loanUrl\": \"http://www.cardapp.example/5/dk/gdy.html?cp=xjjk&qd=cardapp&xt=&wz=cardapp&sid=com.cardapp.credit.debug5000&iproductid=1725\",\n" +
				"            \"monthlyFee\": \"最低日费0.3%\",\n" +
				"            \"picUrl\": \"http://shop.img.cardapp.example/imgs/loanproduct/2016/12/1b3745ce-436b-4af9-9895-0a407551.png\"\n" +
				"        },\n" +
				"        {\n" +
				"            \"applyNum\": \"169876\",\n" +
				"            \"loanDesc\": \"凭身份证和手机号秒借2000\",\n" +
				"            \"loanName\": \"贷上钱\",\n" +
				"            \"loanUrl\": \"http://www.cardapp.example/5/dk/gdy.html?cp=dsq&qd=cardapp&xt=&wz=cardapp&sid=com.cardapp.credit.debug5000&iproductid=1723\",\n" +
				"            \"monthlyFee\": \"最低日费0.3%\",\n" +
				"            \"picUrl\": \"http://shop.img.cardapp.example/imgs/loanproduct/2016/11/f393e5fe-3f58-4a1a-bf21-a0ebd689.png\"\n" +
				"        }\n" +
				"    ],\n" +
				"    \"quicks\": [\n" +
				"        {\n" +
				"            \"actionType\": 26,\n" +
				"            \"param01\": \"0\",\n" +
				"            \"param02\": \"0\",\n" +
				"            \"picUrl\": \"http://shop.img.cardapp.example/imgs/business/2016/11/29/b2042678-f6f8-4dde-9e88-d5bea2ac.png\",\n" +
				"            \"subTitle\": \"银行服务\",\n" +
				"            \"title\": \"银行服务\"\n" +
				"        },\n" +
				"        {\n" +
				"            \"actionType\": 25,\n" +
				"            \"param01\": \"0\",\n" +
				"            \"param02\": \"0\",\n" +
				"            \"picUrl\": \"http://shop.img.cardapp.example/imgs/business/2016/11/29/7e607b18-18b0-4b11-80c7-073b4701.png\",\n" +
				"            \"subTitle\": \"卡神攻略\",\n" +
				"            \"title\": \"卡神攻略\"\n" +
				"        },\n" +
				"        {\n" +
				"            \"actionType\": 0,\n" +
				"            \"param01\": \"http://www.cardapp.example/5/dk/?qd=cardapp&xt=&wz=loan\",\n" +
				"            \"picUrl\": \"http://shop.img.cardapp.example/imgs/business/2016/11/29/25c94321-8d1f-45d7-a212-e8257662.png\",\n" +
				"            \"subTitle\": \"去 \n17e6\n  钱\",\n" +
				"            \"title\": \"去借钱\"\n" +
				"        },\n" +
				"        {\n" +
				"            \"actionType\": 18,\n" +
				"            \"param01\": \"0\",\n" +
				"            \"param02\": \"0\",\n" +
				"            \"picUrl\": \"http://shop.img.cardapp.example/imgs/business/2016/11/29/c57a62bb-bd7a-4cb4-a596-4e8231b4.png\",\n" +
				"            \"subTitle\": \"小工具\",\n" +
				"            \"title\": \"小工具\"\n" +
				"        }\n" +
				"    ],\n" +
				"    \"rank\": {\n" +
				"        \"actionType\": \"8\",\n" +
				"        \"cardId\": \"4473\",\n" +
				"        \"cardName\": \"招商YOUNG卡（青年版）黑\",\n" +
				"        \"param01\": \"4473\",\n" +
				"        \"param02\": \"0\",\n" +
				"        \"picUrl\": \"http://shop.img.cardapp.example/imgs/business/2017/1/8/14607c02-b1dc-4741-9938-6b6582a0.png\",\n" +
				"        \"rank\": \"1\",\n" +
				"        \"rankTitle\": \"时尚人士必备\",\n" +
				"        \"reason1\": \"每月首笔取现免手续费\",\n" +
				"        \"reason2\": \"高达100%的取现额度\",\n" +
				"        \"subTitle\": \"高达100%的取现额度\",\n" +
				"        \"title\": \"每月首笔取现免手续费\"\n" +
				"    },\n" +
				"    \"welfare\": [\n" +
				"        {\n" +
				"            \"content\": \"活动期间，持卡人至指定门店，刷卡消费即可享单笔满300元立减150元（最高150元）。\",\n" +
				"            \"picUrl\": \"http://shop.img.cardapp.example/imgs/business/2017/1/27/9688b786-2b4e-41eb-9515-3f6bc17e.gif\",\n" +
				"            \"title\": \"京行：眉州东坡满300立减150\",\n" +
				"            \"webUrl\": \"http://www.cardapp.example/h5/2812.html\"\n" +
				"        },\n" +
				"        {\n" +
				"            \"content\": \"活动期间，持卡人至指定门店，刷卡消费满200元享立减100元优惠（最高100元）。\",\n" +
				"            \"picUrl\": \"http://shop.img.cardapp.example/imgs/business/2017/1/27/157d5305-4139-404f-8647-43d08eb4.gif\",\n" +
				"            \"title\": \"京行：西堤厚牛排满200立减100\",\n" +
				"            \"webUrl\": \"http://www.cardapp.example/h5/2806.html\"\n" +
				"        },\n" +
				"        {\n" +
				"            \"content\": \"活动期间，持卡人至指定门店，刷卡消费即可享2D/3D电影票10元/张优惠价。\",\n" +
				"            \"picUrl\": \"http://shop.img.cardapp.example/imgs/business/2017/1/27/f66089d6-72a2-4ca5-b993-1e058e39.gif\",\n" +
				"            \"title\": \"京行：星美电影城10元观影\",\n" +
				"            \"webUrl\": \"http://www.cardapp.example/h5/2809.html\"\n" +
				"        },\n" +
				"        {\n" +
				"            \"content\": \"活动期间，北京地区持卡人至指定门店，刷卡消费满40元享立减20元优惠（最高20元）。\",\n" +
				"            \"picUrl\": \"http://shop.img.cardapp.example/imgs/business/2017/1/27/fcfb398c-30b3-42b5-9650-428617e6.gif\",\n" +
				"            \"title\": \"京行：COSTA满40立减20（北京）\",\n" +
				"            \"webUrl\": \"http://www.cardapp.example/h5/2807.html\"\n" +
				"        },\n" +
				"        {\n" +
				"            \"content\": \"美食专场满立减，支付金额大于等于58元，享立减10元优惠，团聚优惠，惠在糯米……\",\n" +
				"            \"picUrl\": \"http://shop.img.cardapp.example/imgs/business/2017/1/24/5e955102-f3b0-4ba2-88af-8302c475.png\",\n" +
				"            \"title\": \"交行：团聚最红，惠在糯米\",\n" +
				"            \"webUrl\": \"http://www.cardapp.example/h5/2796.html\"\n" +
				"        },\n" +
				"        {\n" +
				"            \"content\": \"9分享兑，超值好礼，价值30元的万宁代金券，只需9积分……\",\n" +
				"            \"picUrl\": \"http://shop.img.cardapp.example/imgs/business/2017/1/23/f66c9209-19b7-47e8-b1ef-d452370f.png\",\n" +
				"            \"title\": \"中信：9积分兑万宁30元代金券\",\n" +
				"            \"webUrl\": \"http://www.cardapp.example/h5/2791.html\"\n" +
				"        },\n" +
				"        {\n" +
				"            \"content\": \"活动期间，持卡人至屈臣氏指定门店享受消费单笔满150元及以上立减50元。\",\n" +
				"            \"picUrl\": \"http://shop.img.cardapp.example/imgs/business/2017/1/23/29f2af3d-91c3-471d-a322-9aa65cad.gif\",\n" +
				"            \"title\": \"华夏：屈臣氏满150立减50\",\n" +
				"            \"webUrl\": \"http://www.cardapp.example/h5/2790.html\"\n" +
				"        },\n" +
				"        {\n" +
				"            \"content\": \"活动期间，每周日至屈臣氏门店享受消费满100减50元，每人每活动日限享一次。\",\n" +
				"            \"picUrl\": \"http://shop.img.cardapp.example/imgs/business/2017/1/23/fcb224ea-1631-4762-a6be-74de51f1.gif\",\n" +
				"            \"title\": \"民生：屈臣氏满100立减50\",\n" +
				"            \"webUrl\": \"http://www.cardapp.example/h5/2789.html\"\n" +
				"        }\n" +
				"    ]\n" +
				"}";
	}

	/**
	 * Requests the home JSON with the common parameters as headers. Every outcome stops the list's
	 * refresh state, and success hands the body to mainHandler rather than parsing it in the
	 * callback.
	 */
	private void fetchHomeData() {
		// Offline: ends the refresh animation and shows the network error at once, without sending
		// a request.
		if (!Utility.isNetworkAvailable(getActivity())) {
			if (mainList != null) {
				mainList.stopRefresh();
			}
			Toast.makeText(getActivity(), R.string.net_error, Toast.LENGTH_SHORT).show();
			return;
		}

		HashMap<String, String> headers = CommonParams.buildCommonParams(getActivity());
		String url = AppConfig.getInstance(getActivity()).getNewHomePageUrl();
		new BaseRequest.Builder().setUrl(url).setHeaders(headers).execute(new ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {
				if (mainList != null) {
					mainList.stopRefresh();
				}
				showToast("出问题啦");
			}

			@Override
			public void onSuccess(String response) throws XmlPullParserException, IOException {
				if (mainList != null) {
					mainList.stopRefresh();
				}
				// Handing the body to mainHandler makes parsing and view updates run on the Looper
				// of the thread that constructed the fragment.
				Message msg = mainHandler.obtainMessage(4369);
				msg.obj = response;
				mainHandler.sendMessage(msg);
			}

			@Override
			public void onFailure(String errorMessage) {
				if (mainList != null) {
					mainList.stopRefresh();
				}
				showToast(errorMessage);
			}
		});
	}

	/**
	 * Skips the toast once the fragment is detached, because a late network callback may otherwise
	 * have no activity to use.
	 */
	private void showToast(String message) {
		if (isAdded()) {
			Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
		}
	}

	final int maxDisplayCount = 5;
	/**
	 * Created at field initialisation, so it binds to the constructing thread's Looper; 4369 is
	 * the only message it acts on.
	 */
	private Handler mainHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 4369:
					// A late response after detach is dropped, because loadHomeData touches
					// resources and views.
					if (isAdded()) {
						loadHomeData((String) msg.obj);
					}
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Concatenates start, tag and content, and colors only the tag range. With an empty start and
	 * a three-character tag, the span covers [0, 3). EXCLUSIVE_INCLUSIVE means text inserted at
	 * the tag's end takes the color too.
	 */
	private void styleHotNewsText(TextView textView, String start, String content, String tag, int textColor) {
		String totalstring = start + tag + content;
		SpannableStringBuilder stringBuilder = new SpannableStringBuilder(totalstring);
		ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(getResources().getColor(textColor));
		stringBuilder.setSpan(foregroundColorSpan, start.length(), start.length() + tag.length(),
				Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		textView.setText(stringBuilder);
	}

	// 账单逻辑：还款日不超过5天、未还款且应还金额大于0的卡
	public ArrayList<CardData> getDueCards() {
		// A card counts as due when paymentdays parses to 5 or fewer (zero and negatives
		// included), repayment equals "0" and the amount owed parses above zero. For example, days
		// "3", repayment "0" and amount "120.5" is kept, while days "6" or amount "0" is skipped.
		ArrayList<CardData> dueCards = new ArrayList<CardData>();
		// Lazily gets the DAO in case this is called before onCreate has set it.
		if (cardDao == null) {
			cardDao = CardDao.getInstance(getActivity());
		}
		ArrayList<CardData> cards = new ArrayList<CardData>();
		try {
			cards = cardDao.bannerSql();
			for (int index = 0; index < cards.size(); index++) {
				CardData card = cards.get(index);
				if (!TextUtils.isEmpty(card.getPaymentdays()) && Integer.parseInt(card.getPaymentdays()) <= 5)// 5天
				{
					// Any repayment value other than "0" skips the card; a null value throws and
					// ends the scan through the catch below.
					if (!card.getRepayment().equals("0")) {
						continue;
					}
					// An empty or non-positive amount skips the card, and a non-numeric amount
					// throws and ends the scan.
					if (TextUtils.isEmpty(card.getShouldpayment())
							|| Float.parseFloat(card.getShouldpayment()) <= 0) {
						continue;
					}
					dueCards.add(card);
				}
			}
		} catch (Exception e) {
			// 出错时返回已收集到的卡
		}
		// Returns the cards collected before any exception, so a malformed row hides every card
		// that follows it.
		return dueCards;
	}

}
