/*
 * Shows bank service entries in two groups fetched from the bank-service index URL: the user's
 * banks in a list inside the header, and all other banks in the main list. loadData runs on every
 * onResume and from both retry views, shows a loading dialog, and on success parses the data field
 * of the JSON reply into BankServerHallData for showData. Errors and failures both go to
 * showNetError, which chooses between the no-data view and the network-error view by connectivity.
 */
package com.ralbemex.credit;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.avos.avoscloud.AVAnalytics;
import com.ralbemex.adapter.BankServerAdapter;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.BankServerData;
import com.ralbemex.data.BankServerHallData;
import com.ralbemex.net.CommonParams;
import com.ralbemex.net.callback.ResultCallback;
import com.ralbemex.net.request.BaseRequest;
import com.ralbemex.util.AppConfig;
import com.ralbemex.util.Utility;
import com.ralbemex.ui.InnerListView;
import com.ralbemex.ui.XListView;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class BankServerActivity extends BaseActivity implements View.OnClickListener{
	private XListView listView;
	private View headerView;
	private View netErrorView,noDataView;
	private InnerListView myBankList;
	private BankServerAdapter otherAdapter,myAdapter;
	private List<BankServerData> otherBanks = new ArrayList<BankServerData>();
	private List<BankServerData> myBanks = new ArrayList<BankServerData>();
	private TextView myBankTitle,otherBankTitle;
	private View divider1,divider2,divider3;//xml布局里一个个写的divider
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bankserver);
		
		AVAnalytics.onEvent(this, "进入银行服务查询页面");
		
		findViewById(R.id.header_back).setOnClickListener(this);
		TextView tvTitle = (TextView)findViewById(R.id.header_title);
		tvTitle.setText(getResources().getString(R.string.usercenter_yhfw));
		
		netErrorView = findViewById(R.id.voucher_neterror);
		netErrorView.setOnClickListener(this);
		noDataView = findViewById(R.id.no_dataview);
		noDataView.setOnClickListener(this);
		listView = (XListView) findViewById(R.id.open_card_list_view);
		// Pull to refresh only ends the animation; it does not fetch data again.
		listView.setXListViewListener(new XListView.XListViewListener() {
			@Override
			public void onRefresh() {
				listView.stopRefresh();
			}

			@Override
			public void onLoadMore() {
				
			}
		});
		initHeader();
	}

	private void initHeader() {
		headerView = LayoutInflater.from(this).inflate(R.layout.increase_limit_list_header, null);
		myBankTitle = (TextView)headerView.findViewById(R.id.tv_mybank);
		otherBankTitle = (TextView)headerView.findViewById(R.id.tv_otherbank);
		divider1 = headerView.findViewById(R.id.line_1);
		divider2 = headerView.findViewById(R.id.line_2);
		divider3 = headerView.findViewById(R.id.line_3);
		myBankList = (InnerListView) headerView.findViewById(R.id.mybank_list);
		// The header is added once here, before any adapter is set, and afterwards is only hidden
		// or shown.
		listView.addHeaderView(headerView);
	}

	@Override
	public void onClick(View v){
		switch (v.getId()) {
		case R.id.header_back:
			finish();
			break;
		case R.id.voucher_neterror:
			loadData();
			break;
		case R.id.no_dataview:
			loadData();
			break;
		default:
			break;
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Because loading happens here, returning from another screen fetches both groups again.
		loadData();
	}
	private void loadData(){
        // The list and both fallback views are reset before each request so a retry starts from
        // the list view.
        showDefaultLoadingDialog();
        listView.setVisibility(View.VISIBLE);
        netErrorView.setVisibility(View.GONE);
        noDataView.setVisibility(View.GONE);
		String url = AppConfig.getInstance(this).getBankServiceIndexUrl();
		HashMap<String, String> headers = CommonParams.buildCommonParams(this);
		new BaseRequest.Builder().setUrl(url)
				.setHeaders(headers)
				.execute(new ResultCallback<JSONObject>() {
					@Override
					public void onError(Request request, Exception e) {
						showNetError();
					}

					@Override
					public void onSuccess(JSONObject result) {
						BankServerHallData bankServerData = JSON.parseObject(Utility.getJsonString(result, "data"), BankServerHallData.class);
						showData(bankServerData);
					}

					@Override
					public void onFailure(String errorMsg) {
						showNetError();
					}

                    // The loading dialog is closed from the callback's onStart hook, not from
                    // onSuccess or the error paths.
                    @Override
                    public void onStart() {
                        dismissLoadingDialog();
                    }
                });
	}
	
	private void showData(BankServerHallData bankServerData){
		// Both lists are cleared and refilled in place, and once the adapters exist they are only
		// notified, so later loads reuse them instead of creating new ones.
		myBanks.clear();
		otherBanks.clear();
		myBanks.addAll(bankServerData.getCollection());
		otherBanks.addAll(bankServerData.getOther());
		// The main adapter is created on the first successful load only.
		if(otherAdapter == null){
			otherAdapter = new BankServerAdapter(getApplicationContext(), otherBanks);
			listView.setAdapter(otherAdapter);
		}else{
			otherAdapter.notifyDataSetChanged();
		}
		// With no entries in the user's collection, the header with its titles, dividers and inner
		// list is hidden entirely; with one or more entries, all of them are shown and the inner
		// adapter is created or refreshed.
		if(myBanks.size() < 1){//我的银行小于1,则不显示
			headerView.setVisibility(View.GONE);
			myBankTitle.setVisibility(View.GONE);
			otherBankTitle.setVisibility(View.GONE);
			divider1.setVisibility(View.GONE);
			divider2.setVisibility(View.GONE);
			divider3.setVisibility(View.GONE);
			myBankList.setVisibility(View.GONE);
		}else{
			headerView.setVisibility(View.VISIBLE);
			myBankTitle.setVisibility(View.VISIBLE);
			otherBankTitle.setVisibility(View.VISIBLE);
			divider1.setVisibility(View.VISIBLE);
			divider2.setVisibility(View.VISIBLE);
			divider3.setVisibility(View.VISIBLE);
			myBankList.setVisibility(View.VISIBLE);
			if(myAdapter == null){
				myAdapter = new BankServerAdapter(this, myBanks);
				myBankList.setAdapter(myAdapter);
			}else{
				myAdapter.notifyDataSetChanged();
			}
		}
	}
	
	private void showNetError(){
		// With a connection, the failure is shown as a no-data view while the list stays visible;
		// without one, the list is hidden behind the network-error view. Both views call loadData
		// when tapped.
		if(Utility.isNetworkAvailable(this)){
			listView.setVisibility(View.VISIBLE);
            noDataView.setVisibility(View.VISIBLE);
            netErrorView.setVisibility(View.GONE);
		}else{
			listView.setVisibility(View.GONE);
            netErrorView.setVisibility(View.VISIBLE);
            noDataView.setVisibility(View.GONE);
		}
	}
}
