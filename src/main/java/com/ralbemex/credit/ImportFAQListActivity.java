/*
 * Shows a pull-to-refresh list of FAQ entries, loaded through BankDataManager for the "type" and
 * "bankId" intent extras, and opens a tapped entry in WebActivity. onCreate starts a refresh, and
 * XListView then calls onRefresh, which asks the loader for questions. The loader answers through
 * handler: code 1048581 fills the adapter and calls updateView(true), and code 1048589 calls
 * updateView(false). updateView stops the refresh animation and shows exactly one of the list, the
 * no-data view or the network-error view. Tapping either empty view starts another refresh.
 */
package com.ralbemex.credit;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.ralbemex.adapter.BaseItemAdapter;
import com.ralbemex.adapter.CommonViewHolder;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.ImportQuestionsData;
import com.ralbemex.util.BankDataManager;
import com.ralbemex.util.Utility;
import com.ralbemex.ui.XListView;

import java.util.List;

public class ImportFAQListActivity extends BaseActivity implements View.OnClickListener,XListView.XListViewListener{
	
	private String type;
	private String bankId;
	private BaseItemAdapter adapter;
	private BankDataManager loader;
	private View nodataView;
	private View netErrorView;
	private TextView nodataHint;
	private XListView listView;
	
	/**
	 * Built during construction on the main thread, so loader results are handled on the UI
	 * thread, where views may be touched.
	 */
	private Handler handler=new Handler(){
		@Override
    	public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1048581:
				// Unchecked cast: the loader must put a List of ImportQuestionsData in obj for
				// this code.
				List<ImportQuestionsData> results=(List<ImportQuestionsData>)msg.obj;
				showResults(results);
				updateView(true);
				break;
			case 1048589:
				updateView(false);
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_import_faqlist);
		getWindow().setBackgroundDrawable(null);
		// The loader is created before startRefresh because the refresh callback calls it.
		loader=new BankDataManager(handler,this);
		type=getIntent().getStringExtra("type");
		bankId=getIntent().getStringExtra("bankId");
		initViews();
		listView.startRefresh();//自动刷新
		
	}

	private void initViews() {
		((TextView)findViewById(R.id.header_title)).setText("疑问解答");
		findViewById(R.id.header_back).setOnClickListener(this);
		findViewById(R.id.kefu).setOnClickListener(this);
		nodataView=findViewById(R.id.nodata);
		nodataHint=(TextView)nodataView.findViewById(R.id.nodata_hint);
		nodataHint.setText("没有查询到信息");
		netErrorView=findViewById(R.id.neterror);
		listView=(XListView)findViewById(R.id.template_list);
		listView.setXListViewListener(this);
		nodataView.setOnClickListener(this);
		netErrorView.setOnClickListener(this);
		// fillIntent adds the row's URL and title as extras to the intent that opens WebActivity
		// when a row is tapped.
		adapter=new BaseItemAdapter<ImportQuestionsData>(this,WebActivity.class,R.layout.activity_import_faqlist_item) {

			@Override
			protected void bindView(CommonViewHolder holder, ImportQuestionsData data) {
				holder.setText2(R.id.title, data.getTitle());
			}

			@Override
			public void fillIntent(Intent i, ImportQuestionsData data, int position) {
				i.putExtra("WEBPAGE_URL", data.getUrl());
				i.putExtra("WEBPAGE_TITLE", data.getTitle());
			}
		};
		listView.setAdapter(adapter);
	}

	private void showResults(List<ImportQuestionsData> results) {
		// A null result keeps whatever items the adapter already holds.
		if (results!=null) {
			adapter.replaceItems(results);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_back:
			finish();
			break;
		case R.id.nodata:
		case R.id.neterror:
			listView.startRefresh();
			break;
		case R.id.kefu:
			Utility.openCustomerService(this, "");
			break;
		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
		listView.setVisibility(View.VISIBLE);
		nodataView.setVisibility(View.GONE);
		netErrorView.setVisibility(View.GONE);
		// Passes an empty third argument; the result screen passes an import error code in this
		// position.
		loader.importQuestions(type, bankId,"");
	}

	@Override
	public void onLoadMore() {
	}
	
	private void updateView(boolean result){
		listView.stopRefresh();
		// A successful load with zero items still counts as no data.
		if (result&&adapter!=null&&adapter.getCount()>0) {
			listView.setVisibility(View.VISIBLE);
			nodataView.setVisibility(View.GONE);
			netErrorView.setVisibility(View.GONE);
		} else {
			listView.setVisibility(View.GONE);
			// With a network available, an empty or failed load is shown as "no data"; otherwise
			// the network-error view is shown.
			if (Utility.isNetworkAvailable(this)) {
				netErrorView.setVisibility(View.GONE);
				nodataView.setVisibility(View.VISIBLE);
			} else {
				netErrorView.setVisibility(View.VISIBLE);
				nodataView.setVisibility(View.GONE);
			}
		}
	}
	
}
