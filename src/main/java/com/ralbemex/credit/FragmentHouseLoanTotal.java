/*
 * Home page of the housing-loan section. It offers a grid of four calculator shortcuts plus
 * entries that open a single tool page, the credit-report screen or a web page. Grid items are
 * built once in onCreate, before onCreateView passes them to the grid's adapter. Each item carries
 * a title, a subtitle, a drawable id as text and a tool id. Clicks are routed by view id in
 * onClick.
 */
package com.ralbemex.credit;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVAnalytics;
import com.ralbemex.adapter.HouseLoanEntryAdapter;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.CommonQuickData;
import com.ralbemex.ui.InnerGridView;

import java.util.ArrayList;

public class FragmentHouseLoanTotal extends Fragment implements View.OnClickListener{
	private ArrayList<CommonQuickData> quickItems;//头部的快捷操作

	private InnerGridView quickGrid;

	@Override 
	public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState); 
		// Built here rather than in onCreateView, so the list already exists when the view is
		// created and is rebuilt only when the fragment is.
		initQuickItems();
	} 
	
	@Override 
	public View onCreateView(LayoutInflater inflater, ViewGroup container, 
			Bundle savedInstanceState) { 
		View view = inflater.inflate(R.layout.fragment_houseloantotal, null);
        view.findViewById(R.id.header_back).setVisibility(View.GONE);
        TextView header_title=(TextView)view.findViewById(R.id.header_title);
		header_title.setText("首页");
		quickGrid=(InnerGridView)view.findViewById(R.id.houseloantotal_quick);
		ImageView houseloantotal_zhuangxiu=(ImageView)view.findViewById(R.id.houseloantotal_zhuangxiu);
		houseloantotal_zhuangxiu.setOnClickListener(this);
		view.findViewById(R.id.house_zige).setOnClickListener(this);
		view.findViewById(R.id.house_credit).setOnClickListener(this);
		view.findViewById(R.id.house_gjj).setOnClickListener(this);
		HouseLoanEntryAdapter quickAdapter=new HouseLoanEntryAdapter(getActivity());

		quickGrid.setAdapter(quickAdapter);
		quickAdapter.replaceItems(quickItems);
		return view; 
	} 

	@Override
	public void onClick(View v) {
		int id = v.getId();
		Intent intent = new Intent();
		// Every intent built here carries FLAG_ACTIVITY_NEW_TASK.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		switch(id){
		case R.id.houseloantotal_zhuangxiu :  //装修贷款
			// Each tool entry records an analytics event under the same event name, with its tool
			// id as the label, and sends that id to ToolSingleActivity as TOOLID_KEY.
			AVAnalytics.onEvent(getActivity(), "房贷首页入口统计", "1012");
			intent.setClass(getActivity(), ToolSingleActivity.class);
			intent.putExtra("TOOLID_KEY", "1012");
			getActivity().startActivity(intent);
			break;
		case R.id.house_zige:   //房贷资格
			AVAnalytics.onEvent(getActivity(), "房贷首页入口统计", "1013");
			intent.setClass(getActivity(), ToolSingleActivity.class);
			intent.putExtra("TOOLID_KEY", "1013");
			getActivity().startActivity(intent);
			break;
		case R.id.house_credit:   //央行征信
			AVAnalytics.onEvent(getActivity(), "房贷首页入口统计", "1004");
			intent.setClass(getActivity(), CreditInfoMainActivity.class);
			// Started through the fragment rather than its activity, and this entry passes no
			// extras.
			startActivity(intent);
			break;
		case R.id.house_gjj:       //公积金查询
			// Opens the query page in WebActivity with a title and a URL; no analytics event is
			// sent for this entry.
			intent.setClass(getActivity(), WebActivity.class);
			intent.putExtra("WEBPAGE_TITLE", "公积金查询");
			intent.putExtra("WEBPAGE_URL", "http://gjj.example/query/?source=13001&from=hsk");
			getActivity().startActivity(intent);
			break;
		} 
		
	}
	
	//一个九宫格操作:
		private void initQuickItems(){
			quickItems=new ArrayList<CommonQuickData>();
			String []quickTitles={"购房力","算房贷","房产税","早还贷"};
			String []quickSubTitles={"能买多大house","合理方案减轻压力","购房成本之一","早日告别房奴"};
			// Drawable resource ids are passed as their decimal strings.
			String []quickPics={String.valueOf(R.drawable.home_houselist_nengli),String.valueOf(R.drawable.home_houselist_sdhkzs),
					String.valueOf(R.drawable.home_houselist_fdcs),String.valueOf(R.drawable.home_houselist_zhdk)};
			String []quickIds={"1011","1001","1008","1007"};
			// The four arrays are read by the same index, so each must stay the same length as
			// quickTitles.
			for(int i=0;i<quickTitles.length;i++){
				CommonQuickData cqd=new CommonQuickData();
				cqd.setTitle(quickTitles[i]);
				cqd.setSubTitle(quickSubTitles[i]);
				cqd.setPic(quickPics[i]);
				cqd.setValue(quickIds[i]);
				quickItems.add(cqd);
			}
			
		}
	
}
