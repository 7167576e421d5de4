/*
 * Lists credit card activation entries for the banks returned by the activation URL. loadData
 * sends the common parameters with an empty "data" header, and parses each XML "row" into a
 * CardActivationData with bank id, name, icon and JSON activation detail. It then posts the list
 * to the handler, which dismisses the loading dialog and calls showResult or showEmptyState. A
 * non-empty list is handed to the adapter. Otherwise a placeholder chosen by connectivity is
 * shown, and tapping it retries.
 */
package com.ralbemex.credit;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ralbemex.adapter.CardActivationAdapter2;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.CardActivationData;
import com.ralbemex.data.CardActivationDetailData;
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
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 信用卡激活方式
 */
public class OcActivationWaysActivity extends BaseActivity implements OnClickListener {

	private static final String TAG = OcActivationWaysActivity.class.getSimpleName();

	private ListView bankListView;
	private CardActivationAdapter2 activationAdapter;

	private View noDataView, netErrorView;
	private TextView noDataHint;

	private List<CardActivationData> activationList;

	private ProgressDialog progressDialog;

	/**
	 * Dismisses the loading dialog for either known code, then routes to showResult or
	 * showEmptyState. msg.obj is read only for the success code.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			switch (msg.what) {
			case 1048581:
				showResult(msg);
				break;
			case 1048576:
				showEmptyState();
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_oc_activation_ways);
		initViews();
		// Views must exist before loadData, because the handler touches them once the reply
		// arrives.
		loadData();
	}

	private void initViews() {
		TextView headerTitle = (TextView) findViewById(R.id.header_title);
		headerTitle.setText(getResources().getString(R.string.activation_title));
		findViewById(R.id.header_back).setOnClickListener(this);

		bankListView = (ListView) findViewById(R.id.bank_list);

		noDataView = findViewById(R.id.nodata);
		noDataHint = (TextView) noDataView.findViewById(R.id.nodata_hint);
		noDataHint.setText(getResources().getString(R.string.activation_list_nodata_tip));
		netErrorView = findViewById(R.id.neterror);

		// 无数据时点击重新请求
		noDataView.setOnClickListener(this);
		// onClick reruns loadData for both placeholders, and the back header finishes the
		// activity.
		netErrorView.setOnClickListener(this);

		activationAdapter = new CardActivationAdapter2(this);
		bankListView.setAdapter(activationAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_back:
			finish();
			break;
		case R.id.nodata:
		case R.id.neterror:
			loadData();
			break;
		}
	}

	private void loadData() {
		String webUrl = AppConfig.getInstance(this).getActivationUrl();
		HashMap<String, String> headers = CommonParams.buildCommonParams(this);
		// An empty "data" header goes in place of the bankId header the detail page sends.
		headers.put("data", "");
		new BaseRequest.Builder().setUrl(webUrl).setHeaders(headers).execute(new ResultCallback<XmlHelperData>() {
			@Override
			public void onError(Request request, Exception e) {
				Message msg = Message.obtain();
				msg.what = 1048576;
				msg.obj = "出错啦";
				handler.sendMessage(msg);
			}

			@Override
			public void onSuccess(XmlHelperData xmlHelperData) throws XmlPullParserException, IOException {
				XmlPullParser parser = xmlHelperData.getParser();
				int eventType = parser.getEventType();
				String nodeName;
				List<CardActivationData> list = new ArrayList<CardActivationData>();
				// Walks every parse event to the end of the document, and builds entries only from
				// "row" start tags.
				while (XmlPullParser.END_DOCUMENT != eventType) {
					nodeName = parser.getName();
					switch (eventType) {
					case XmlPullParser.START_TAG:
						if ("row".equals(nodeName)) {
							// 获取标签属性值
							CardActivationData ccdata = new CardActivationData();
							String cactivationString = parser.getAttributeValue(null, "cactivation");
							ccdata.setIbankid(parser.getAttributeValue(null, "ibankid"));
							ccdata.setCbankname(parser.getAttributeValue(null, "cbankname"));
							// The icon attribute is read here for the adapter's list rows.
							ccdata.setCbankicon(parser.getAttributeValue(null, "cbankicon"));
							// The "cactivation" JSON becomes a CardActivationDetailData through
							// fastjson.
							ccdata.setCactivation(JSONObject.parseObject(cactivationString, CardActivationDetailData.class));
							list.add(ccdata);
						}
						break;
					case XmlPullParser.END_TAG:
						break;
					}
					eventType = parser.next();
				}
				// The full list is posted even when empty, and showResult decides what to show.
				Message msg = Message.obtain();
				msg.what = 1048581;
				msg.obj = list;
				handler.sendMessage(msg);
			}

			@Override
			public void onFailure(String errorCode) {
				// Failure and error both lead to the empty-state code.
				Message msg = Message.obtain();
				msg.what = 1048576;
				msg.obj = errorCode;
				handler.sendMessage(msg);
			}
		});
		// The dialog exists only after the first loadData, which is why the handler checks it for
		// null.
		progressDialog = Utility.createDefaultLoadingDialog(this);
	}

	@SuppressWarnings("unchecked")
	public void showResult(Message msg) {
		// The list is made visible before the size check. An empty result then goes to
		// showEmptyState, which hides it again.
		bankListView.setVisibility(View.VISIBLE);
		netErrorView.setVisibility(View.GONE);
		noDataView.setVisibility(View.GONE);
		activationList = (List<CardActivationData>) msg.obj;
		if (activationList.size() > 0) {
			activationAdapter.resetItems(activationList);
			activationAdapter.notifyDataSetChanged();
		} else {
			showEmptyState();
		}

	}

	private void showEmptyState() {
		// Skipped when rows from an earlier load exist, so they stay on screen. Otherwise the list
		// is hidden, and the no-data hint shows when online or the network-error view when
		// offline.
		if (!Utility.isNonEmpty(activationList)) {
			bankListView.setVisibility(View.GONE);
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
