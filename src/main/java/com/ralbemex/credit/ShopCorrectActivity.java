/*
 * Lets the user correct a shop's details and its bank offer, then send the correction to the
 * server. onCreate takes an optional ShopInfoData and a shopId from the intent, wires the views
 * and fills them from the shop and its first bank entry. Tapping the bank field either shows a
 * toast, when there is exactly one bank, or opens a list dialog whose choice rewrites the bank,
 * title and time fields. Submitting gathers every field into a map, turns the shown bank name into
 * an id and starts a ReportTask, whose result comes back through messageHandler9. The activity
 * closes right after the request starts.
 */
package com.ralbemex.credit;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.BankSaleData;
import com.ralbemex.data.RalbemexMap;
import com.ralbemex.data.ShopInfoData;
import com.ralbemex.net.ReportTask;
import com.ralbemex.util.AppConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ShopCorrectActivity extends BaseActivity implements
		android.view.View.OnClickListener {
	private Dialog bankDialog;
	private LinearLayout correctLayout;
	private TextView headerTitleView;
	private TextView headerRightView;
	private EditText shopNameEdit;
	private EditText shopAddressEdit;
	private EditText shopPhoneEdit;
	private TextView bankView;
	private EditText saleTitleEdit;
	private EditText activityTimeEdit;
	private EditText saleDetailEdit;
	private Button submitButton;
	/**
	 * Taken from shopInfo and null when no shop was passed. The picker dialog and BankListAdapter
	 * both read it live.
	 */
	private ArrayList<BankSaleData> bankList;

	private ShopInfoData shopInfo;
	private String shopName;
	private String shopAddress;
	private String shopPhone;
	private String saleTitle;
	private String saleDetail;
	private String shopId;
	private String bankId;
	private String activityTime;
	private String bankName;
	private ReportTask requestTask;
	/**
	 * A new map is built on each submit; ReportTask gets it along with the URL and shopId.
	 */
	private Map<String,String> requestParams;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shoperror_correct);
		shopInfo = (ShopInfoData) getIntent().getSerializableExtra(
				"shopData");
		// shopId is a separate extra, passed unchanged to the request, so it may be null even when
		// shopData is present.
		shopId = getIntent().getStringExtra("shopId");
		if (shopInfo != null) {
			bankList = shopInfo.getBankList();
		}
		// initViews must run first, because fillViews writes into the view fields it assigns.
		initViews();
		fillViews();
	}

	public void initViews() {
		headerTitleView = (TextView) findViewById(R.id.header_title);
		headerRightView = (TextView) findViewById(R.id.header_right);
		headerRightView.setVisibility(View.VISIBLE);
		shopNameEdit = (EditText) findViewById(R.id.shoperror_shop_name);
		shopAddressEdit = (EditText) findViewById(R.id.shoperror_shop_address);
		shopPhoneEdit = (EditText) findViewById(R.id.shoperror_shop_phone);
		correctLayout = (LinearLayout) findViewById(R.id.shoperror_correct_linear);
		bankView = (TextView) findViewById(R.id.shoperror_shop_bank);
		saleTitleEdit = (EditText) findViewById(R.id.shoperror_shop_content);
		activityTimeEdit = (EditText) findViewById(R.id.shoperror_shop_time);
		saleDetailEdit = (EditText) findViewById(R.id.shoperror_shop_other);
		submitButton = (Button) findViewById(R.id.shoperror_btn_submit);
		findViewById(R.id.header_back).setOnClickListener(this);
		headerRightView.setOnClickListener(this);
		bankView.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		// The hint is cleared while the detail field has focus. On losing focus the hint is set
		// again; it is only seen while the field is empty.
		saleDetailEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					saleDetailEdit.setHint(null);
				} else {
					String detail = saleDetailEdit.getText().toString();
					if (detail != null || "".equals(detail)) {
						saleDetailEdit.setHint("添加优惠详情");
					}

				}
			}
		});
	}

	public void fillViews() {
		headerTitleView.setText("修改商家信息");
		if (shopInfo != null) {
			shopNameEdit.setText(shopInfo.getName());
			// Puts the cursor at the end of the name; getName() must not be null here.
			shopNameEdit.setSelection(shopInfo.getName().length());
			shopAddressEdit.setText(shopInfo.getAddress());
			shopPhoneEdit.setText(shopInfo.getPhoneNum());
			// The first bank entry is the default; an empty list leaves those three fields as the
			// layout set them.
			if (bankList != null && bankList.size() > 0) {
				BankSaleData defaultSaleData = bankList.get(0);
				bankView.setText(defaultSaleData.getBankName());
				saleTitleEdit.setText(defaultSaleData.getTitle());
				activityTimeEdit.setText(defaultSaleData.getActivityTime());
			}
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.header_back:
			finish();
			break;
		case R.id.shoperror_shop_bank:

			// 需要适配bank数据
			if (bankList != null && bankList.size() == 1) {
				showToast("只有"+bankList.get(0).getBankName());
			} else {
				// A new dialog and adapter are created on every tap. BankListAdapter shows no rows
				// when bankList is not set.
				bankDialog = new AlertDialog.Builder(this).create();
				LayoutInflater inflater = LayoutInflater.from(this);
				View dialogView = inflater.inflate(
						R.layout.alert_dialog_banklist, null);
				ListView bankListView = (ListView) dialogView
						.findViewById(R.id.shoperror_dialog_list);
				BankListAdapter bankAdapter = new BankListAdapter();
				bankListView.setAdapter(bankAdapter);
				bankListView.setOnTouchListener(new View.OnTouchListener() {

					// Blocks scrolling of the bank list
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Only ACTION_MOVE is consumed; taps still reach the list, so items can be
						// picked.
						switch (event.getAction()) {
						case MotionEvent.ACTION_MOVE:
							return true;
						}
						return false;
					}
				});
				bankDialog.show();
				// The dialog's content is replaced with the custom list after show().
				bankDialog.setContentView(dialogView);
				bankListView
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(
									AdapterView<?> parent,
									View itemView,
									int position, long itemId) {
								// Adapter rows are bankList in the same order, so position indexes
								// the list directly.
								BankSaleData bankData = bankList
										.get(position);
								bankView.setText(bankData
										.getBankName());
								saleTitleEdit.setText(bankData
										.getTitle());
								activityTimeEdit.setText(bankData
										.getActivityTime());
								bankDialog.dismiss();
							}
						});
			}
			break;
		case R.id.shoperror_btn_submit:
			// The request runs asynchronously; the activity finishes without waiting for the
			// result.
			submitCorrection();
			finish();
			break;
		}
	}

	public void submitCorrection() {
		requestParams=new HashMap<String, String>();
		shopName = shopNameEdit.getText().toString();
		shopAddress = shopAddressEdit.getText().toString();
		shopPhone = shopPhoneEdit.getText().toString();
		saleTitle = saleTitleEdit.getText().toString();
		saleDetail = saleDetailEdit.getText().toString();
		activityTime = activityTimeEdit.getText().toString();

		bankName = bankView.getText().toString();
		// bankId
		bankId = RalbemexMap.getBankIdByName(bankName);
		requestParams.put("name", shopName);
		requestParams.put("address", shopAddress);
		requestParams.put("bankId", bankId);
		requestParams.put("title", saleTitle);
		requestParams.put("detail", saleDetail);
		requestParams.put("phone", shopPhone);
		requestParams.put("activityTime", activityTime);
		// Request code 5 is fixed for this report.
		startRequest(shopId, 5,requestParams);
	}

	/**
	 * A new ReportTask starts only when there is none or the last one has stopped; a submit made
	 * while one is running is dropped without notice.
	 */
	private void startRequest(String shopIds,int requestCode,Map<String,String> params){
		boolean isRequesting=false;
		if(requestTask!=null)isRequesting=requestTask.isRunning();
		if(!isRequesting){
			String report_url=AppConfig.getInstance(this).getSubmitWrongUrl();
			requestTask=new ReportTask(this, messageHandler9,report_url, shopIds, requestCode, params);
			requestTask.start();
		}
	}

	private Handler messageHandler9 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only what == 1048582 shows the thanks toast; any other message is ignored.
			switch (msg.what) {
			case 1048582:
				showToast("提交成功，感谢您对广大消费者提供准确的信息！");
				break;
			}
		}
	};

	/**
	 * Reads the activity's bankList directly, so the rows follow that list; getCount returns 0
	 * when it is null.
	 */
	class BankListAdapter extends BaseAdapter {

		public BankListAdapter() {
		}

		@Override
		public int getCount() {
			return bankList == null ? 0 : bankList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the bank name string, not the BankSaleData.
			return bankList.get(position).getBankName();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a fresh TextView row each time instead of reusing convertView; the item
			// layout's root must be a TextView.
			TextView tView = (TextView) LayoutInflater.from(
					ShopCorrectActivity.this).inflate(
					R.layout.alert_dialog_list_item, null);
			tView.setText(bankList.get(position).getBankName());
			return tView;
		}
	}
}
