/*
 * Activity that shows card-usage articles in one list. The list header holds a fixed grid of four
 * quick-entry shortcuts and a grid of hot topics, and the footer swaps between "no data" and "no
 * network" views. loadNews requests a JSON object whose "data" array holds groups tagged by
 * "type". Each group of type "1" (hot) or "2" (general) is parsed into PublishInfo items and
 * posted to handler as code 5 or 1, and failures post code 2. handler applies the lists to the
 * adapters and section visibility, then calls updateEmptyState. That method stops the refresh and
 * picks the footer view from newsList alone.
 */
package com.ralbemex.credit;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ralbemex.adapter.ArticleListAdapter;
import com.ralbemex.adapter.HotTopicAdapter;
import com.ralbemex.adapter.QuickEntryAdapter;
import com.ralbemex.chazhengxin.R;
import com.ralbemex.data.ArticleData;
import com.ralbemex.data.PublishInfo;
import com.ralbemex.net.CommonParams;
import com.ralbemex.net.callback.ResultCallback;
import com.ralbemex.net.request.BaseRequest;
import com.ralbemex.ui.InnerGridView;
import com.ralbemex.ui.XListView;
import com.ralbemex.util.AppConfig;
import com.ralbemex.util.Utility;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

public class GongLueMainActivity extends BaseActivity{
	private InnerGridView titleGridView;
	private InnerGridView hotGridView ;
	private XListView listView;
	private ArticleListAdapter newsAdapter; //用卡攻略
	private HotTopicAdapter hotNewsAdapter;//近期热点
	/**
	 * Backing list for the article adapter. updateEmptyState judges emptiness only by this list.
	 */
	List<PublishInfo> newsList = new ArrayList<PublishInfo>(); 
	/**
	 * Shared with HotTopicAdapter from creation and refilled in place by the code-5 handler.
	 */
	ArrayList<PublishInfo> hotList = new ArrayList<PublishInfo>();
	private ArrayList<ArticleData> articleList = new ArrayList<ArticleData>();

	private View newsLayout;
	private View hotLayout;
	private View noDataView, noNetView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_gonglue);
		initViews();
		
		loadNews();
	}

	private void initViews(){
		listView = (XListView) findViewById(R.id.list);
		newsAdapter = new ArticleListAdapter(this);
		// Header and footer are added here, before the adapter is set on the list.
		initHeaderFooter();
		listView.startRefresh();
		listView.setAdapter(newsAdapter);
		listView.setXListViewListener(new XListView.XListViewListener(){
			@Override
			public void onRefresh() {
				loadNews();
			}
			@Override
			public void onLoadMore() {
			}
		});
		((TextView)findViewById(R.id.header_title)).setText("用卡攻略");
		findViewById(R.id.header_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void initHeaderFooter(){
		View headerView = LayoutInflater.from(this).inflate(R.layout.header_main_gonglue, null);
		titleGridView = (InnerGridView) headerView.findViewById(R.id.title_gonglue_gridview);
		hotGridView = (InnerGridView) headerView.findViewById(R.id.hot_gonglue_gridview);
		
		// Fixed shortcuts shown in this order in the quick-entry grid. Each carries a title, an id
		// string and an icon.
		ArticleData article1 = new ArticleData();
		article1.setTitle("办卡");
		article1.setId("0");
		article1.setPic(getResources().getDrawable(R.drawable.gonglue_card));
		
		ArticleData article2= new ArticleData();
		article2.setTitle("提额");
		article2.setId("1");
		article2.setPic(getResources().getDrawable(R.drawable.gonglue_up));
		
		ArticleData article3 = new ArticleData();
		article3.setTitle("分期");
		article3.setId("3");
		article3.setPic(getResources().getDrawable(R.drawable.gonglue_fenqi));
		
		ArticleData article4 = new ArticleData();
		article4.setTitle("全部");
		article4.setId("0");
		article4.setPic(getResources().getDrawable(R.drawable.gonglue_all));
		
		articleList.add(article1);
		articleList.add(article2);
		articleList.add(article3);
		articleList.add(article4);
		
		QuickEntryAdapter adapter = new QuickEntryAdapter(this, articleList);
		titleGridView.setAdapter(adapter);
		hotNewsAdapter = new HotTopicAdapter(this, hotList);
		hotGridView.setAdapter(hotNewsAdapter);
		listView.addHeaderView(headerView);
		
		newsLayout = headerView.findViewById(R.id.ll_news);
		hotLayout = headerView.findViewById(R.id.ll_hots);
		
		View footer = LayoutInflater.from(this).inflate(R.layout.relative_no_view, null);
		noDataView = footer.findViewById(R.id.no_data);
		noNetView = footer.findViewById(R.id.no_net);
		TextView tv = (TextView)footer.findViewById(R.id.no_net_title);
		tv.setText(R.string.net_error_pull);
		listView.addFooterView(footer);
		// Both footer views start hidden, and updateEmptyState later shows at most one of them.
		noDataView.setVisibility(View.GONE);
		noNetView.setVisibility(View.GONE);
	}
	
	private void loadNews(){
		if(!Utility.isNetworkAvailable(this)){
			// With no network no request is sent. updateEmptyState then shows the no-network
			// footer only if newsList is still empty; otherwise earlier articles stay visible.
			showToastResId(R.string.network_not_connected);
			updateEmptyState();
			return;
		}
		
		HashMap<String ,String> params = CommonParams.buildCommonParams(this);
		AppConfig appConfig = AppConfig.getInstance(this);
		String url = appConfig.getQThemesAndContanctsUrl();
		
		new BaseRequest.Builder()
		.setUrl(url)
		.setHeaders(params)
		.execute(new ResultCallback<JSONObject>(){

			@Override
			public void onError(Request request, Exception e) {
				Message msg = handler.obtainMessage();
				msg.what = 2;
				msg.obj = "请求失败";
				msg.sendToTarget();
			}
			
			@Override
			public void onSuccess(JSONObject allArr)
					throws XmlPullParserException, IOException {
				// Fresh lists for each response, so messages hand the handler lists that no later
				// parse will modify.
				List<PublishInfo> hotNews = new ArrayList<PublishInfo>();
				List<PublishInfo> general = new ArrayList<PublishInfo>();
				
				try {
					JSONArray contentArr = allArr.getJSONArray("data");
					JSONArray contentChildArr;
					// Groups of any other type are skipped. A response with both types sends two
					// messages. If a type appears twice, the later message's list replaces the
					// earlier one when handled.
					for(int i=0; i<contentArr.length(); i++){
						JSONObject contentItem = (JSONObject)contentArr.get(i);
						String type = Utility.getJsonString(contentItem, "type");
						
						if(type.equals("1")){//近期热点
							contentChildArr = contentItem.getJSONArray("contents");
							for(int j=0; j<contentChildArr.length(); j++){
								PublishInfo publish = new PublishInfo();
								JSONObject childItem = (JSONObject)contentChildArr.get(j);
								publish.setId(Utility.getJsonString(childItem, "contactid"));
								publish.setTitle(Utility.getJsonString(childItem, "title"));
								publish.setContent(Utility.getJsonString(childItem, "content"));
								publish.setPicUrl(Utility.getJsonString(childItem, "picurl"));
								publish.setDestUrl(Utility.getJsonString(childItem, "accessurl"));
								hotNews.add(publish);
							}
							// handler was created on the thread that built the activity, so the UI
							// work in handleMessage runs there, whatever thread delivers this
							// callback.
							Message msg = handler.obtainMessage();
							msg.what = 5;
							msg.obj = hotNews;
							msg.sendToTarget();
						} else if(type.equals("2")){//用卡攻略
							contentChildArr = contentItem.getJSONArray("contents");
							for(int j=0; j<contentChildArr.length(); j++){
								PublishInfo publish = new PublishInfo();
								JSONObject childItem = (JSONObject)contentChildArr.get(j);
								publish.setId(Utility.getJsonString(childItem, "contactid"));
								publish.setTitle(Utility.getJsonString(childItem, "title"));
								publish.setContent(Utility.getJsonString(childItem, "content"));
								publish.setPicUrl(Utility.getJsonString(childItem, "picurl"));
								publish.setDestUrl(Utility.getJsonString(childItem, "accessurl"));
								general.add(publish);
							}
							Message msg = handler.obtainMessage();
							msg.what = 1;
							msg.obj = general;
							msg.sendToTarget();
						}
						
					}
				} catch (JSONException e) {
					// A missing data or contents array stops parsing here and sends code 2, so
					// the refresh stops and the empty state is updated. Lists of types parsed
					// before the failure have already been sent.
					e.printStackTrace();
					Message msg = handler.obtainMessage();
					msg.what = 2;
					msg.sendToTarget();
				}
			}

			
			@Override
			public void onFailure(String errorMessage) {
				Message msg = handler.obtainMessage();
				msg.what = 2;
				msg.obj = "请求异常";
				msg.sendToTarget();
			}
		});
	}
	
	/**
	 * Codes used: 1 for general articles, 5 for hot topics, 2 for any failure. Codes 1 and 5 each
	 * replace only their own list, and all codes end in updateEmptyState.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				listView.stopRefresh();
				List<PublishInfo> generalList = (List<PublishInfo>)msg.obj;
				// A null or empty group hides the section but leaves newsList as it was. The
				// footer then still reflects the previously loaded articles.
				if(generalList!=null && generalList.size()>0){
					newsLayout.setVisibility(View.VISIBLE);
					newsList.clear();
					newsList.addAll(generalList);
					newsAdapter.replaceItems(newsList);
				} else{
					newsLayout.setVisibility(View.GONE);
				}
				updateEmptyState();
				break;
			case 2:
				// Failures keep whatever lists are already shown and only settle the refresh
				// indicator and footer.
				updateEmptyState();
				break;
			case 5://热门文章
				listView.stopRefresh();
				List<PublishInfo> hotNewsList = (List<PublishInfo>)msg.obj;
				// Hot topics never touch newsList, so a response with only hot topics still shows
				// the empty footer when no articles were loaded before.
				if(hotNewsList!=null && hotNewsList.size()>0){
					hotLayout.setVisibility(View.VISIBLE);
					hotList.clear();
					hotList.addAll(hotNewsList);
					Utility.ignoreResult("GongLueMainActivity", "success_hot"+hotList.toString());
					hotNewsAdapter.setItems(hotList);
				} else{
					hotLayout.setVisibility(View.GONE);
				}
				updateEmptyState();
				break;
			}
		};
	};

	private void updateEmptyState() {
		// Called on every outcome, including the no-network path, so this is where the refresh
		// indicator always ends.
		listView.stopRefresh();
		if (newsList.isEmpty()){
			// Network state is checked again at this moment to choose which of the two empty views
			// to show.
			if (Utility.isNetworkAvailable(this)) {
				noDataView.setVisibility(View.VISIBLE);
				noNetView.setVisibility(View.GONE);
			} else {
				noDataView.setVisibility(View.GONE);
				noNetView.setVisibility(View.VISIBLE);
			}
		} else {
			noDataView.setVisibility(View.GONE);
			noNetView.setVisibility(View.GONE);
		}
	}
}
