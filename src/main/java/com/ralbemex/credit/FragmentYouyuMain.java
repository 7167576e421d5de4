/*
 * Home-screen fragment that shows the current city, a list of hot loans, a banner pager and one
 * featured card image, all filled from a single homepage JSON response, plus a set of tiles that
 * each open another screen. initViews wires the views, and the refresh listener it installs is
 * what calls loadData. onCreateView creates the loan adapter and starts a refresh. The request
 * callback parses the response with Gson into BeanYouyuMainData and fills the loan adapter, the
 * banner pager and the card image. It also stores hotCardId, which onClick reads before opening
 * the card detail. A city-change broadcast, registered for the fragment's whole lifetime, updates
 * the city label and refreshes again.
 */
package com.ralbemex.credit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ralbemex.adapter.BannerPagerAdapter;
import com.ralbemex.adapter.HotLoanAdapter;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.BeanYouyuMainData;
import com.ralbemex.data.OpenCardDetailData;
import com.ralbemex.gps.GpsConfig;
import com.ralbemex.gps.ui.CityPickerActivity;
import com.ralbemex.net.CommonParams;
import com.ralbemex.net.callback.ResultCallback;
import com.ralbemex.net.request.BaseRequest;
import com.ralbemex.ui.InnerListView;
import com.ralbemex.ui.NewLooperPager;
import com.ralbemex.ui.refreshview.XRefreshView;
import com.ralbemex.util.AppConfig;
import com.ralbemex.util.Utility;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParserException;

public class FragmentYouyuMain extends Fragment implements View.OnClickListener {
	private XRefreshView refreshView;
	private TextView locationView;
	private InnerListView loanListView;
	private HotLoanAdapter hotLoanAdapter;
	private NewLooperPager bannerPager;
	private LinearLayout bannerDots;
	private BannerPagerAdapter bannerAdapter;
	private ImageView hotCardImage;
	private LayoutInflater layoutInflater;

	private BroadcastReceiver cityChangeReceiver;
	/*
	 * 贷款页面
	 */
	static private String loanUrl = "http://www.loan.example/5/dk/?qd=partner&xt=&wz=partner";
	/*
	 * 公积金查询
	 */
	static private String gjjUrl = "http://gjj.query.example/query/?source=13010&from=app";
	/*
	 * 社保查询
	 */
	static private String shebaoUrl = "http://gjj.query.example/query/?source=13010&shebao=true&from=app";
	
	/**
	 * Empty until a response with a hot card has been parsed. While it is empty, taps on the card
	 * image do nothing.
	 */
	private String hotCardId = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String bmStr = "&bm=" + getActivity().getPackageName() + "&source="
				+ AppConfig.getInstance(getActivity()).getSource();
		// Because loanUrl outlives the fragment, this check keeps a recreated fragment from
		// appending the suffix again. For example, with package p and source s, the URL gains
		// "&bm=p&source=s" exactly once.
		if (!loanUrl.contains(bmStr)) {
			loanUrl += bmStr;
		}

		// Registered in onCreate and unregistered in onDestroy, so it lives as long as the
		// fragment rather than its view. On a city change it shows the new city name and makes the
		// same refreshView.startRefresh() call as onCreateView.
		cityChangeReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent != null
						&& "com.ralbemex.BC_CHANGECITY".equals(intent
								.getAction())) {
					locationView.setText(GpsConfig.getInstance(getContext())
							.getCityName());
					refreshView.startRefresh();
				}
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.ralbemex.BC_CHANGECITY");
		getContext().registerReceiver(cityChangeReceiver, filter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mainView = inflater.inflate(R.layout.fragment_youyumain, container,
				false);
		initViews(mainView);

		// The adapter must exist before the refresh starts, because the success callback writes
		// the loan items straight into it.
		hotLoanAdapter = new HotLoanAdapter(getContext());
		loanListView.setAdapter(hotLoanAdapter);
		refreshView.startRefresh();
		// Kept for building BannerPagerAdapter in onSuccess, which skips the banner update while
		// this is still null.
		layoutInflater = inflater;
		return mainView;
	}

	private void initViews(View rootView) {
		refreshView = (XRefreshView) rootView.findViewById(R.id.youyumain_refresh);
		// Only pull-to-refresh is used here; nothing loads more rows at the bottom.
		refreshView.setPullLoadEnable(false);
		refreshView
				.setXRefreshViewListener(new XRefreshView.RefreshListener() {
					@Override
					public void onRefresh() {
						super.onRefresh();
						// Every refresh, whether pulled by the user or started in code, ends up
						// here and sends one homepage request.
						loadData();
					}
				});

		locationView = (TextView) rootView
				.findViewById(R.id.youyumain_location);
		// Sets the city once when the view is built; after that the broadcast receiver keeps it
		// current.
		locationView.setText(GpsConfig.getInstance(getContext()).getCityName());
		locationView.setOnClickListener(this);
		rootView.findViewById(R.id.youyumain_goto_loan).setOnClickListener(this);
		rootView.findViewById(R.id.youyumain_goto_creditcard).setOnClickListener(this);
		rootView.findViewById(R.id.youyumain_goto_creditinfo).setOnClickListener(this);
		rootView.findViewById(R.id.youyumain_goto_gjj).setOnClickListener(this);
		rootView.findViewById(R.id.youyumain_goto_shebao).setOnClickListener(this);
		rootView.findViewById(R.id.youyumain_goto_nearbank).setOnClickListener(this);
		rootView.findViewById(R.id.youyumain_goto_more).setOnClickListener(this);
		rootView.findViewById(R.id.youyumain_goto_loanmain).setOnClickListener(this);
		rootView.findViewById(R.id.youyumain_goto_creditcarhot).setOnClickListener(this);

		loanListView = (InnerListView) rootView
				.findViewById(R.id.youyumain_loan_list);
		bannerPager = (NewLooperPager) rootView
				.findViewById(R.id.youyumain_banner);
		bannerDots = (LinearLayout) rootView
				.findViewById(R.id.youyumain_banner_dots);

		hotCardImage = (ImageView) rootView
				.findViewById(R.id.youyumain_hotcard);
		hotCardImage.setOnClickListener(this);
	}
	
	private void loadData() {
		// Without a network no request is sent, but refreshView.stopRefresh() is still called, as on every
		// path of the callback below.
		if (!Utility.isNetworkAvailable(getContext())) {
			refreshView.stopRefresh();
			showToast(getResources().getString(R.string.net_error));
			return;
		}
		String apiUrl = AppConfig.getInstance(getContext()).getYouyuHomepageUrl();
		// The common parameters are sent as request headers, not as query or body fields.
		HashMap<String, String> params = CommonParams.buildCommonParams(getContext());
		new BaseRequest.Builder()
		.setUrl(apiUrl)
		.setHeaders(params)
		.execute(new ResultCallback<String>() {

			@Override
			public void onError(Request request, Exception e) {
				refreshView.stopRefresh();
				showToast("出了点问题");
			}

			@Override
			public void onSuccess(String result) throws XmlPullParserException, IOException {
				// The indicator is stopped before parsing, so a malformed body cannot leave it
				// spinning.
				refreshView.stopRefresh();
				if (TextUtils.isEmpty(result)) {
					showToast("未获取到数据");
				} else {
					try {
						// The loan list, the banner and the hot card are applied in order inside
						// one try. If a later step throws, for example because getHotCard()
						// returns null, the list and banner keep the new data while hotCardId
						// keeps its previous value.
						BeanYouyuMainData mainData = new Gson().fromJson(result, BeanYouyuMainData.class);
						hotLoanAdapter.resetItems(mainData.getHotLoan());
						hotLoanAdapter.notifyDataSetChanged();
						if (layoutInflater != null) {
							// A new adapter is built on every successful load and replaces the
							// previous one on the pager.
							bannerAdapter = new BannerPagerAdapter(layoutInflater);
							bannerAdapter.setBanners(mainData.getBanner());
							bannerPager.setAdapter(bannerAdapter);
							bannerAdapter.notifyDataSetChanged();
						}
						Utility.displayRoundedImage(hotCardImage, mainData.getHotCard().getPicUrl(), R.drawable.loading_defaul_rect_big);
						hotCardId = mainData.getHotCard().getCardId();
					} catch (Exception e) {
						showToast("数据解析错误");
					}
				}
			}

			@Override
			public void onFailure(String errorMessage) {
				refreshView.stopRefresh();
				showToast(errorMessage);
			}
		});
	}

	@Override
	public void onClick(View clickView) {
		Intent intent = new Intent();
		// The same flag is set for every target. Some targets are started through
		// getContext().startActivity instead of the fragment.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		switch (clickView.getId()) {
		case R.id.youyumain_location:
			intent.setClass(getContext(), CityPickerActivity.class);
			startActivity(intent);
			break;
		case R.id.youyumain_goto_loan:
		// Both loan tiles open the same web page, using loanUrl with the suffix added in onCreate.
		case R.id.youyumain_goto_loanmain:
			intent.setClass(getContext(),WebActivity.class);
			intent.putExtra("WEBPAGE_TITLE", "贷款");
			intent.putExtra("WEBPAGE_URL", loanUrl);
			startActivity(intent);
			break;
		case R.id.youyumain_goto_creditcard:
			intent.setClass(getContext(), ApplycardActivity.class);
			intent.putExtra("type_key", "TYPE_YY");
			startActivity(intent);
			break;
		case R.id.youyumain_goto_creditinfo:
			intent.setClass(getContext(), ToolSingleActivity.class);
			intent.putExtra("TOOLID_KEY", "1004");
			startActivity(intent);
			break;
		case R.id.youyumain_goto_gjj:
			intent.setClass(getContext(),WebActivity.class);
			intent.putExtra("WEBPAGE_TITLE", "查询公积金");
			intent.putExtra("WEBPAGE_URL", gjjUrl);
			startActivity(intent);
			break;
		case R.id.youyumain_goto_shebao:
			intent.setClass(getContext(),WebActivity.class);
			intent.putExtra("WEBPAGE_TITLE", "查询社保");
			intent.putExtra("WEBPAGE_URL", shebaoUrl);
			startActivity(intent);
			break;
		case R.id.youyumain_goto_nearbank:
			intent.setClass(getContext(), AroundBanksActivity.class);
			getContext().startActivity(intent);
			break;
		case R.id.youyumain_goto_more:
			intent.setClass(getContext(), ToolListActivity.class);
			getContext().startActivity(intent);
			break;
		case R.id.youyumain_goto_creditcarhot:
			intent.setClass(getContext(), HotCardsActivity.class);
			startActivity(intent);
			break;
		case R.id.youyumain_hotcard:
			// Ignores taps until a load has supplied a card id.
			if (!TextUtils.isEmpty(hotCardId)) {
				intent.setClass(getContext(), OpenCardDetailActivity.class);
				OpenCardDetailData cardData = new OpenCardDetailData();
				cardData.setIcardid(hotCardId);
				intent.putExtra("OpenCardDetailData", cardData);
				getContext().startActivity(intent);
			}
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (cityChangeReceiver != null) {
			// Pairs with the registration in onCreate. The null check covers a destroy without a
			// receiver having been created.
			getContext().unregisterReceiver(cityChangeReceiver);
		}
	}

	private void showToast(String string) {
		// Network callbacks can arrive after the fragment is detached, so toasts are shown only
		// while it is still added.
		if (isAdded()) {
			Toast.makeText(getContext(), string, Toast.LENGTH_SHORT).show();
		}
	}
}
