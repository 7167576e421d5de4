/*
 * Lists the detail records passed in the detailList extra under the heading given by the title
 * extra, using CreditDetailAdapter. A missing list is replaced by an empty one, and an empty list
 * swaps the content area for a no-data view with its own hint text.
 */
package com.ralbemex.credit;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.ralbemex.adapter.CreditDetailAdapter;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.RecordDetail;

import java.util.ArrayList;
import java.util.List;

/**
 * 明细记录页面
 */
public class CreditInfoDetailRecordActivity extends BaseActivity implements OnClickListener{
	private String title;
	private List<RecordDetail> records;
	
	private CreditDetailAdapter adapter;
	private ListView detailList;
	
	private View contentView,noDataView,netErrorView;
	private TextView noDataHint;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_credit_info_detail_record);
		title = getIntent().getStringExtra("title");
		records = getIntent().getParcelableArrayListExtra("detailList");
		// Keeps records non-null so the adapter and the size check below never see null.
		if(records == null) records = new ArrayList<RecordDetail>();
		initViews();
	}
	
	private void initViews(){
		TextView titleView = (TextView) findViewById(R.id.header_title);
		titleView.setText(title);
		
		contentView = findViewById(R.id.content);
		detailList = (ListView) findViewById(R.id.detial_list);
		adapter = new CreditDetailAdapter(this,records);
		detailList.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		
		noDataView = findViewById(R.id.opencardlist_nodata);
		noDataHint = (TextView) noDataView.findViewById(R.id.nodata_hint);
		noDataHint.setText("无明细信息");
		// These click listeners route to onClick, which only acts on the back header; taps on the
		// no-data or network-error views fall through the switch and do nothing.
		noDataView.setOnClickListener(this);
		netErrorView = findViewById(R.id.opencardlist_neterror);
		netErrorView.setOnClickListener(this);
		findViewById(R.id.header_back).setOnClickListener(this);
		
		//暂无数据时隐藏内容显示
		if(records.size() == 0){
			// Only the empty case changes visibility; with records present the layout's own
			// visibility settings apply.
			noDataView.setVisibility(View.VISIBLE);
			contentView.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch(id){
			case R.id.header_back:
				finish();
				break;
		}
	}
	
}
