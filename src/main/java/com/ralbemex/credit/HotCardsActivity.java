/*
 * Shows a ranked list of cards fetched from a server, with a header image chosen by how many
 * entries came back. onCreate builds the views and then calls loadTopCards, which opens a loading
 * dialog and sends a request with the common parameters as headers. TopCardsCallback turns each
 * outcome into a Message for the handler. The handler, on the main thread, closes the dialog and
 * then either fills the adapter or shows a toast and an empty view. Tapping either empty view
 * repeats the whole request cycle.
 */
package com.ralbemex.credit;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralbemex.adapter.TopCardAdapter;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.TopCardData;
import com.ralbemex.net.CommonParams;
import com.ralbemex.net.callback.ResultCallback;
import com.ralbemex.net.request.BaseRequest;
import com.ralbemex.ui.XListView;
import com.ralbemex.util.AppConfig;
import com.ralbemex.util.Utility;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class HotCardsActivity extends BaseActivity implements View.OnClickListener {

	private XListView listView;

	private TextView titleText;

	private TopCardAdapter adapter;

	private View noDataView;
	private View noNetView;
	private View contentView;

	private ImageView topCardImage;

	/**
	 * Ten header drawables ordered by count; the handler picks one by list size, so index i stands
	 * for a list of i+1 entries.
	 */
	private int[] rankImageIds = {R.drawable.header_top_1, R.drawable.header_top_2, R.drawable.header_top_3,
			R.drawable.header_top_4, R.drawable.header_top_5, R.drawable.header_top_6, R.drawable.header_top_7,
			R.drawable.header_top_8, R.drawable.header_top_9, R.drawable.header_top_10};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hot_cards);

		initViews();

		loadTopCards();
	}


	/**
	 * Must run before loadTopCards, since the handler uses listView, adapter, topCardImage and the
	 * empty views that are set up here.
	 */
	private void initViews() {
		findViewById(R.id.header_back).setOnClickListener(this);
		titleText = (TextView) findViewById(R.id.header_title);
		listView = (XListView) findViewById(R.id.list_top);
		listView.setXListViewListener(new XListView.XListViewListener() {

			@Override
			public void onLoadMore() {

			}

			@Override
			public void onRefresh() {
				loadTopCards();
			}
		});
		// Pull-to-refresh is switched off, so the onRefresh above only runs if it is enabled
		// elsewhere; the handler still calls stopRefresh after every load.
		listView.setPullRefreshEnable(false);
		adapter = new TopCardAdapter(this);

		// The header holds topCardImage, which the handler later swaps for the drawable matching
		// the number of cards.
		View headerView = LayoutInflater.from(this).inflate(R.layout.header_top_card, null);
		topCardImage = (ImageView) headerView.findViewById(R.id.img_top);
		listView.addHeaderView(headerView);

		listView.setAdapter(adapter);
		titleText.setText("人气榜");
		findViewById(R.id.rl_comment_bg).setBackgroundColor(getResources().getColor(R.color.top_card_header));
		noDataView = findViewById(R.id.view_no_data);
		noNetView = findViewById(R.id.view_no_net);
		contentView = findViewById(R.id.ll_content);
		noDataView.setOnClickListener(this);
		noNetView.setOnClickListener(this);

	}

	/**
	 * Every call opens the loading dialog, and only handleMessage closes it, so each path in
	 * TopCardsCallback has to post a message.
	 */
	private void loadTopCards() {
		String url = AppConfig.getInstance(this).getQueryTopCardsUrl();
		HashMap<String, String> paramsMap = CommonParams.buildCommonParams(this);
		showDefaultLoadingDialog();
		new BaseRequest.Builder()
				.setUrl(url)
				.setHeaders(paramsMap)
				.execute(new TopCardsCallback());
	}

	class TopCardsCallback extends ResultCallback<String> {

		@Override
		public void onSuccess(final String resultStr) throws XmlPullParserException, IOException {
			Gson gson = new Gson();
			Type type = new TypeToken<List<TopCardData>>() {
			}.getType();
			List<TopCardData> topList = gson.fromJson(resultStr, type);
			Utility.ignoreResult("HotCardsActivity", topList.toString());
			Message msg = new Message();
			msg.what = 1048581;
			msg.obj = topList;
			// Sending through the handler moves the UI work onto the handler's thread, whatever
			// thread this callback runs on.
			handler.sendMessage(msg);
		}

		@Override
		public void onFailure(final String errorStr) {
			Message msg = new Message();
			msg.what = 1048576;
			msg.obj = errorStr;
			handler.sendMessage(msg);
		}

		@Override
		public void onError(final Request request, final Exception e) {
			Message msg = new Message();
			msg.what = 1048576;
			msg.obj = getResources().getString(R.string.friendly_error_toast);
			handler.sendMessage(msg);
		}
	}

	// 1048581: top cards loaded, 1048576: request failed with a message to show
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			// Runs on the thread that created the handler, the main thread for an activity field,
			// so views can be changed here; the dialog and refresh state are reset before either
			// outcome is handled.
			dismissLoadingDialog();
			listView.stopRefresh();
			switch (msg.what) {
				case 1048581:
					List<TopCardData> data = (List<TopCardData>) msg.obj;
					if (data != null && data.size() > 0) {
						hideEmptyViews();
						// With 3 cards, index 3 - 1 = 2 selects header_top_3; the size check above
						// keeps the index from going below zero.
						topCardImage.setImageDrawable(getResources().getDrawable(rankImageIds[data.size() - 1]));
						adapter.setItems(data);
					} else {
						// A null or empty list counts as no data rather than as a failure, so no
						// toast is shown.
						showNoData();
					}
					break;
				case 1048576:
					String msgData = (String) msg.obj;
					Toast.makeText(HotCardsActivity.this, msgData, Toast.LENGTH_SHORT).show();
					// Which empty view appears depends on connectivity at this moment, not on the
					// kind of failure that was reported.
					showNetworkError();
					break;
			}
		}
	};


	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
			case R.id.header_back:
				finish();
				break;
			// Both empty views act as retry buttons and rerun the full load, loading dialog
			// included.
			case R.id.view_no_data:
			case R.id.view_no_net:
				loadTopCards();
				break;
		}
	}

	/**
	 * Only the two empty views are toggled, never contentView, and showing one always hides the
	 * other.
	 */
	public void showNoData() {
		noDataView.setVisibility(View.VISIBLE);
		noNetView.setVisibility(View.GONE);
	}

	public void showNoNet() {
		noDataView.setVisibility(View.GONE);
		noNetView.setVisibility(View.VISIBLE);
	}

	/**
	 * With a connection the failure is shown as no data; without one it is shown as no network.
	 */
	public void showNetworkError() {
		boolean isNetworkAvailable = Utility.isNetworkAvailable(this);
		if (isNetworkAvailable) {
			showNoData();
		} else {
			showNoNet();
		}
	}

	/**
	 * Called once a non-empty list arrives, so an empty view left by an earlier failure does not
	 * stay over the results.
	 */
	public void hideEmptyViews() {
		noDataView.setVisibility(View.GONE);
		noNetView.setVisibility(View.GONE);
	}

	// Sample response of the top cards query; not read anywhere.
	private String sampleResponse = "{\n" +
			"    \"code\": \"1\",\n" +
			"    \"data\": [\n" +
			"        {\n" +
			"            \"cardId\": \"3587\",\n" +
			"            \"cardName\": \"中信YUONG卡青年版黑原力白金卡\",\n" +
			"            \"picUrl\": \"http://images.example/imgs/business/2016/5/13/4a05c3a5-75bb-4050-a0e9-cab87eda.jpg\",\n" +
			"            \"rank\": \"1\",\n" +
			"            \"rankTitle\": \"圣诞节之观影卡\",\n" +
			"            \"reason1\": \"2016年10月前,开卡就送全年免费观影每周三\",\n" +
			"            \"rerason2\": \"六店内刷卡返现5%消费金中信YUONG卡青年版黑原力白金卡办卡在家乐福刷卡免去排队结算之苦\"\n" +
			"        },\n" +
			"         {\n" +
			"            \"cardId\": \"3587\",\n" +
			"            \"cardName\": \"中信YUONG卡青年版黑原力白金卡\",\n" +
			"            \"picUrl\": \"http://images.example/imgs/business/2016/5/13/4a05c3a5-75bb-4050-a0e9-cab87eda.jpg\",\n" +
			"            \"rank\": \"6\",\n" +
			"            \"rankTitle\": \"圣诞节之观影卡\",\n" +
			"            \"reason1\": \"2016年10月前,开卡就送全年免费观影每周三\",\n" +
			"            \"rerason2\": \"六店内刷卡返现5%消费金中信YUONG卡青年版黑原力白金卡办卡在家乐福刷卡免去排队结算之苦\"\n" +
			"        },\n" +
			"         {\n" +
			"            \"cardId\": \"3587\",\n" +
			"            \"cardName\": \"中信YUONG卡青年版黑原力白金卡\",\n" +
			"            \"picUrl\": \"http://images.example/imgs/business/2016/5/13/4a05c3a5-75bb-4050-a0e9-cab87eda.jpg\",\n" +
			"            \"rank\": \"1\",\n" +
			"            \"rankTitle\": \"圣诞节之观影卡\",\n" +
			"            \"reason1\": \"2016年10月前,开卡就送全年免费观影每周三\",\n" +
			"            \"rerason2\": \"六店内刷卡返现5%消费金中信YUONG卡青年版黑原力白金卡办卡在家乐福刷卡免去排队结算之苦\"\n" +
			"        },\n" +
			"        {\n" +
			"            \"cardId\": \"3587\",\n" +
			"            \"cardName\": \"中信YUONG卡青年版黑原力白金卡\",\n" +
			"            \"picUrl\": \"http://images.example/imgs/business/2016/5/13/4a05c3a5-75bb-4050-a0e9-cab87eda.jpg\",\n" +
			"            \"rank\": \"2\",\n" +
			"            \"rankTitle\": \"圣诞节之观影卡\",\n" +
			"            \"reason1\": \"2016年10月前,开卡就送全年免费观影每周三\",\n" +
			"            \"rerason2\": \"六店内刷卡返现5%消费金中信YUONG卡青年版黑原力白金卡办卡在家乐福刷卡免去排队结算之苦\"\n" +
			"        }\n" +
			"    ],\n" +
			"    \"desc\": \"\"\n" +
			"}";
}
