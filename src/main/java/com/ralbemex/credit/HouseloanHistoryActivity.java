/*
 * Lists saved house-loan calculation records read from HouseLoanHistoryDao and switches between
 * the list with its title bar and an empty-state hint. The query runs once, in onCreate, on the
 * calling thread. The back button and the calculate button both just finish the activity,
 * returning to the screen that started it.
 */
package com.ralbemex.credit;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralbemex.adapter.HouseLoanHistoryAdapter;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.database.HouseLoanHistoryDao;
import com.ralbemex.data.HouseLoanHistoryData;

import java.util.ArrayList;

public class HouseloanHistoryActivity extends BaseActivity implements View.OnClickListener{

	private ListView listView;
	private HouseLoanHistoryAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_houseloanhistory);
		findViewById(R.id.header_back).setOnClickListener(this);
		((TextView)findViewById(R.id.header_title)).setText("历史记录");
		
		View nodateView=findViewById(R.id.houseloan_history_nodate);
		TextView nodataHint=(TextView)findViewById(R.id.nodata_hint);
		findViewById(R.id.houseloan_history_calculate).setOnClickListener(this);
		
		View titlebarView=findViewById(R.id.houseloan_history_titlebar);
		listView=(ListView)findViewById(R.id.houseloan_history_list);
		adapter=new HouseLoanHistoryAdapter(this);
		listView.setAdapter(adapter);
		// Any exception from the dao is treated like an empty result, so the screen shows the hint
		// instead of failing.
		try {
			HouseLoanHistoryDao dao=HouseLoanHistoryDao.getInstance(this);
			ArrayList<HouseLoanHistoryData> results=dao.bannerSql();
			// The column title bar is shown only when at least one record exists.
			if (results.size()>0) {
				nodateView.setVisibility(View.GONE);//有数据
				titlebarView.setVisibility(View.VISIBLE);
			}else {
				nodateView.setVisibility(View.VISIBLE);
				titlebarView.setVisibility(View.GONE);
				nodataHint.setText("哎呦~ 太心急啦\n快去算一笔再来看记录吧~");
			}
			// The adapter is filled even when the list is empty, so it never keeps items from an
			// earlier state.
			adapter.replaceItems(results);
		} catch (Exception e) {
			nodateView.setVisibility(View.VISIBLE);
			titlebarView.setVisibility(View.GONE);
			nodataHint.setText("哎呦~ 太心急啦\n快去算一笔再来看记录吧~");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_back://返回
			finish();
			break;
		case R.id.houseloan_history_calculate://去计算
			// Leaving this screen returns to the calculator that opened it, so no new activity is
			// started.
			finish();
			break;
		default:
			break;
		}
	}

	
}
