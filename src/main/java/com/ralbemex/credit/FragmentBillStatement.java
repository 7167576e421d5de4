/*
 * Shows a card's bill statement as an expandable list with a pinned header, grouped by month.
 * onCreate reads the card from the arguments. onCreateView builds the list and adapter and starts
 * loadBillStatements, whose network callback parses the XML reply into month objects and posts
 * them to handler. The handler copies the months into billStatements, refreshes the adapter,
 * expands the leading groups and switches between the list and the empty view. Failures go to the
 * same handler and are shown as toasts.
 */
package com.ralbemex.credit;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ralbemex.adapter.BillStatementAdapter2;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.BillStatementData;
import com.ralbemex.data.BillStatementItemData;
import com.ralbemex.data.CardData;
import com.ralbemex.data.XmlHelperData;
import com.ralbemex.net.CommonParams;
import com.ralbemex.net.callback.ResultCallback;
import com.ralbemex.net.request.BaseRequest;
import com.ralbemex.ui.PinnedHeaderExpandableListView;
import com.ralbemex.util.AppConfig;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class FragmentBillStatement extends Fragment{
	/**
	 * Read from the arguments in onCreate; its import type picks the header layout and is copied
	 * into every parsed month, and its bill id is sent with the request.
	 */
	private CardData card;
	private View noDataView;
	private PinnedHeaderExpandableListView listView;
	private TextView loadHintView;
	private BillStatementAdapter2 adapter;
	/**
	 * Owned by the fragment and handed to the adapter; each successful load replaces its whole
	 * contents.
	 */
	private ArrayList<BillStatementData> billStatements;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Precondition: the fragment must be created with arguments holding a card parcelable
		// under this key, since no null check follows.
		Bundle data=getArguments();
		card=data.getParcelable("card_info_key");
		billStatements = new ArrayList<BillStatementData>();
	}
	
	/**
	 * The network callbacks only post messages here, so every view change happens in handleMessage
	 * on this handler's thread.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Drops replies that arrive after the fragment is detached, when getActivity and the
			// views can no longer be used.
			if(!isAdded())return;
			switch (msg.what) {
			case 1048576: // 请求失败
				String errorMsg = (String)msg.obj;
				// The generic friendly message is shown first, then the raw error text passed from
				// the callback.
				Toast.makeText(getActivity(), R.string.friendly_error_toast, Toast.LENGTH_SHORT).show();
				Toast.makeText(getActivity(),errorMsg, Toast.LENGTH_SHORT).show();
				break;
			case 1048581: // 账单列表
				// 没有数据时 obj 为提示文字，按空列表处理
				ArrayList<BillStatementData> data = msg.obj instanceof ArrayList
						? (ArrayList<BillStatementData>)msg.obj
						: new ArrayList<BillStatementData>();
				if(data!=null){
					loadHintView.setVisibility(View.GONE);
					billStatements.clear();
					billStatements.addAll(data);
					adapter.setData(billStatements);
					adapter.notifyDataSetChanged();
					
					// Expands at most the first six months: with four months groups 0 to 3 expand,
					// and with ten months only groups 0 to 5 do.
					int size = data.size();
					int visibleCount = 6;
					for(int i=0;i<visibleCount;i++){
						if(i < size){
							listView.expandGroup(i);
						}
					}
					
					// 设置没有数据时的显示
					if(billStatements.size() == 0){
						noDataView.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
					}else{
						noDataView.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
					}
				}
				break;
			default:
				break;
			}
		};
	};
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView=inflater.inflate(R.layout.fragment_billstatement, null);
		loadHintView=(TextView) rootView.findViewById(R.id.fragment_billstatement_loadhint);
		loadHintView.setVisibility(View.GONE);
		listView = (PinnedHeaderExpandableListView)rootView.findViewById(R.id.fragment_billstatement_list);
		listView.setFocusable(false);
		adapter = new BillStatementAdapter2(getActivity(), listView);
		View headerView = null;
		// An import type of exactly "1" gets one header layout; any other value, including null,
		// gets the other.
		if("1".equals(card.getImporttype())){
			headerView = LayoutInflater.from(getActivity()).inflate(R.layout.bill_item_parent2, listView, false);
		}else{
			headerView = LayoutInflater.from(getActivity()).inflate(R.layout.bill_item_parent3, listView, false);
		}
		listView.setHeaderView(headerView);
		listView.setAdapter(adapter);
		noDataView = rootView.findViewById(R.id.no_data);
		// Runs on every view creation, so recreating the view issues a fresh request.
		loadBillStatements();
		return rootView;
	}
	
	private void loadBillStatements(){
		String reqUrl = AppConfig.getInstance(getActivity()).getBillConsumeInfoUrl();
		HashMap<String, String> headers = CommonParams.buildCommonParams(getActivity());		
		headers.put("billId", card.getBillid());
		new BaseRequest.Builder().setUrl(reqUrl).setHeaders(headers).execute(new ResultCallback<XmlHelperData>() {
			
			@Override
			public void onSuccess(XmlHelperData response) throws XmlPullParserException, IOException {
				XmlPullParser xmlPullParser = response.getParser();
				int eventType = xmlPullParser.getEventType();
				ArrayList<BillStatementData> result = new ArrayList<BillStatementData>();
				// Position in result of the latest MonthData; it stays -1 until the first one, so
				// Item elements seen before any month are skipped.
				int index = -1;
				while (XmlPullParser.END_DOCUMENT != eventType) {
					String nodeName = xmlPullParser.getName();
					switch (eventType) {
					case XmlPullParser.START_TAG:
						// Each MonthData opens a new group from its month, totalBill and billDay
						// attributes, and the Item elements after it become that group's rows
						// until the next MonthData.
						if ("MonthData".equals(nodeName)) {
							BillStatementData mBillStatementData = new BillStatementData();
							String month = xmlPullParser.getAttributeValue(null, "month");
							mBillStatementData.setMonth(month);
							String totalMoney = xmlPullParser.getAttributeValue(null, "totalBill");
							mBillStatementData.setTotalMoney(totalMoney);
							String billDay = xmlPullParser.getAttributeValue(
									null, "billDay");
							mBillStatementData.setmBillDay(billDay);
							mBillStatementData.setmImporttype(card.getImporttype());
							result.add(mBillStatementData);
							index++;
						} else if ("Item".equals(nodeName)) {
							if (index > -1) {
								BillStatementItemData mItemData = new BillStatementItemData();
								mItemData.setTypeName(xmlPullParser.getAttributeValue(null, "typeName"));
								mItemData.setTypeId(xmlPullParser.getAttributeValue(null, "typeId"));
								mItemData.setMoney(xmlPullParser.getAttributeValue(null, "typeBill"));
								BillStatementData tmp = result.get(index);
								tmp.addItemToTypeList(mItemData);
							}
						}
						break;

					default:
						break;
					}
					eventType = xmlPullParser.next();
				}
				Message msg = handler.obtainMessage();
				msg.what = 1048581;
				// An empty parse sends a text instead of a list; handleMessage treats any object
				// that is not a list as an empty list and shows the no-data view.
				if (result != null && result.size() > 0) {
					msg.obj = result;
				} else {
					msg.obj = "暂无数据";
				}
				handler.sendMessage(msg);
			}
			
			@Override
			public void onFailure(String errorString) {
				Message msg = handler.obtainMessage();
				msg.what = 1048576;
				msg.obj = errorString;
				handler.sendMessage(msg);
			}
			
			@Override
			public void onError(Request request, Exception e) {
				Message msg = handler.obtainMessage();
				msg.what = 1048576;
				// A null exception yields a null message object.
				msg.obj = e == null ? null : e.getMessage();
				handler.sendMessage(msg);
			}
		});
	}
}
