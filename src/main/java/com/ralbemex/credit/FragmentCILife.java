/*
 * Builds a "credit life" screen in which all content sits in a single header view of a
 * pull-to-refresh list: a city label, a looping banner with dot indicators, a grid of featured
 * items, a loan list and a card list. A refresh requests the data from the server, then fills the
 * four adapters and shows or hides the banner and featured sections. A city-change broadcast
 * updates the label and starts a new refresh. Taps open web pages, card details, the city picker
 * or the card application screen.
 */
package com.ralbemex.credit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.ralbemex.adapter.BaseItemAdapter;
import com.ralbemex.adapter.CommonViewHolder;
import com.ralbemex.adapter.PagerItemAdapter;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.CreditLifeCardItemData;
import com.ralbemex.data.CreditLifeData;
import com.ralbemex.data.LoanItemData;
import com.ralbemex.data.MainQuickNewData;
import com.ralbemex.data.OpenCardDetailData;
import com.ralbemex.gps.GpsConfig;
import com.ralbemex.gps.ui.CityPickerActivity;
import com.ralbemex.net.CommonParams;
import com.ralbemex.net.callback.ResultCallback;
import com.ralbemex.net.request.BaseRequest;
import com.ralbemex.ui.DotsView;
import com.ralbemex.ui.InnerGridView;
import com.ralbemex.ui.InnerListView;
import com.ralbemex.ui.NewLooperPager;
import com.ralbemex.ui.ViewPager;
import com.ralbemex.ui.XListView;
import com.ralbemex.util.AppConfig;
import com.ralbemex.util.Utility;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.squareup.okhttp.Request;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * As the list's listener, onRefresh reloads the data and onLoadMore does nothing.
 */
public class FragmentCILife extends Fragment implements OnClickListener,
		XListView.XListViewListener {

	private XListView listView;
	private BaseItemAdapter<LoanItemData> loanAdapter;
	private BaseItemAdapter<CreditLifeCardItemData> cardAdapter;
	private InnerGridView boutiqueGrid;
	private BaseItemAdapter<MainQuickNewData> boutiqueAdapter;
	private InnerListView loanList, cardList;
	private NewLooperPager bannerPager;

	private View bannerLayout, privilegeLayout;
	private PagerItemAdapter<MainQuickNewData> bannerAdapter;

	private DotsView dotsView;
	private TextView cityText;

	/**
	 * Shared by the featured grid, loan and card images; banner images get null instead.
	 */
	private DisplayImageOptions imageOptions;

	/**
	 * Base address of the loan page; onClick appends "&bm=" with the package name and "&source="
	 * with the configured source before opening it.
	 */
	private String loanPageUrl = "http://www.loancenter.example/5/dk/?qd=zhengxin&xt=az&wz=remen";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// One placeholder drawable is used for loading, failure and empty addresses; RGB_565
		// stores 2 bytes per pixel instead of ARGB_8888's 4, and corners are rounded by 4 dp
		// converted to pixels.
		imageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.loading_defaul_rect_big)
				.showImageOnFail(R.drawable.loading_defaul_rect_big)
				.showImageForEmptyUri(R.drawable.loading_defaul_rect_big)
				.cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new RoundedBitmapDisplayer(Utility.dpToPx(getActivity(), 4.0F)))
				.build();

		// Registered with the activity in onCreate and unregistered from the activity in onDetach;
		// the receiver must be unregistered from the same context it was registered with.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.ralbemex.BC_CHANGECITY");
		getActivity().registerReceiver(cityChangeReceiver, intentFilter);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		if (cityChangeReceiver != null) {
			getActivity().unregisterReceiver(cityChangeReceiver);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_credit_info_life, container, false);
		initViews(view);
		// Starts the list refresh on creation; initViews registers this fragment as the list's
		// listener, and its onRefresh is what loads the data.
		listView.startRefresh();
		return view;
	}

	private void initViews(View view) {

		cityText = (TextView) view.findViewById(R.id.applycard_header_city);
		cityText.setOnClickListener(this);
		// Falls back to "北京" when GpsConfig has no city name, null or empty.
		if (!TextUtils.isEmpty(GpsConfig.getInstance(getActivity()).getCityName())) {
			cityText.setText(GpsConfig.getInstance(getActivity()).getCityName());
		} else {
			cityText.setText("北京");
		}
		listView = (XListView) view.findViewById(R.id.list_view);
		// Inflating with the list as parent but without attaching lets the header get list layout
		// parameters; addHeaderView attaches it later.
		View headerView = LayoutInflater.from(getActivity()).inflate(
				R.layout.fragment_credit_info_life_header, listView, false);
		headerView.findViewById(R.id.loan).setOnClickListener(this);
		headerView.findViewById(R.id.card).setOnClickListener(this);

		bannerLayout = headerView.findViewById(R.id.banner);
		privilegeLayout = headerView.findViewById(R.id.privilege);

		bannerPager = (NewLooperPager) headerView
				.findViewById(R.id.banner_pagger);
		dotsView = (DotsView) headerView.findViewById(R.id.dots_container);

		// Each banner page shows its picture and, on tap, opens a page chosen from the item's
		// type, action type, title and two parameters.
		bannerPager
				.setAdapter(bannerAdapter = new PagerItemAdapter<MainQuickNewData>(
						getActivity(), R.layout.credit_life_banner_item) {
					@Override
					protected void bindView(View view, final MainQuickNewData item) {
						ImageView imageView = (ImageView) view.findViewById(R.id.img);
						Utility.displayImage2(imageView, item.getPicUrl(), R.drawable.loading_defaul_rect_big, null);
						view.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								Utility.openPageByType(getActivity(), item.getType(), item.getActionType(), item.getTitle(), item.getParam01(), item.getParam02());
							}
						});
					}
				});
		bannerPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			// page selected: move the indicator dot
			@Override
			public void onPageSelected(int position) {
				// The looping pager's position can exceed the banner count, so it is reduced
				// modulo the dot count: with 3 dots, position 7 selects dot 1. The size check
				// keeps the modulo from dividing by zero.
				if (dotsView != null && dotsView.getSize() >= 1) {
					dotsView.setPosition(position % dotsView.getSize());
				}
			}

			@Override
			public void onPageScrolled(int position, float offset, int offsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		boutiqueGrid = (InnerGridView) headerView
				.findViewById(R.id.choiceness_grid);
		boutiqueGrid
				.setAdapter(boutiqueAdapter = new BaseItemAdapter<MainQuickNewData>(
						getActivity(), R.layout.credit_life_choiceness_item) {

					@Override
					protected void bindView(CommonViewHolder holder,
											final MainQuickNewData item) {
						ImageView img = (ImageView) holder.findViewById(R.id.img);
						Utility.displayImage2(img, item.getPicUrl(), R.drawable.loading_defaul_rect_big, imageOptions);
						holder.getRootView().setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								Utility.openPageByType(getActivity(), item.getType(), item.getActionType(), item.getTitle(), item.getParam01(), item.getParam02());
							}
						});
					}
				});

		loanList = (InnerListView) headerView.findViewById(R.id.loan_list);
		// Loan rows show name, description, monthly fee and apply count; a tap opens WebActivity
		// with the loan name as the title and the loan's own address.
		loanList.setAdapter(loanAdapter = new BaseItemAdapter<LoanItemData>(
				getActivity(), R.layout.main_loan_item) {
			@Override
			protected void bindView(CommonViewHolder holder, final LoanItemData item) {
				holder.setText2(R.id.tv_loan_name, item.getLoanName());
				holder.setText2(R.id.tv_loan_desc, item.getLoanDesc());
				holder.setText2(R.id.tv_loan_rate, item.getMonthlyFee());
				holder.setText2(R.id.tv_loan_num, item.getApplyNum());

				ImageView img = (ImageView) holder.findViewById(R.id.img_loan);
				Utility.displayImage2(img, item.getPicUrl(), R.drawable.loading_defaul_rect_big, imageOptions);
				holder.getRootView().setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(), WebActivity.class);
						intent.putExtra("WEBPAGE_TITLE", item.getLoanName());
						intent.putExtra("WEBPAGE_URL", item.getLoanUrl());
						startActivity(intent);
					}
				});

			}
		});

		cardList = (InnerListView) headerView.findViewById(R.id.card_list);
		// Card rows show only the picture; a tap opens OpenCardDetailActivity with an
		// OpenCardDetailData that carries only the card id.
		cardList.setAdapter(cardAdapter = new BaseItemAdapter<CreditLifeCardItemData>(
				getActivity(), R.layout.credit_life_card_item) {

			@Override
			protected void bindView(CommonViewHolder holder, final CreditLifeCardItemData item) {
				ImageView img = (ImageView) holder.findViewById(R.id.img);
				Utility.displayImage2(img, item.getPicUrl(), R.drawable.loading_defaul_rect_big, imageOptions);
				holder.getRootView().setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(), OpenCardDetailActivity.class);
						OpenCardDetailData data = new OpenCardDetailData();
						data.setIcardid(item.getCardId());
						intent.putExtra("OpenCardDetailData", data);
						startActivity(intent);
					}
				});
			}
		});

		// Every section lives in the header and the list's adapter is null, so the list has no
		// rows of its own and serves mainly for pull-to-refresh and scrolling.
		listView.addHeaderView(headerView);
		listView.setXListViewListener(this);
		listView.setAdapter(null);

	}

	/**
	 * The common parameters are sent as headers; on success the "data" field is parsed into
	 * CreditLifeData and bound, while errors and failures do nothing and leave the previous
	 * content on screen.
	 */
	private void loadLifeData() {
		String url = AppConfig.getInstance(getActivity()).getCreditLifeUrl();
		HashMap<String, String> params = CommonParams.buildCommonParams(getActivity());

		new BaseRequest.Builder()
				.setUrl(url)
				.setHeaders(params)
				.execute(new ResultCallback<JSONObject>() {

					@Override
					public void onError(Request request, Exception e) {

					}

					@Override
					public void onSuccess(JSONObject response) {
						CreditLifeData data = JSON.parseObject(Utility.getJsonString(response, "data"), CreditLifeData.class);
						bindLifeData(data);
					}

					@Override
					public void onFailure(String msg) {

					}

					@Override
					public void onStart() {
						// Stopping the refresh indicator when the request starts clears it
						// whatever the outcome, including the silent error paths.
						listView.stopRefresh();
					}
				});
	}

	/**
	 * A null result changes nothing. Banner and featured sections are hidden when their lists are
	 * empty, while loans and cards are replaced with whatever the response holds.
	 */
	private void bindLifeData(CreditLifeData data) {
		if (data != null) {
			if (Utility.isNonEmpty(data.getBanners())) {
				// The dot count is set before the banner items so the page-change modulo uses the
				// new size.
				dotsView.setSize(data.getBanners().size());
				bannerLayout.setVisibility(View.VISIBLE);
				bannerAdapter.setItems(data.getBanners());
			} else {
				bannerLayout.setVisibility(View.GONE);
			}

			if (Utility.isNonEmpty(data.getBoutique())) {
				privilegeLayout.setVisibility(View.VISIBLE);
				boutiqueAdapter.replaceItems(data.getBoutique());
			} else {
				privilegeLayout.setVisibility(View.GONE);
			}
			loanAdapter.replaceItems(data.getLoans());
			cardAdapter.replaceItems(data.getCards());
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
			case R.id.applycard_header_city:
				intent.setClass(getActivity(), CityPickerActivity.class);
				getActivity().startActivity(intent);
				break;
			case R.id.loan:
				String queryParams = "&bm=" + getActivity().getPackageName() + "&source=" + AppConfig.getInstance(getActivity()).getSource();
				String loanUrl = loanPageUrl + queryParams;
				intent.setClass(getActivity(), WebActivity.class);
				intent.putExtra("WEBPAGE_URL", loanUrl);
				intent.putExtra("WEBPAGE_TITLE", "贷款");
				startActivity(intent);
				break;
			case R.id.card:
				intent.setClass(getActivity(), ApplycardActivity.class);
				startActivity(intent);
				break;
			default:
				break;
		}
	}

	@Override
	public void onRefresh() {
		loadLifeData();
	}

	@Override
	public void onLoadMore() {

	}

	private BroadcastReceiver cityChangeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null
					&& "com.ralbemex.BC_CHANGECITY".equals(intent.getAction())) {
				// Unlike initViews, this takes the city name as is, with no "北京" fallback.
				cityText.setText(GpsConfig.getInstance(getActivity()).getCityName());
				listView.startRefresh();
			}
		}
	};

}
