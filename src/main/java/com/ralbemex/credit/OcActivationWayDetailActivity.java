/*
 * Shows the ways to activate one bank's credit card: phone, SMS, web page, branch and
 * online-banking rows. When the caller passes a serialized "detailData" extra, it is bound to the
 * views at once. Otherwise the page fetches rows for bankId from the activation URL, parses the
 * XML, and hands the list through the handler to showResult, which binds the first row. The
 * handler dismisses the loading dialog and routes each message code to showResult or
 * showEmptyState. Clicks on the rows start a call, an SMS, a web page or the branch list, reading
 * the bound detailData or bankId.
 */
package com.ralbemex.credit;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.ralbemex.adapter.CardActivationAdapter;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.CardActivationData;
import com.ralbemex.data.CardActivationDetailData;
import com.ralbemex.data.RalbemexMap;
import com.ralbemex.data.XmlHelperData;
import com.ralbemex.net.CommonParams;
import com.ralbemex.net.callback.ResultCallback;
import com.ralbemex.net.request.BaseRequest;
import com.ralbemex.ui.InnerListView;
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
public class OcActivationWayDetailActivity extends BaseActivity implements OnClickListener {

	private static final String TAG = OcActivationWayDetailActivity.class.getSimpleName();
	private TextView headerTitle;

	private View phoneAct, messageAct, webAct, bankAct, ebankAct;

	private View contentView, noDataView, netErrorView, remarkView;
	private TextView noDataHint, phoneNumText, messageNumText, remarkText;

	private InnerListView ebankWayList;
	private CardActivationAdapter adapter;

	private CardActivationDetailData detailData;
	private List<CardActivationData> activationList;
	private String bankId, bankName;

	private ProgressDialog progressDialog;

	/**
	 * Both known codes dismiss the loading dialog before changing views, so success and failure
	 * close the dialog that loadData created. Any other code only dismisses it.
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
		setContentView(R.layout.activity_oc_activation_detail);
		// A non-null extra means the caller already holds the detail, and in that case the title
		// uses the bankName extra.
		detailData = (CardActivationDetailData) getIntent().getSerializableExtra("detailData");
		bankName = getIntent().getStringExtra("bankName");
		bankId = getIntent().getStringExtra("bankId");
		initViews();
		if (detailData != null) {
			bindDetail();
		} else {
			// With no detail passed, the page loads by bankId and takes the display name from the
			// bank-id mapping, which replaces any bankName extra.
			loadData();
			bankName = RalbemexMap.getFullBankNameById(bankId);
		}
	}

	private void initViews() {
		headerTitle = (TextView) findViewById(R.id.header_title);
		headerTitle.setText("激活方式");
		findViewById(R.id.header_back).setOnClickListener(this);
		phoneAct = findViewById(R.id.phone_act);
		messageAct = findViewById(R.id.message_act);
		webAct = findViewById(R.id.web_act);
		bankAct = findViewById(R.id.bank_act);
		ebankAct = findViewById(R.id.ebank_act);
		phoneNumText = (TextView) findViewById(R.id.phone_num);
		messageNumText = (TextView) findViewById(R.id.message_num);
		remarkText = (TextView) findViewById(R.id.remark_text);
		remarkView = findViewById(R.id.remark);

		contentView = findViewById(R.id.content_view);
		noDataView = findViewById(R.id.nodata);
		noDataHint = (TextView) noDataView.findViewById(R.id.nodata_hint);
		noDataHint.setText(getResources().getString(R.string.activation_list_nodata_tip));
		netErrorView = findViewById(R.id.neterror);
		// Tapping either placeholder calls loadData again through onClick.
		noDataView.setOnClickListener(this);
		netErrorView.setOnClickListener(this);

		phoneAct.setOnClickListener(this);
		messageAct.setOnClickListener(this);
		webAct.setOnClickListener(this);
		bankAct.setOnClickListener(this);
		ebankAct.setOnClickListener(this);
		ebankWayList = (InnerListView) findViewById(R.id.ebank_way_list);
		adapter = new CardActivationAdapter(this);
		ebankWayList.setAdapter(adapter);
	}

	/**
	 * Each way's row is visible only when its fields are non-empty, so a bank without a phone
	 * number has no phone row. bank_act is never toggled here and keeps its layout visibility.
	 */
	private void bindDetail() {
		if (detailData != null) {
			headerTitle.setText(bankName + "信用卡激活方式");
			if (!TextUtils.isEmpty(detailData.getNote())) {
				remarkView.setVisibility(View.VISIBLE);
				remarkText.setText(detailData.getNote());
			} else {
				remarkView.setVisibility(View.GONE);
			}
			if (!TextUtils.isEmpty(detailData.getPhone())) {
				phoneAct.setVisibility(View.VISIBLE);
				phoneNumText.setText(detailData.getPhone());
			} else {
				phoneAct.setVisibility(View.GONE);
			}
			// SMS needs both the content and the number, and the text reads as the content, then
			// "到", then the number.
			if (!TextUtils.isEmpty(detailData.getSmscontent()) && !TextUtils.isEmpty(detailData.getSmsphone())) {
				messageAct.setVisibility(View.VISIBLE);
				messageNumText.setText(detailData.getSmscontent() + "到" + detailData.getSmsphone());
			} else {
				messageAct.setVisibility(View.GONE);
			}
			if (!TextUtils.isEmpty(detailData.getWeb())) {
				webAct.setVisibility(View.VISIBLE);
			} else {
				webAct.setVisibility(View.GONE);
			}
			// Online-banking entries replace the adapter's items, and the inner list is redrawn.
			if (Utility.isNonEmpty(detailData.getEbank())) {
				ebankAct.setVisibility(View.VISIBLE);
				adapter.resetItems(detailData.getEbank());
				adapter.notifyDataSetChanged();
			} else {
				ebankAct.setVisibility(View.GONE);
			}
		}

	}

	private void loadData() {
		String webUrl = AppConfig.getInstance(this).getActivationUrl();
		HashMap<String, String> headers = CommonParams.buildCommonParams(this);
		// The common parameters plus bankId go as request headers, and the reply is XML with one
		// "row" element per entry.
		headers.put("bankId", bankId);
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
				// Walks parse events until the end of the document, and only "row" start tags
				// create entries. next() at the bottom advances for every event type, including
				// skipped ones.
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
								// The "cactivation" attribute holds JSON, which fastjson maps onto
								// CardActivationDetailData.
								ccdata.setCactivation(JSONObject.parseObject(cactivationString, CardActivationDetailData.class));
								list.add(ccdata);
							}
							break;
						case XmlPullParser.END_TAG:
							break;
					}
					eventType = parser.next();
				}
				// The whole list goes in one message even when it is empty, and showResult makes
				// the empty check.
				Message msg = Message.obtain();
				msg.what = 1048581;
				msg.obj = list;
				handler.sendMessage(msg);
			}

			@Override
			public void onFailure(String errorCode) {
				// Failure and error both send the empty-state code, and the handler never reads
				// msg.obj for it.
				Message msg = Message.obtain();
				msg.what = 1048576;
				msg.obj = errorCode;
				handler.sendMessage(msg);
			}
		});
		// The dialog is created after the request starts. The handler dismisses it only when this
		// field is set.
		progressDialog = Utility.createDefaultLoadingDialog(this);
	}

	@SuppressWarnings("unchecked")
	public void showResult(Message msg) {
		contentView.setVisibility(View.VISIBLE);
		netErrorView.setVisibility(View.GONE);
		noDataView.setVisibility(View.GONE);
		activationList = (List<CardActivationData>) msg.obj;
		if (activationList.size() > 0) {
			detailData = activationList.get(0).getCactivation();
			bindDetail();
		} else {
			showEmptyState();
		}
	}

	/**
	 * Does nothing when activationList already holds rows, so a failed retry after a good load
	 * keeps the content visible. Otherwise it hides the content and picks a placeholder by
	 * connectivity: the no-data hint when online, the network-error view when offline.
	 */
	private void showEmptyState() {
		if (!Utility.isNonEmpty(activationList)) {
			contentView.setVisibility(View.GONE);
			if (Utility.isNetworkAvailable(this)) {
				netErrorView.setVisibility(View.GONE);
				noDataView.setVisibility(View.VISIBLE);
			} else {
				netErrorView.setVisibility(View.VISIBLE);
				noDataView.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// One Intent serves both the web and branch cases, and each sets its own target class.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.header_back:
			finish();
			break;
		case R.id.nodata:
		case R.id.neterror:
			loadData();
			break;
		case R.id.phone_act:
			String phoneNum = detailData.getPhone();
			if(TextUtils.isEmpty(detailData.getPhone())){
				Toast.makeText(OcActivationWayDetailActivity.this, "该商户暂无电话", Toast.LENGTH_SHORT).show();
			}else{
				// Dashes are stripped before dialing, for example "12-34" becomes "1234".
				Utility.callPhone(OcActivationWayDetailActivity.this, phoneNum.replaceAll("-", ""));
			}
			break;
		case R.id.message_act:
			if (!TextUtils.isEmpty(detailData.getSmscontent()) && !TextUtils.isEmpty(detailData.getSmsphone())) {
				Utility.sendSms(this, detailData.getSmsphone(), detailData.getSmscontent());
			}
			break;
		case R.id.web_act:
			intent.setClass(this, WebActivity.class);
			// WebActivity receives the URL and a title built from bankName, as in the header.
			intent.putExtra("WEBPAGE_URL", detailData.getWeb());
			intent.putExtra("WEBPAGE_TITLE", bankName + "信用卡激活方式");
			startActivity(intent);
			break;
		case R.id.bank_act:
			// The branch list opens only when a bankId extra was given, and the tap is ignored
			// otherwise.
			if (!TextUtils.isEmpty(bankId)) {
				intent.setClass(this, BankAddrListActivity.class);
				intent.putExtra("bankId", bankId);
				startActivity(intent);
			}
			break;
		}
	}
}
