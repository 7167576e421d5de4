/*
 * Shows one card's spending as a pie chart of per-type totals inside a list header, with an
 * expandable list of month bill groups below it. onCreateView finds the views, prepares the list
 * and calls requestBills. The request callbacks post messages to handler, which either switches to
 * a placeholder view or hands the JSON to parseBillJson. parseBillJson stores the per-type totals
 * in billDatas, draws the pie through updatePie and gives the month groups to the adapter;
 * onPieSelected later reads the same billDatas to describe a tapped slice. Tapping a placeholder
 * or receiving the refresh broadcast calls requestBills again.
 */
package com.ralbemex.credit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralbemex.adapter.BillStatementAdapter;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.BillStatementListData;
import com.ralbemex.data.BillStatementListData.BillData;
import com.ralbemex.data.BillStatementListData.MonthBillData;
import com.ralbemex.data.CardData;
import com.ralbemex.net.CommonParams;
import com.ralbemex.net.callback.ResultCallback;
import com.ralbemex.net.request.BaseRequest;
import com.ralbemex.util.AppConfig;
import com.ralbemex.util.Utility;
import com.ralbemex.ui.SelectPieView;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Serves as the click listener for the back arrow and both placeholder views, and as the pie's
 * selection callback.
 */
public class NewFragmentBillStatement extends Fragment implements OnClickListener, SelectPieView.OnPieSelectListener{

	private View netErrorView, noDataView;
	private TextView moneyView, titleView, headerTimeView;

	private ImageView selectImage;

	private SelectPieView pieView;

	private ExpandableListView billList;
	private BillStatementAdapter adapter;
	private View headerView;

	private ArrayList<SelectPieView.PieItem> pieItems;

	private CardData card;
	private OnBackClickListener backListener;
	private RefreshReceiver refreshReceiver;

	/**
	 * Built with the no-argument constructor when the fragment is constructed, so messages from
	 * requestBills' callbacks are handled on the Looper of the thread that created the fragment.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// request failed
			case 1048576:
				billList.setVisibility(View.GONE);
				// On failure the list is hidden, and connectivity decides which placeholder
				// appears: no-data when a network is available, net-error otherwise. onClick
				// retries from either one.
				if (Utility.isNetworkAvailable(getActivity())) {
					
					noDataView.setVisibility(View.VISIBLE);
					netErrorView.setVisibility(View.GONE);
				} else {
					
					
					netErrorView.setVisibility(View.VISIBLE);
					noDataView.setVisibility(View.GONE);
				}
				break;
			
			// bill statement loaded
			case 1048581:
				billList.setVisibility(View.VISIBLE);
				netErrorView.setVisibility(View.GONE);
				noDataView.setVisibility(View.GONE);
				// obj holds the response body, which onSuccess only posts when it is non-empty.
				String json = (String) msg.obj;
				parseBillJson(json);
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Per-type totals from the "header" array, in response order. Their indexes match the PieItem
	 * positions that updatePie assigns, which is how onPieSelected maps a slice back to its data.
	 * Null after a response whose header is empty.
	 */
	private ArrayList<BillData> billDatas; 

	/**
	 * Reads headerTime, a header array of {consumeType, consumeTypeId, money}, and a list object
	 * holding "unsettled" and "current" month objects plus a "last" array of month objects. Each
	 * month carries repayStatus, month, money and a bills array. Groups are appended in the order
	 * unsettled, current, last, and empty ones are skipped, so the adapter receives between zero
	 * and three groups.
	 */
	private void parseBillJson(String json) {
		try {
			JSONObject root = new JSONObject(json);
			String headerTime = Utility.getJsonString(root, "headerTime");
			headerTimeView.setText(headerTime);
			JSONArray headArr = Utility.getJsonArray(root, "header");
			// If "header" is empty, nothing else is parsed: billDatas is cleared and the no-data
			// view replaces the header and list.
			if (headArr.length() > 0) {
				billDatas = new ArrayList<BillData>();

			
				for (int i = 0; i < headArr.length(); i++) {
					JSONObject curObject = (JSONObject) headArr.get(i);
					String consumeType = Utility.getJsonString(curObject,
							"consumeType");
					String consumeTypeId = Utility.getJsonString(curObject,
							"consumeTypeId");
					String money = Utility.getJsonString(curObject, "money");

					BillData billData = new BillData();
					billData.setCosumeType(consumeType);
					billData.setConsumeTypeId(consumeTypeId);
					// An empty amount becomes "0", because updatePie and onPieSelected pass every
					// amount to Float.parseFloat, which throws on an empty string.
					if (TextUtils.isEmpty(money)) {
						money = "0";
					}
					billData.setMoney(money);
					billDatas.add(billData);
				}

				
				// The pie is drawn from the header totals before any list group is parsed.
				updatePie(billDatas);
				ArrayList<BillStatementListData> datas = new ArrayList<BillStatementListData>();
				
				JSONObject curData;
				JSONObject listObj=Utility.getJsonObject(root,"list");
				
				curData=Utility.getJsonObject(listObj,"unsettled");
				BillStatementListData usDatas = null;
				// length() counts the object's keys, so an unsettled object with no keys adds no
				// group.
				if (curData.length() > 0) {
					String status = Utility.getJsonString(curData, "repayStatus");
					String header = Utility.getJsonString(curData, "month");
					String money = Utility.getJsonString(curData, "money");
					JSONArray bills = Utility.getJsonArray(curData, "bills");
					ArrayList<BillData> billItem = new ArrayList<BillData>();
					for (int i = 0; i < bills.length(); i++) {
						JSONObject curObject = (JSONObject) bills.get(i);
						BillData data = new BillData();

						String consumeTypeId = Utility.getJsonString(curObject,
								"consumeTypeId");
						String consumeType = Utility.getJsonString(curObject,
								"consumeType");
						String billMoney = Utility.getJsonString(curObject, "money");
						data.setConsumeTypeId(consumeTypeId);
						data.setCosumeType(consumeType);
						data.setMoney(billMoney);
						billItem.add(data);
					}

					usDatas = new BillStatementListData();
					// This local list shadows the billDatas field, which keeps the header totals
					// that onPieSelected relies on.
					ArrayList<MonthBillData> billDatas = new ArrayList<MonthBillData>();

					MonthBillData monthData = new MonthBillData();
					monthData.setMonth(header);
					monthData.setMoney(money);
					monthData.setRepayStatus(status);
					monthData.setBillDatas(billItem);
					billDatas.add(monthData);

					// Type 0 is set on the unsettled group, which holds a single month entry.
					usDatas.setType(0);
					usDatas.setMonthBillDatas(billDatas);
					if(bills!=null){
						datas.add(usDatas);
					}
				}
				
				curData=Utility.getJsonObject(listObj,"current");
				BillStatementListData curDatas = null;
				// Parsed the same way as the unsettled block; the resulting group is tagged type
				// 1.
				if (curData.length() > 0) {
					String status = Utility.getJsonString(curData, "repayStatus");
					String header = Utility.getJsonString(curData, "month");
					String money = Utility.getJsonString(curData, "money");
					JSONArray bills = Utility.getJsonArray(curData, "bills");
					ArrayList<BillData> billItem = new ArrayList<BillData>();
					for (int i = 0; i < bills.length(); i++) {
						JSONObject curObject = (JSONObject) bills.get(i);
						BillData data = new BillData();

						String consumeTypeId = Utility.getJsonString(curObject,
								"consumeTypeId");
						String consumeType = Utility.getJsonString(curObject,
								"consumeType");
						String billMoney = Utility.getJsonString(curObject, "money");
						data.setConsumeTypeId(consumeTypeId);
						data.setCosumeType(consumeType);
						data.setMoney(billMoney);
						billItem.add(data);
					}

					curDatas = new BillStatementListData();
					ArrayList<MonthBillData> billDatas = new ArrayList<MonthBillData>();

					MonthBillData monthData = new MonthBillData();
					monthData.setMonth(header);
					monthData.setMoney(money);
					monthData.setRepayStatus(status);
					monthData.setBillDatas(billItem);
					billDatas.add(monthData);

					curDatas.setType(1);
					curDatas.setMonthBillDatas(billDatas);
					if(bills!=null){
						datas.add(curDatas);
					}
				}
				
				
				JSONArray lastArr=Utility.getJsonArray(listObj,"last");
				BillStatementListData lastDatas=null;
				// "last" is an array, so this group holds one month entry per element, in response
				// order, and is tagged type 2. For example, two elements give one group containing
				// two month entries.
				if(lastArr.length()>0){
					ArrayList<MonthBillData> billDatas = new ArrayList<MonthBillData>();
					
					 lastDatas = new BillStatementListData();
					 
					 for(int i=0;i<lastArr.length();i++){
						 MonthBillData monthBillData=new MonthBillData();
						 JSONObject curObject = (JSONObject) lastArr.get(i);
						
						 String money=Utility.getJsonString(curObject,"money");
						 String  month=Utility.getJsonString(curObject,"month");
						 String repayStatus=Utility.getJsonString(curObject,"repayStatus");
						 monthBillData.setMoney(money);
						 monthBillData.setMonth(month);
						 monthBillData.setRepayStatus(repayStatus);
						 // Like the unsettled and current groups, an absent "bills" is tolerated.
						 JSONArray bills=Utility.getJsonArray(curObject,"bills");
						 
						 
						 ArrayList<BillData> billItem=new ArrayList<BillStatementListData.BillData>();
						 for(int j=0;j<bills.length();j++){
							 BillData billData=new BillData();
							 JSONObject curBillObj=(JSONObject) bills.get(j);
							 String billMoney=Utility.getJsonString(curBillObj,"money");
							 String billType=Utility.getJsonString(curBillObj,"consumeType");
							 String billTypeId=Utility.getJsonString(curBillObj,"consumeTypeId");
							 billData.setMoney(billMoney);
							 billData.setCosumeType(billType);
							 billData.setConsumeTypeId(billTypeId);
							 billItem.add(billData);
					
						 }
						 monthBillData.setBillDatas(billItem);
						 
						 billDatas.add(monthBillData);
					 }
					 lastDatas.setType(2);
					 lastDatas.setMonthBillDatas(billDatas); 
					 if(billDatas!=null){
						 datas.add(lastDatas);
					 }
				}
				Utility.ignoreResult("all bill data", "datas==" + datas.size()+"==="+datas.toString());
				// If the header had entries but no list group was built, the header and pie are
				// still hidden and the no-data view is shown.
				if (datas.size() > 0) {
					adapter.setBillStatements(datas);

					headerView.setVisibility(View.VISIBLE);
					noDataView.setVisibility(View.GONE);
					billList.setVisibility(View.VISIBLE);
				} else {
					headerView.setVisibility(View.GONE);
					noDataView.setVisibility(View.VISIBLE);
					billList.setVisibility(View.GONE);
				}
				// setupList ran before any response arrived, so the groups are expanded here, once
				// the adapter holds them.
				for (int i = 0; i < adapter.getGroupCount(); i++) {
					billList.expandGroup(i);
				}

			} else {
				billDatas = null;
				headerView.setVisibility(View.GONE);
				noDataView.setVisibility(View.VISIBLE);
				billList.setVisibility(View.GONE);
			}

		} catch (JSONException e) {
			e.printStackTrace();
			headerView.setVisibility(View.GONE);
			noDataView.setVisibility(View.VISIBLE);
			billList.setVisibility(View.GONE);
		}
	}

	/**
	 * Stores the card in the arguments bundle under card_info_key, where onCreate reads it back.
	 * Creating the fragment another way leaves getArguments without that card.
	 */
	public static final NewFragmentBillStatement newInstance(CardData card) {
		NewFragmentBillStatement frag = new NewFragmentBillStatement();
		Bundle bundle = new Bundle();
		bundle.putParcelable("card_info_key", card);
		frag.setArguments(bundle);
		return frag;
	}

	/**
	 * Registers the refresh receiver with the activity, reads the card and rebuilds the static
	 * style map every time a fragment is created. Type ids missing from the map fall back to the
	 * "1" entry in both updatePie and onPieSelected.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.ralbemex.action.BCAST_REFRESHCARDLIST");
		refreshReceiver = new RefreshReceiver();
		getActivity().registerReceiver(refreshReceiver, filter);
		card = (CardData) getArguments().getParcelable("card_info_key");
		// Each style holds three resources: the type icon that onPieSelected shows, the slice
		// color, and the bill icon drawn on the slice.
		billTypeStyles = new HashMap<String, BillTypeStyle>();
		billTypeStyles.put("1", new BillTypeStyle(R.drawable.billtype_other,
				R.color.billtype_other, R.drawable.bill_other));
		billTypeStyles.put("2", new BillTypeStyle(R.drawable.billtype_eat,
				R.color.billtype_eat, R.drawable.bill_eat));
		billTypeStyles.put("3", new BillTypeStyle(R.drawable.billtype_car,
				R.color.billtype_car, R.drawable.bill_jiaotong));
		billTypeStyles.put("4", new BillTypeStyle(R.drawable.billtype_net,
				R.color.billtype_net, R.drawable.bill_net));
		billTypeStyles.put("5", new BillTypeStyle(R.drawable.billtype_ktv,
				R.color.billtype_ktv, R.drawable.bill_xiuxian));
		billTypeStyles.put("6", new BillTypeStyle(R.drawable.billtype_house,
				R.color.billtype_houe, R.drawable.bill_home));
		billTypeStyles.put("7", new BillTypeStyle(R.drawable.billtype_tax,
				R.color.billtype_tax, R.drawable.bill_shouxu));
		billTypeStyles.put("8", new BillTypeStyle(
				R.drawable.billtype_repayment, R.color.billtype_repayment,
				R.drawable.bill_huankuan));
		billTypeStyles
				.put("9", new BillTypeStyle(R.drawable.billtype_common,
						R.color.billtype_common, R.drawable.bill_common));
		billTypeStyles
		.put("22", new BillTypeStyle(R.drawable.billtype_edu,
				R.color.billtype_edu, R.drawable.bill_medical));
		billTypeStyles
		.put("23", new BillTypeStyle(R.drawable.billtype_daily,
				R.color.billtype_dai, R.drawable.bill_daily));
		billTypeStyles.put("24", new BillTypeStyle(
				R.drawable.billtype_digital, R.color.billtype_dig,
				R.drawable.bill_shuma));
		billTypeStyles.put("25", new BillTypeStyle(
				R.drawable.billtype_dress, R.color.billtype_dre,
				R.drawable.bill_clothing));
		billTypeStyles.put("42", new BillTypeStyle(
				R.drawable.billtype_lixi, R.color.billtype_lix,
				R.drawable.bill_rata));
		billTypeStyles.put("62", new BillTypeStyle(
				R.drawable.billtype_fenqi, R.color.billtype_fen,
				R.drawable.bill_fenqi));
	}

	/**
	 * The order matters. findViews assigns the fields that setupList and the handler use, and
	 * setupList creates the adapter that parseBillJson fills. Every time the view is recreated, a
	 * new request is sent.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_new_billstatement, null);
		findViews(view, inflater);
		setupList();
		requestBills();
		return view;
	}

	private void setupList() {
		// The header holding the pie and totals is added before setAdapter, which older ListView
		// versions require.
		billList.addHeaderView(headerView);
		adapter = new BillStatementAdapter(getActivity());

		billList.setAdapter(adapter);
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			billList.expandGroup(i);
		}
		// groups stay expanded
		billList.setOnGroupClickListener(new OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				return true;
			}
		});

		// Starts empty; updatePie replaces the list on each response.
		pieItems = new ArrayList<SelectPieView.PieItem>();
		pieView.setCallBack(this);

	}

	private void findViews(View view, LayoutInflater inflater) {
		// The header is inflated on its own and attached by setupList, so its child views are
		// looked up on headerView rather than on the fragment's root view.
		headerView = inflater.inflate(R.layout.header_bill_statement, null);
		pieView = (SelectPieView) headerView.findViewById(R.id.pie_view);
		titleView = (TextView) headerView.findViewById(R.id.tv_title);
		selectImage = (ImageView) headerView.findViewById(R.id.img_select);
		moneyView = (TextView) headerView.findViewById(R.id.tv_money);

		billList = (ExpandableListView) view.findViewById(R.id.pinn_list);
		noDataView = view.findViewById(R.id.no_data);
		netErrorView = view.findViewById(R.id.net_error);
		netErrorView.setOnClickListener(this);
		noDataView.setOnClickListener(this);

		headerTimeView = (TextView) headerView.findViewById(R.id.tv_header_time);

		// The back arrow is hidden here. If it is shown, onClick calls backListener, which must
		// first be set through setBackListener.
		ImageView backView = (ImageView) view.findViewById(R.id.header_back);
		backView.setVisibility(View.GONE);
		backView.setImageResource(R.drawable.arrow_back_white);
		backView.setOnClickListener(this);

		View header = view.findViewById(R.id.rl_comment_bg);
		header.setBackgroundColor(getResources().getColor(
				R.color.common_blue));
		TextView headerTitle = (TextView) view.findViewById(R.id.header_title);
		headerTitle.setTextColor(getResources().getColor(R.color.white));
		headerTitle.setText("消费分析");
	}

	/**
	 * Sends the common params plus billId and isNewVersion as request headers to the consume-type
	 * URL. An error and a failure both post the failure message. A successful but empty body posts
	 * nothing, so the views stay as they were.
	 */
	private void requestBills() {
		String url = AppConfig.getInstance(getActivity())
				.getQueryConsumeTypeUrl();
		HashMap<String, String> params = CommonParams.buildCommonParams(getActivity());
		params.put("billId", card.getBillid());
		params.put("isNewVersion", "1");
		new BaseRequest.Builder().setUrl(url).setHeaders(params)
				.execute(new ResultCallback<String>() {

					@Override
					public void onError(Request request, Exception e) {
						Message msg = new Message();
						msg.what = 1048576;
						handler.sendMessage(msg);
					}

					@Override
					public void onSuccess(String response)
							throws XmlPullParserException, IOException {
						if (!TextUtils.isEmpty(response)) {
							Message msg = new Message();
							msg.what = 1048581;
							msg.obj = response;
							handler.sendMessage(msg);
						}
					}

					@Override
					public void onFailure(String errorMsg) {
						Message msg = new Message();
						msg.what = 1048576;
						handler.sendMessage(msg);
					}
				});
	}

	/**
	 * Builds one PieItem per header entry: its index as the position, its amount as the value, and
	 * the style's color and bill icon. The center number is the sum of the amounts; for amounts
	 * 120.5 and 79.5, the value 200 goes through formatFloatTwoDecimals.
	 */
	private void updatePie(ArrayList<BillData> billDatas) {
		pieItems = new ArrayList<SelectPieView.PieItem>();
		float allMoney = 0;
		for (int i = 0; i < billDatas.size(); i++) {
			BillTypeStyle style = billTypeStyles.get(billDatas.get(i)
					.getConsumeTypeId());
			if (style == null) {
				style = billTypeStyles.get("1");
			}
			SelectPieView.PieItem item = new SelectPieView.PieItem(
					i,
					Float.parseFloat(billDatas.get(i).getMoney()),
					style.getTypeColor(), style.getBillIcon());
			pieItems.add(item);
			allMoney += Float.parseFloat(billDatas.get(i).getMoney());
		}
		pieView.setNumber(Utility.formatFloatTwoDecimals(allMoney));
		pieView.setPieItems(pieItems);
	}

	/**
	 * Static, so every instance shares it, and each onCreate rebuilds it. It is keyed by
	 * consumeTypeId strings.
	 */
	public static HashMap<String, BillTypeStyle> billTypeStyles;

	/**
	 * Groups the three resource ids used to draw one consumption type.
	 */
	public static class BillTypeStyle {
		private int typeIcon;
		private int typeColor;
		private int billIcon;

		public BillTypeStyle(int typeIcon, int typeColor, int billIcon) {
			super();
			this.typeIcon = typeIcon;
			this.typeColor = typeColor;
			this.billIcon = billIcon;
		}

		public int getTypeIcon() {
			return typeIcon;
		}

		public int getTypeColor() {
			return typeColor;
		}

		public int getBillIcon() {
			return billIcon;
		}

	}

	/**
	 * position is the PieItem position, which equals the index into billDatas. Shows the slice's
	 * amount, its type name with its share of the total, and its type icon. For example, amounts
	 * 30, 50 and 20 with position 1 give per = 100 * 50 / 100 = 50, shown as the type name, two
	 * spaces, the two-decimal 50 and a percent sign.
	 */
	@Override
	public void onPieSelected(int position) {
		try {
			if (billDatas != null) {
				BillData select = billDatas.get(position);
				moneyView.setText(select.getMoney());

				float allMoney = 0;
				for (int i = 0; i < billDatas.size(); i++) {
					allMoney += Float.parseFloat(billDatas.get(i).getMoney());
				}
				float per = 100 * (Float.parseFloat(select.getMoney())
						/ allMoney);
				titleView.setText(select.getCosumeType() + "  "
						+ Utility.formatFloatTwoDecimals(per) + "%");
				BillTypeStyle style = billTypeStyles.get(select.getConsumeTypeId());
				if (style == null) {
					style = billTypeStyles.get("1");
				}
				selectImage.setImageResource(style.getTypeIcon());
			}
		} catch (Exception e) {
			Toast.makeText(getActivity(), "异常", Toast.LENGTH_SHORT).show();
		}
	}

	

	interface OnBackClickListener {
		void onBack();
	}

	/**
	 * Both placeholders send the request again; the handler then switches the views when the next
	 * response arrives.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_back:
			backListener.onBack();
			break;
		case R.id.no_data:
		case R.id.net_error:
			requestBills();
			break;

		default:
			break;
		}
	}

	public void setBackListener(OnBackClickListener backListener) {
		this.backListener = backListener;
	}

	/**
	 * Pairs with the registration in onCreate, so broadcasts stop reaching this fragment once it
	 * is destroyed.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (refreshReceiver != null) {
			getActivity().unregisterReceiver(refreshReceiver);
		}
	}

	/**
	 * Calls requestBills when the card-list refresh action arrives. It is registered in onCreate
	 * and unregistered in onDestroy, so it only acts between those two calls.
	 */
	private class RefreshReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null
					&& "com.ralbemex.action.BCAST_REFRESHCARDLIST"
							.equals(intent.getAction())) {
				requestBills();
			}
		}

	}

}
